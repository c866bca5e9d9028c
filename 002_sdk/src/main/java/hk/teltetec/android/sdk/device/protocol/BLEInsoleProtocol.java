/*
 * Builds the byte commands sent to an insole device and decodes the byte bodies it sends back into
 * result objects. Each command builder returns a new array that starts with a fixed two-byte
 * prefix, sometimes followed by a date or parameters. Most result parsers wrap the received body
 * in a little-endian ByteBuffer and read fields at fixed offsets, usually after a two-byte header.
 * The variable-length parsers (sync-time logs, collect events, raw gait, section steps) loop while
 * enough bytes remain. All methods are static and share no state, so the caller pairs each command
 * with its matching parser.
 */
package hk.teltetec.android.sdk.device.protocol;

import android.util.Log;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleClearDataCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectStartOrStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleDisableAccCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleHistoryGaitCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleHistoryStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRawGaitCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleReadIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealGaitEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepSectionsCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStopSendCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleWriteIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BleInsoleFirmwareUpgradeProtectCommandResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * 鞋垫协议(包括命令、结果)
 *
 */
public class BLEInsoleProtocol {
    /**
     * 创建一个心跳包命令
     * @return
     */
    public static byte[] buildHeartbeatCommand() {
        // Calendar.getInstance() uses the current local time and time zone, so the heartbeat also
        // carries the phone's clock.
        Calendar cal = Calendar.getInstance();
        // The eight bytes are the bb bb prefix, then year minus 2000, month, day, hour, minute and
        // second. Calendar months start at 0, so one is added: January goes out as 1.
        return new byte[]{(byte) 0xbb, (byte) 0xbb, (byte) (cal.get(Calendar.YEAR) - 2000), (byte) (cal.get(Calendar.MONTH) + 1), 
                (byte) cal.get(Calendar.DATE), (byte) cal.get(Calendar.HOUR_OF_DAY), 
                (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND)};
    }

    /**
     * 创建一个时间校准命令
     * @return
     */
    public static byte[] buildSyncTimeCommand(int year, int month, int date, int hourOfDay, int minute, int second) {
        // The year may be given in full or already offset: both 2-digit and 4-digit forms above
        // 2000 give the same byte. Each (byte) cast keeps only the low eight bits, so every field
        // must fit in 0..255.
        return new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) (year > 2000 ? year - 2000 : year), (byte) month, 
                (byte) date, (byte) hourOfDay, 
                (byte) minute, (byte) second};
    }

    /**
     * Parses the sync-time reply: a count byte at index 2, then a run of 3-byte storage-log dates
     * (year offset, month, day) from index 3.
     */
    public static BLEInsoleSyncTimeCommandResult buildSyncTimeResult(byte[] body) {
        BLEInsoleSyncTimeCommandResult ret = new BLEInsoleSyncTimeCommandResult();
        // Absolute get(2) leaves the position at 0, which is why position(3) is set explicitly
        // before the loop.
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        ret.setLength((short) byteBuffer.get(2));
        byteBuffer.position(3);
        // The loop runs only while more than 3 bytes remain. A body of 3 + 3n bytes therefore
        // yields n - 1 logs: with 9 bytes, one log is read from indices 3..5, and indices 6..8
        // stay unread.
        while (byteBuffer.remaining() > 3) {
            BLEInsoleSyncTimeCommandResult.BLEInsoleStorageLog storageLog = new BLEInsoleSyncTimeCommandResult.BLEInsoleStorageLog();
            storageLog.setYear((short) (byteBuffer.get() + 2000));
            storageLog.setMonth((short) byteBuffer.get());
            storageLog.setDay((short) byteBuffer.get());
            if (storageLog.getYear() > 0) {
                ret.getLogs().add(storageLog);
            }
        }
        return ret;
    }

    /**
     * 写入设备id
     * @param id id值
     */
    public static byte[] buildWriteIdCommand(long id) {
        // Ten bytes: the bb aa prefix plus the 8-byte id in little-endian order. For example, id 1
        // gives bb aa 01 00 00 00 00 00 00 00.
        ByteBuffer byteBuffer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte)0xbb);
        byteBuffer.put((byte)0xaa);
        byteBuffer.putLong(id);
        return byteBuffer.array();
    }

    /**
     * 写入设备id命令结果解析
     * @param body
     * @return
     */
    public static BLEInsoleWriteIdCommandResult buildWriteIdResult(byte[] body) {
        BLEInsoleWriteIdCommandResult ret = new BLEInsoleWriteIdCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Success is read only from index 3, where zero means success. Index 2 is not examined,
        // and a body shorter than 4 bytes throws IndexOutOfBoundsException.
        ret.setSuccess(byteBuffer.get(3) == 0);
        return ret;
    }

    /**
     * 读取设备id
     */
    public static byte[] buildReadIdCommand() {
        // The prefix is the same as the write-id command's. Only the missing 8-byte id tells the
        // two apart.
        return new byte[] {(byte)0xbb,(byte)0xaa};
    }

    /**
     * 读取设备id命令结果解析
     * @param body
     * @return
     */
    public static BLEInsoleReadIdCommandResult buildReadIdResult(byte[] body) {
        BLEInsoleReadIdCommandResult ret = new BLEInsoleReadIdCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the 8-byte little-endian id starting at index 2, the same layout
        // buildWriteIdCommand writes, so the body needs at least 10 bytes.
        ret.setId(byteBuffer.getLong(2));
        return ret;
    }

    /**
     * 停止上送数据命令
     * @param year  年
     * @param month 月
     * @param date  日
     * @return
     */
    public static byte[] buildStopSendCommand(int year, int month, int date, int step) {
        // Six bytes: prefix aa cc, year offset, month, day, then step truncated to its low eight
        // bits.
        return new byte[]{(byte) 0xaa, (byte) 0xcc, (byte) (year > 2000 ? year - 2000 : year), (byte) month, 
                (byte) date,  (byte) step};
    }

    /**
     * 停止上送数据命令结果解析
     * @param body
     * @return
     */
    public static BLEInsoleStopSendCommandResult buildStopSendResult(byte[] body) {
        BLEInsoleStopSendCommandResult ret = new BLEInsoleStopSendCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // get() returns a signed byte, so adding 2000 assumes the year offset is below 128. Month,
        // day and last are copied as they come.
        ret.setYear((short) (byteBuffer.get(2) + 2000));
        ret.setMonth((short) byteBuffer.get(3));
        ret.setDay((short) byteBuffer.get(4));
        ret.setLast((short) byteBuffer.get(5));
        return ret;
    }

    /**
     * 清除数据命令
     * @param year  年
     * @param month 月
     * @param date  日
     * @return
     */
    public static byte[] buildClearDataCommand(int year, int month, int date) {
        return new byte[]{(byte) 0xaa, (byte) 0xdd, (byte) (year > 2000 ? year - 2000 : year), (byte) month, 
                (byte) date};
    }

    /**
     * 清除数据命令结果解析
     * @param body
     * @return
     */
    public static BLEInsoleClearDataCommandResult buildClearDataResult(byte[] body) {
        BLEInsoleClearDataCommandResult ret = new BLEInsoleClearDataCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Here a zero at index 2 means success, and index 3 carries a separate code.
        ret.setSuccess(byteBuffer.get(2) == 0);
        ret.setCode((short) byteBuffer.get(3));
        return ret;
    }

    /**
     * 全部清除命令(清除所有数据)
     * @return
     */
    public static byte[] buildClearAllCommand() {
        return new byte[] {(byte) 0xaa, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
    }

    /**
     * 全部清除命令(清除所有数据)结果解析
     * @param body
     * @return
     */
    public static BLEInsoleClearAllCommandResult buildClearAllResult(byte[] body) {
        BLEInsoleClearAllCommandResult ret = new BLEInsoleClearAllCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Unlike the clear-data reply, the clear-all reply counts as success when index 2 equals
        // 1. Index 3 is kept as the code in both.
        ret.setSuccess(byteBuffer.get(2) == 1);
        ret.setCode((short) byteBuffer.get(3));
        return ret;
    }
    
    /**
     * 开启Acc
     * @param time 上送间隔(滴答数)
     * @return
     */
    public static byte[] buildEnableAccCommand(int time) {
        // Four bytes: prefix aa fd, then the interval as a little-endian 16-bit value. For
        // example, time 100 gives aa fd 64 00, and values above 65535 keep only their low 16 bits.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte)0xaa);
        byteBuffer.put((byte)0xfd);
        byteBuffer.putShort((short)time);
        return byteBuffer.array();
    }

    /**
     * 关闭Acc(与开启时间无关)，即无需时间
     * @return
     */
    public static byte[] buildDisableAccCommand() {
        return new byte[]{(byte) 0xaa, (byte) 0xed};
    }

    /**
     * 开启收集传感器数据
     * @param rate 采样频率值
     * @return
     */
    public static byte[] buildCollectStartCommand(int rate) {
        // The rate is sent as one byte, so only 0..255 survive the cast. The stop command uses the
        // same cc prefix with 00 as its second byte.
        return new byte[]{(byte) 0xcc, (byte) 0x01, (byte) rate};
    }

    /**
     * 停止收集传感器数据
     * @return
     */
    public static byte[] buildCollectStopCommand() {
        return new byte[]{(byte) 0xcc, (byte) 0x00, (byte) 0x00};
    }

    /**
     * 检测采样状态
     * @return
     */
    public static byte[] buildCollectStatusCommand() {
        return new byte[]{(byte) 0xcc, (byte) 0xcc};
    }

    /**
     * The body is ignored: the result is built from nothing, so any reply, even an empty array,
     * gives the same object.
     */
    public static BLEInsoleDisableAccCommandResult buildDisableAccResult(byte[] body) {
        return new BLEInsoleDisableAccCommandResult();
    }

    /**
     * 解析实时步态事件
     * @param body
     * @return
     */
    public static BLEInsoleRealGaitEventResult buildGaitEventResult(byte[] body) {
        BLEInsoleRealGaitEventResult ret = new BLEInsoleRealGaitEventResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 2 packs four contact flags in bits 7..4 and an impact level in bits 2..0. For
        // example, 0xA3 = 1010 0011 gives A and C set, B and D clear, and impact 3. The mask with
        // 0x1 after each shift discards the sign extension of the byte.
        byte hold = byteBuffer.get(2);
        ret.setTouchA(((hold >> 7) & 0x1) == 1);//第一位，对应阿尔法
        ret.setTouchB(((hold >> 6) & 0x1) == 1);//第二位，对应贝塔
        ret.setTouchC(((hold >> 5) & 0x1) == 1);//第三位，对应伽马
        ret.setTouchD(((hold >> 4) & 0x1) == 1);//第四位，对应赛格玛
        ret.setImpact((short)(hold & 0x7));//第5、6、7位，用于返回冲击力等级
        // The five pressure values are signed little-endian shorts at indices 3, 5, 7, 9 and 11,
        // so a body needs at least 16 bytes, including the date at 13..15.
        ret.setForefoot(byteBuffer.getShort(3));//前掌数值
        ret.setSole(byteBuffer.getShort(5));//全足数值
        ret.setHeel(byteBuffer.getShort(7));//后跟数值
        ret.setVarus(byteBuffer.getShort(9));//内翻数值
        ret.setEctropion(byteBuffer.getShort(11));//外翻数值
        ret.setYear((short)(byteBuffer.get(13) + 2000));//底座时间-年
        ret.setMonth((short)byteBuffer.get(14));//底座时间-月
        ret.setDay((short)byteBuffer.get(15));//底座时间-日

        // Logs only through ALog.d and does not change the result.
        ALog.d("BLEInsoleDevice", String.format("实时步态  [前掌：%d ,全掌：%d,后跟：%d,内翻：%d,外翻：%d,步态:%d%d%d%d,冲击力等级：%d]"
                , ret.getForefoot(), ret.getSole(), ret.getHeel(), ret.getVarus(), ret.getEctropion(), ret.getTouchA() ? 1 : 0
                , ret.getTouchB() ? 1 : 0, ret.getTouchC() ? 1 : 0, ret.getTouchD() ? 1 : 0, ret.getImpact()));
        return ret;
    }

    /**
     * 解析实时收集事件的返回
     * @param body
     * @return
     */
    public static BLEInsoleCollectDataEventResult buildCollectEventResult(byte[] body) {
        BLEInsoleCollectDataEventResult ret = new BLEInsoleCollectDataEventResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Reads up to four 5-byte records from index 0, without skipping a header. A shorter tail
        // stops the loop, so an empty body gives an empty list.
        for (int i = 0; i < 4; i ++) {
            if (byteBuffer.remaining() < 5) {
                break;
            }
            // Only the low nibble of the first byte of each record is kept, as the gait value.
            int merge = byteBuffer.get() & 0xF;
            // The next four bytes form one little-endian int holding three axis fields in 11-bit
            // slots. Bits 0..9, 11..20 and 22..31 hold the values, and bits 10 and 21 are not
            // read.
            int data = byteBuffer.getInt();
            // Sign-extends a 10-bit value. If bit 9 is set, OR-ing 0xFFFFFC00 fills bits 10..31
            // with ones, so a low field of 0x3FF becomes -1. Otherwise the value is masked with
            // 0x1FF, so 0x010 stays 16.
            double ax = ((data >> 9) & 0x1) == 1 ? data | 0xFFFFFC00 : data & 0x1FF;//10-bit signed，1 bit represents 31.25mg
            // The arithmetic shift moves the next 11-bit slot to the bottom. Any sign bits shifted
            // in are overwritten by the same mask-or-extend step.
            data >>= 11;
            double ay = ((data >> 9) & 0x1) == 1 ? data | 0xFFFFFC00 : data & 0x1FF;//10-bit signed，1 bit represents 31.25mg
            data >>= 11;
            double az = ((data >> 9) & 0x1) == 1 ? data | 0xFFFFFC00 : data & 0x1FF;//10-bit signed，1 bit represents 31.25mg

            BLEInsoleCollectDataEventResult.CollectData collectData = new BLEInsoleCollectDataEventResult.CollectData();
            collectData.setGait(merge);
            // Each unit is 31.25, so a raw 16 gives 500.0 and a raw -1 gives -31.25.
            collectData.setAccX(ax * 31.25);
            collectData.setAccY(ay * 31.25);
            collectData.setAccZ(az * 31.25);
            ret.getDatas().add(collectData);
        }
        return ret;
    }

    /**
     * 解析实时步态数量的返回
     * @param body
     * @return
     */
    public static BLEInsoleRealStepEventResult buildStepEventResult(byte[] body) {
        BLEInsoleRealStepEventResult ret = new BLEInsoleRealStepEventResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        byte[] reusable = new byte[] {0, 0, 0, 0};
        // Unlike most replies, byte 1 here is read as a status, and the date follows at indices
        // 2..4.
        ret.setStatus((short)byteBuffer.get(1));
        ret.setYear((short) (byteBuffer.get(2) + 2000));
        ret.setMonth((short)byteBuffer.get(3));
        ret.setDay((short)byteBuffer.get(4));

        // Byte 5 holds gait in the high nibble, the run flag in bit 3 and impact in bits 2..0. The
        // & masks undo the sign extension of a negative byte.
        ret.setGait((body[5] >> 4) & 0xF);
        ret.setIsRun((body[5] >> 3) & 0x1);
        ret.setImpact(body[5] & 0x7);

        // Byte 6 holds foot type in bits 0..1 and touchdown in bits 2..3, and its high nibble
        // starts the step duration.
        ret.setFootType(body[6] & 0x03);
        ret.setTouchdown((body[6] >> 2) & 0x3);
        // Step duration is 12 bits: the high nibble of byte 6 is the low part, and byte 7 shifted
        // by 4 is the high part, masked to 0xFFF so a negative byte still gives a positive value.
        // For example, byte 6 = 0x50 and byte 7 = 0x03 give 5 + 0x30 = 53.
        ret.setStepDur(((body[6] >> 4) & 0xF) +  ((body[7] << 4) & 0xFFF));

        byteBuffer.position(8);//3字节
        // Each counter is 3 bytes. Copying them into the first three slots of a 4-byte array whose
        // last slot stays 0 turns them into an unsigned little-endian int from 0 to 16777215.
        byteBuffer.get(reusable,0,3);
        // For example, the bytes 10 27 00 read as 0x002710 = 10000. The same array is reused for
        // the next three counters because only slots 0..2 are ever overwritten.
        ret.setWalkStep(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());

        byteBuffer.position(11);//3字节
        byteBuffer.get(reusable,0,3);
        ret.setWalkDuration(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());

        byteBuffer.position(14);//3字节
        byteBuffer.get(reusable,0,3);
        ret.setRunStep(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());

        byteBuffer.position(17);//3字节
        byteBuffer.get(reusable,0,3);
        ret.setRunDuration(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());

        ALog.d("BLEInsoleDevice", String.format("实时步数  [走步数：%d ,跑步数：%d,走步时长：%d,跑步时长：%d,\n" +
                        "走跑状态：%d,步态：%d,着地方式:%d,足内旋：%d,冲击力等级：%d,时长：%d]"
                , ret.getWalkStep(), ret.getRunStep(), ret.getWalkDuration(), ret.getRunDuration(), ret.getIsRun()
                , ret.getGait(), ret.getTouchdown(), ret.getFootType(), ret.getImpact(),ret.getStepDur()));

        return ret;
    }


    /**
     * 获取原始数据
     * @param body
     * @return
     */
    public static BLEInsoleRealAccEventResult buildACCEventResult(byte[] body) {
        BLEInsoleRealAccEventResult ret = new BLEInsoleRealAccEventResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        // Nine signed little-endian shorts follow the two-byte header, grouped as three xyz
        // triples, so the body must hold at least 20 bytes or the relative getShort calls throw
        // BufferUnderflowException.
        byteBuffer.position(2);
        ret.setAx(byteBuffer.getShort());
        ret.setAy(byteBuffer.getShort());
        ret.setAz(byteBuffer.getShort());
        ret.setBx(byteBuffer.getShort());
        ret.setBy(byteBuffer.getShort());
        ret.setBz(byteBuffer.getShort());
        ret.setCx(byteBuffer.getShort());
        ret.setCy(byteBuffer.getShort());
        ret.setCz(byteBuffer.getShort());
        return ret;
    }

    /**
     * 创建一个历史步数命令
     * @param year  年
     * @param month 月
     * @param date  日
     * @return
     */
    public static byte[] buildHistoryStepCommand(int year, int month, int date) {
        // Only single bytes are written, so the buffer's default byte order does not affect the
        // result. The prefix 06 02 selects step history, where 06 01 selects gait history.
        ByteBuffer byteBuffer = ByteBuffer.allocate(5);
        byteBuffer.put((byte) 0x06);
        byteBuffer.put((byte) 0x02);
        byteBuffer.put((byte) (year > 2000 ? year - 2000 : year));
        byteBuffer.put((byte) month);
        byteBuffer.put((byte) date);
        return byteBuffer.array();
    }

    public static BLEInsoleHistoryStepCommandResult buildHistoryStepResult(byte[] body) {
        BLEInsoleHistoryStepCommandResult ret = new BLEInsoleHistoryStepCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        byte[] reusable = new byte[] {0, 0, 0, 0};
        // The reply carries month and day but no year. The four 3-byte counters sit at indices 4,
        // 7, 10 and 13, so 16 bytes are needed.
        ret.setMonth((short)byteBuffer.get(2));
        ret.setDay((short)byteBuffer.get(3));
        byteBuffer.position(4);
        byteBuffer.get(reusable,0,3);
        ret.setWalkStep(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());
        byteBuffer.position(7);
        byteBuffer.get(reusable,0,3);
        ret.setWalkDuration(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());
        byteBuffer.position(10);
        byteBuffer.get(reusable,0,3);
        ret.setRunStep(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());
        byteBuffer.position(13);
        byteBuffer.get(reusable,0,3);
        ret.setRunDuration(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());
        return ret;
    }

    /**
     * 创建一个历史步态命令
     * @param year  年
     * @param month 月
     * @param date  日
     * @return
     */
    public static byte[] buildHistoryGaitCommand(int year, int month, int date) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(5);
        byteBuffer.put((byte) 0x06);
        byteBuffer.put((byte) 0x01);
        byteBuffer.put((byte) (year > 2000 ? year - 2000 : year));
        byteBuffer.put((byte) month);
        byteBuffer.put((byte) date);
        return byteBuffer.array();
    }

    public static BLEInsoleHistoryGaitCommandResult buildHisoryGaitResult(byte[] body) {
        BLEInsoleHistoryGaitCommandResult ret = new BLEInsoleHistoryGaitCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        ret.setMonth((short)byteBuffer.get(2));
        ret.setDay((short)byteBuffer.get(3));
        // Five signed little-endian shorts at indices 4..12 follow the month and day, so the body
        // needs at least 14 bytes.
        ret.setForefoot(byteBuffer.getShort(4));
        ret.setSole(byteBuffer.getShort(6));
        ret.setHeel(byteBuffer.getShort(8));
        ret.setVarus(byteBuffer.getShort(10));
        ret.setEctropion(byteBuffer.getShort(12));
        return ret;
    }

    /**
     * 创建一个原始数据命令
     * @param year  年
     * @param month 月
     * @param date  日
     * @param begin 起始位置
     * @param size  数量
     * @return
     */
    public static byte[] buildRawGaitCommand(int year, int month, int date, short begin, short size) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(7);
        byteBuffer.put((byte) 0x06);
        byteBuffer.put((byte) 0x07);
        byteBuffer.put((byte) (year > 2000 ? year - 2000 : year));
        byteBuffer.put((byte) month);
        byteBuffer.put((byte) date);
        // begin and size are sent as one byte each, so only their low eight bits reach the device;
        // begin 300, for example, goes out as 44.
        byteBuffer.put((byte) begin);
        byteBuffer.put((byte) size);
        return byteBuffer.array();
    }

    /**
     * 原始数据解析
     * @param body
     * @return
     */
    public static BLEInsoleRawGaitCommandResult buildRawGaitResult(byte[] body) {
        BLEInsoleRawGaitCommandResult ret = new BLEInsoleRawGaitCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        byte[] reusable = new byte[] {0, 0, 0, 0};
        ret.setMonth((short)byteBuffer.get(2));
        ret.setDay((short)byteBuffer.get(3));
        byteBuffer.position(4);
        byteBuffer.get(reusable,0,3);
        // The 3-byte length field is unsigned, read with the same zero-padded array as the step
        // counters.
        ret.setLength(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());

        byteBuffer.position(7);
        // Lowering the limit by 3 keeps the last three bytes of the body out of the section loop.
        byteBuffer.limit(body.length - 3);
        // Each section begins with a 3-byte header: a section byte and a signed little-endian
        // record count. A header is read only when more than 3 bytes remain.
        while (byteBuffer.remaining() > 3) {
            short section = (short)byteBuffer.get();
            int length = byteBuffer.getShort();
            // A zero or negative count consumes only the 3-byte header and moves on to the next
            // header.
            if (length <= 0) {
                continue;
            }
            // The count is in records, and each record is two bytes (gait byte, then offset byte).
            // Example: a count of 5 reads 10 bytes.
            // A count longer than the bytes left ends the parse: what follows is not a section.
            byte[] array = new byte[length * 2];
            if (array.length > byteBuffer.remaining()) {
                Log.e(BLEInsoleProtocol.class.getName(), String.format("index out of bounds ,array size %d , index %d", byteBuffer.remaining(),array.length));
                break;
            }
            byteBuffer.get(array);
            // 每条记录占两个字节：步态字节 + 偏移字节
            for (int i = 0; i < array.length; i++) {
                BLEInsoleRawGaitCommandResult.BLEInsoleRawGaitSection rawSection = new BLEInsoleRawGaitCommandResult.BLEInsoleRawGaitSection();
                // i advances twice per pass, once in the for header and once by ++i here. One
                // record fills one rawSection, and all records of a block carry the same section
                // number.
                byte gait = array[i];
                byte offset = array[++i];
                rawSection.setSection(section);
                // The gait byte holds gait in bits 7..4, type in bit 3 and impact in bits 2..0.
                // For example, 0x9A = 1001 1010 gives gait 9, type 1 and impact 2.
                rawSection.setGait((short)((gait >> 4) & 0xF));
                rawSection.setType((short)((gait >> 3) & 0x1));
                rawSection.setImpact((short)(gait & 0x7));
                // The offset byte holds touchdown in bits 2..3, foot type in bits 0..1 and minute
                // in bits 7..4. For example, 0x36 = 0011 0110 gives touchdown 1, foot type 2 and
                // minute 3.
                rawSection.setTouchdown((short)((offset >> 2) & 0x3));
                rawSection.setFootType((short)(offset & 0x3));
                rawSection.setMinute((short)((offset >> 4) & 0xF));
                ret.getSections().add(rawSection);
            }
        }
        return ret;
    }

    /**
     * 创建一个分段步数命令
     * @param year  年
     * @param month 月
     * @param date  日
     * @param begin 起始位置
     * @param size  数量
     * @return
     */
    public static byte[] buildSectionStepCommand(int year, int month, int date, short begin, short size) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(7);
        byteBuffer.put((byte) 0x06);
        byteBuffer.put((byte) 0x04);
        byteBuffer.put((byte) (year > 2000 ? year - 2000 : year));
        byteBuffer.put((byte) month);
        byteBuffer.put((byte) date);
        // As in the raw-gait command, begin and size are truncated to one byte each, and only the
        // second byte differs: 04 instead of 07.
        byteBuffer.put((byte) begin);
        byteBuffer.put((byte) size);
        return byteBuffer.array();
    }

    /**
     * 分段步数解析
     * @param body
     * @return
     */
    public static BLEInsoleStepSectionsCommandResult buidSectionStepResult(byte[] body) {
        BLEInsoleStepSectionsCommandResult ret = new BLEInsoleStepSectionsCommandResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        byte[] reusable = new byte[] {0, 0, 0, 0};
        ret.setMonth((short)byteBuffer.get(2));
        ret.setDay((short)byteBuffer.get(3));
        byteBuffer.position(4);
        byteBuffer.get(reusable,0,3);
        ret.setLength(ByteBuffer.wrap(reusable).order(ByteOrder.LITTLE_ENDIAN).getInt());

        byteBuffer.position(7);
        // As in buildRawGaitResult, the last three bytes of the body are excluded from the
        // records.
        byteBuffer.limit(body.length - 3);
        // Records are a fixed 5 bytes: a section byte, then walk and run steps as signed
        // little-endian shorts.
        while (byteBuffer.remaining() >= 5) {
            short section = (short)byteBuffer.get();
            short walkStep = byteBuffer.getShort();
            short runStep = byteBuffer.getShort();
            // All 5 bytes are consumed before this check, so a skipped record never misaligns the
            // next one. Section bytes from 0x80 up read as negative and are skipped as well.
            if (section <= 0) {
                continue;
            }
            BLEInsoleStepSectionsCommandResult.BLEInsoleStepSection step = new BLEInsoleStepSectionsCommandResult.BLEInsoleStepSection();
            step.setSection(section);
            step.setWalkStep(walkStep);
            step.setRunStep(runStep);
            ret.getSections().add(step);
        }
        return ret;
    }


    /**
     * 鞋垫固件升级保护命令
     * @return
     */
    public static byte[] buildStitaProtectCommand() {
        // The explicit byte order has no effect here because only single bytes are written.
        ByteBuffer byteBuffer = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put((byte)0xaa);
        byteBuffer.put((byte)0xee);
        byteBuffer.put((byte)0xff);
        byteBuffer.put((byte)0xff);
        byteBuffer.put((byte)0xff);
        return byteBuffer.array();
    }

    /**
     * 鞋垫固件升级保护命令结果解析
     * @param body
     * @return
     */
    public static BleInsoleFirmwareUpgradeProtectCommandResult buildStitaProtectResult(byte[] body) {
        // The & 0xFF makes the byte at index 3 unsigned, so the status ranges from 0 to 255 rather
        // than -128 to 127.
        return new BleInsoleFirmwareUpgradeProtectCommandResult((short)(body[3] & 0xFF));
    }


    public static BLEInsoleCollectStatusCommandResult buildCollectStatusResult(byte[] body) {
        // Bytes 1 and 2 are passed as signed bytes without masking or length checks.
        return new BLEInsoleCollectStatusCommandResult(body[1], body[2]);
    }

    public static BLEInsoleCollectStartOrStopCommandResult buildCollectStartOrStopResult(byte[] body) {
        // A zero at index 1 counts as success, and the same raw byte is also passed on as the
        // code.
        return new BLEInsoleCollectStartOrStopCommandResult(body[1] == 0, body[1]);
    }

}
