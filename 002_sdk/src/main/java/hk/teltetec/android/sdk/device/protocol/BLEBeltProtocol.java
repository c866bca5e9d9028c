/*
 * Converts between the belt's BLE byte frames and SDK result objects. The buildXCommand methods
 * assemble outgoing byte arrays that start with a group byte (0x02 for steps, 0x05 for storage, or
 * a lone 0x04) and then a sub-command byte. The matching buildXResult methods parse incoming
 * frames, mostly little-endian and mostly after a two-byte header, into result objects. Every
 * method is static and keeps no state, so calls need no particular order. The sensor parser also
 * scales raw counts into physical values, and the last two methods copy algorithm outputs from
 * BLEBeltAlg into event results.
 */
package hk.teltetec.android.sdk.device.protocol;

import hk.teltetec.android.sdk.algorithm.belt.BLEBeltAlg;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltECGEvent;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltHeartRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageClearCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageQueryCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStartCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BleBeltNotifyBreathEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BleBeltNotifySleepEventResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

/**
 * Smart Belt Protocol
 */
public class BLEBeltProtocol {

    /**
     * build smart belt real sensor data command
     *
     * @param sRegister
     *            chest belt resister data
     * @param sAccX
     *            chest belt sAccX data
     * @param sAccY
     *            chest belt sAccY data
     * @param sAccZ
     *            chest belt sAccZ data
     * @param sResisterRange
     *            chest belt resister range
     * @param sAccRange
     *            chest belt acceleration range
     * @return BLEBeltRealSensorEventResult
     */
    public static BLEBeltRealSensorEventResult buildRealSensorResult(
            byte[] sRegister, byte[] sAccX, byte[] sAccY, byte[] sAccZ,
            int sResisterRange, int sAccRange) {
        // The raw byte arrays and ranges are stored as given, and the timestamp is the moment of
        // parsing rather than a time carried in the frame.
        BLEBeltRealSensorEventResult sensorEventResult = new BLEBeltRealSensorEventResult();
        sensorEventResult.setAccRange(sAccRange);
        sensorEventResult.setRange(sResisterRange);
        sensorEventResult.setDataTime(new Date());
        sensorEventResult.setSensorRawData(sRegister);
        sensorEventResult.setAccXRawData(sAccX);
        sensorEventResult.setAccYRawData(sAccY);
        sensorEventResult.setAccZRawData(sAccZ);

        // All four buffers are read as little-endian 16-bit samples. The loop checks only
        // sRegister, so each acceleration array must be at least as long as sRegister, or getShort
        // throws BufferUnderflowException. An odd-length sRegister also throws on its last read.
        ByteBuffer bbSResister = ByteBuffer.wrap(sRegister)
                .order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer bbAccX = ByteBuffer.wrap(sAccX)
                .order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer bbAccY = ByteBuffer.wrap(sAccY)
                .order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer bbAccZ = ByteBuffer.wrap(sAccZ)
                .order(ByteOrder.LITTLE_ENDIAN);

        // index advances once per sample pair, so the arrays returned by the result's getters must
        // have room for sRegister.length / 2 entries.
        int index = 0;
        while (bbSResister.remaining() > 0) {
            // Only the resistance sample is masked to unsigned (0..65535). The acceleration
            // samples stay signed (-32768..32767), which the symmetric scaling below relies on.
            double vRegister = bbSResister.getShort() & 0xffff; // get register value
            double vAccX = bbAccX.getShort(); // get accX value
            double vAccY = bbAccY.getShort(); // get accY value
            double vAccZ = bbAccZ.getShort(); // get accZ value

            // The AD arrays keep the integer counts before any scaling, next to the scaled values
            // filled in below.
            sensorEventResult.getSensorAdData()[index] = (int) vRegister;
            sensorEventResult.getAccXAdData()[index] = (int) vAccX;
            sensorEventResult.getAccYAdData()[index] = (int) vAccY;
            sensorEventResult.getAccZAdData()[index] = (int) vAccZ;

            // Maps the unsigned count onto sResisterRange with v / (65535 - v). For example, range
            // 1000 and v 32767 give 1000 * 32767 / 32768 ≈ 999.97. Because this is double
            // arithmetic, v equal to 65535 yields Infinity rather than an exception.
            vRegister = (sResisterRange * vRegister) / (65535.0 - vRegister);

            sensorEventResult.getSensorData()[index] = vRegister;
            // Signed counts scale linearly to ±sAccRange. With sAccRange 4, a count of 16384 gives
            // 2.0 and -32768 gives -4.0.
            sensorEventResult.getAccXData()[index] = (vAccX * sAccRange) / 32768.0;
            sensorEventResult.getAccYData()[index] = (vAccY * sAccRange) / 32768.0;
            sensorEventResult.getAccZData()[index] = (vAccZ * sAccRange) / 32768.0;

            index++;
        }

        return sensorEventResult;
    }

    /**
     * build smart belt heart rate data
     *
     * @param sHeartRate
     *            heart rate data
     * @return BLEBeltHeartRateEventResult
     */
    public static BLEBeltHeartRateEventResult buildHeartRateResult(
            byte[] sHeartRate) {
        // A reading counts only when byte 0 is 0x06 and byte 1 is not 0xFF. Byte 1 is then read
        // unsigned, so {0x06, 0x48} gives 72. Any other frame gives heart 0 with enable false. An
        // empty array throws, and a frame starting with 0x06 needs a second byte.
        BLEBeltHeartRateEventResult heartRateEventResult = new BLEBeltHeartRateEventResult();
        boolean enable = false;
        if (sHeartRate[0] == 0x06) {
            // 0xFF in the value byte is treated as "no reading", so it is reported as disabled
            // rather than as 255.
            if ((sHeartRate[1] & 0xff) != 0xff) {
                enable = true;
            }
        }
        heartRateEventResult.setHeart(enable ? (sHeartRate[1] & 0xff) : 0);
        heartRateEventResult.setEnable(enable);

        return heartRateEventResult;
    }

    /**
     * build smart belt ECG event data
     *
     * @param sEcg
     *            ECG data
     * @return BLEBeltECGEvent
     */
    public static BLEBeltECGEvent buildECGEventResult(byte[] sEcg) {
        // Exactly 20 bytes give ten unsigned little-endian samples with enable true. A single 0x04
        // byte gives enable false with ten zeros. Any other length returns the object untouched,
        // without calling either setter.
        BLEBeltECGEvent result = new BLEBeltECGEvent();
        if (sEcg.length == 20) {
            result.setEnable(true);

            double[] hearts = new double[10];

            ByteBuffer buff = ByteBuffer.wrap(sEcg).order(
                    ByteOrder.LITTLE_ENDIAN);
            int index = 0;
            while (buff.remaining() > 0) {
                // Each pair of bytes becomes one sample; for example, 0x34 0x12 reads as 0x1234 =
                // 4660.
                hearts[index++] = getUnsignedShort(buff);
            }

            result.setHearts(hearts);
        } else if (sEcg.length == 1 && sEcg[0] == 0x04) {
            result.setEnable(false);
            result.setHearts(new double[10]);
        }
        return result;
    }

    /**
     * get unsigned short from ByteBuffer
     * @param buff ByteBuffer
     * @return unsigned short value
     */
    public static int getUnsignedShort(ByteBuffer buff) {
        // Masking widens the value to int, so the bytes FF FF read as 65535 instead of -1. The
        // buffer's position advances by two, and its byte order decides which byte is high.
        return buff.getShort() & 0xffff;
    }

    /**
     * build smart belt step query command
     *
     * @param sYear
     *            start date year
     * @param sMonth
     *            start date month
     * @param sDay
     *            start date day
     * @param hour
     *            start date hour
     * @param minute
     *            start date minute
     * @param second
     *            start date second
     * @param eMonth
     *            end date month
     * @param eDay
     *            end date day
     * @return command data
     */
    public static byte[] buildStepCommand(short sYear, short sMonth,
                                          short sDay, short hour, short minute, short second,
                                          short eMonth, short eDay) {
        // Years above 2000 are sent as an offset, so 2023 becomes 23. A two-digit year such as 23
        // passes through unchanged, so callers may pass either form.
        int year = sYear > 2000 ? sYear - 2000 : sYear;
        // Frame layout is 0x02 0x01, then the start year, month, day, hour, minute and second,
        // then the end month and day. Each field is cut to its low byte.
        byte[] commandData = new byte[10];
        commandData[0] = 0x02;
        commandData[1] = 0x01;
        commandData[2] = (byte) year;
        commandData[3] = (byte) sMonth;
        commandData[4] = (byte) sDay;
        commandData[5] = (byte) hour;
        commandData[6] = (byte) minute;
        commandData[7] = (byte) second;
        commandData[8] = (byte) eMonth;
        commandData[9] = (byte) eDay;
        return commandData;
    }

    /**
     * build smart belt step query result data
     *
     * @param sStep
     *            step data
     * @return BLEBeltStepCommandResult
     */
    public static BLEBeltStepCommandResult buildStepResult(byte[] sStep) {
        BLEBeltStepCommandResult stepCommandResult = new BLEBeltStepCommandResult();
        // The reply is a run of 21-byte records. Each has a 2-byte header, a month byte, a day
        // byte, and four little-endian ints for walk steps, walk seconds, run steps and run
        // seconds. A trailing byte flags whether another record follows.
        ByteBuffer buff = ByteBuffer.wrap(sStep).order(ByteOrder.LITTLE_ENDIAN);
        // tag starts at 1 so the first record is always read when at least 21 bytes are present.
        // Fewer than 21 bytes give an empty list.
        int tag = 1;
        while (buff.remaining() >= 21 && tag > 0) {
            // skip the record header
            buff.getShort();
            BLEBeltStepCommandResult.BeltStep beltStep = new BLEBeltStepCommandResult.BeltStep();
            beltStep.setMonth((short) (buff.get()));
            beltStep.setDay((short) (buff.get()));
            beltStep.setWalkSteps(buff.getInt());
            beltStep.setWalkSeconds(buff.getInt());
            beltStep.setRunSteps(buff.getInt());
            beltStep.setRunSeconds(buff.getInt());
            // The continuation flag is read unsigned. The record is added after the flag is read,
            // so the record that carries flag 0 is still kept. Any bytes after it are ignored even
            // if they would form further records.
            tag = buff.get() & 0xFF;
            stepCommandResult.getSteps().add(beltStep);
        }

        return stepCommandResult;
    }

    /**
     * build smart belt step query command
     *
     * @param year
     *            start date year
     * @param month
     *            start date month
     * @param day
     *            start date day
     * @param pageBegin
     *             begin number
     * @param pageEnd
     *             end number
     * @return command data
     */
    public static byte[] buildSectionStepCommand(short year, short month,
                                          short day, short pageBegin, short pageEnd) {

        // Frame layout is 0x02 0x42, then year, month, day, pageBegin and pageEnd, each cut to one
        // byte. ByteBuffer.allocate zero-fills, and array() returns the whole backing array, so
        // any allocated byte not written stays 0.
        int baseLength = 1 + 1 + 1 + 3 + 1 + 1;
        ByteBuffer writer = ByteBuffer.allocate(baseLength);
        // The same year rule applies as in buildStepCommand: 2023 is sent as 23.
        int yearInt = year > 2000 ? year - 2000 : year;
        writer.put((byte) 0x02);
        writer.put((byte) 0x42);
        writer.put((byte) yearInt);
        writer.put((byte) month);
        writer.put((byte) day);
        writer.put((byte) pageBegin);
        writer.put((byte) pageEnd);
        return writer.array();
    }

    /**
     * build smart belt step query result data
     *
     * @param sStep
     *            step data
     * @return BLEBeltSectionStepCommandResult
     */
    public static BLEBeltSectionStepCommandResult buildSectionStepResult(byte[] sStep) {
        BLEBeltSectionStepCommandResult stepCommandResult = new BLEBeltSectionStepCommandResult();
        ByteBuffer reader = ByteBuffer.wrap(sStep).order(ByteOrder.LITTLE_ENDIAN);

        // Each 20-byte record has a 2-byte header, then four walk/run pairs of signed
        // little-endian shorts, then a short carrying the section number. A remainder shorter than
        // 20 bytes is ignored.
        while (reader.remaining() >= 20) {

            reader.getShort();
            short s_Walk1Step = reader.getShort();
            short s_Run1Step = reader.getShort();
            short s_Walk2Step = reader.getShort();
            short s_Run2Step = reader.getShort();
            short s_Walk3Step = reader.getShort();
            short s_Run3Step = reader.getShort();
            short s_Walk4Step = reader.getShort();
            short s_Run4Step = reader.getShort();
            // Only the low 12 bits hold the section, so a raw value of 0x3005 gives section 5 and
            // the top four bits are discarded.
            int section = reader.getShort() & 0x0fff;

            // Each record expands into four entries. The first pair belongs to the decoded section
            // and each following pair to the section one lower, so section 10 yields entries for
            // 10, 9, 8 and 7, in that order.
            BLEBeltSectionStepCommandResult.BeltStep beltStep1 = new BLEBeltSectionStepCommandResult.BeltStep();
            beltStep1.setWalkSteps(s_Walk1Step);
            beltStep1.setRunSteps(s_Run1Step);
            beltStep1.setSection(section);
            stepCommandResult.getSteps().add(beltStep1);


            BLEBeltSectionStepCommandResult.BeltStep beltStep2 = new BLEBeltSectionStepCommandResult.BeltStep();
            beltStep2.setWalkSteps(s_Walk2Step);
            beltStep2.setRunSteps(s_Run2Step);
            beltStep2.setSection(section - 1);
            stepCommandResult.getSteps().add(beltStep2);

            BLEBeltSectionStepCommandResult.BeltStep beltStep3 = new BLEBeltSectionStepCommandResult.BeltStep();
            beltStep3.setWalkSteps(s_Walk3Step);
            beltStep3.setRunSteps(s_Run3Step);
            beltStep3.setSection(section - 2);
            stepCommandResult.getSteps().add(beltStep3);


            BLEBeltSectionStepCommandResult.BeltStep beltStep4 = new BLEBeltSectionStepCommandResult.BeltStep();
            beltStep4.setWalkSteps(s_Walk4Step);
            beltStep4.setRunSteps(s_Run4Step);
            beltStep4.setSection(section - 3);
            stepCommandResult.getSteps().add(beltStep4);

        }
        return stepCommandResult;
    }

    /**
     * build smart belt notify steps command
     *
     * @param sYear
     *            registered date year
     * @param sMonth
     *            registered date month
     * @param sDay
     *            registered date day
     * @param hour
     *            registered date hour
     * @param minute
     *            registered date minute
     * @param second
     *            registered date second
     * @param state
     *            notify state 0-disable 1-enable
     * @return command data
     */
    public static byte[] buildNotifyStepCommand(short sYear, short sMonth,
                                                short sDay, short hour, short minute, short second, short state) {
        // Frame layout is 0x02 0x03, then the state byte, then year, month, day, hour, minute and
        // second. The state comes before the date here, unlike the step query, where the date
        // follows the sub-command directly.
        int year = sYear > 2000 ? sYear - 2000 : sYear;
        byte[] commandData = new byte[9];
        commandData[0] = 0x02;
        commandData[1] = 0x03;
        commandData[2] = (byte) state;
        commandData[3] = (byte) year;
        commandData[4] = (byte) sMonth;
        commandData[5] = (byte) sDay;
        commandData[6] = (byte) hour;
        commandData[7] = (byte) minute;
        commandData[8] = (byte) second;
        return commandData;
    }

    /**
     * build smart belt notify steps result data
     *
     * @param sStep
     *            step data
     * @return BLEBeltNotifyStepCommandResult
     */
    public static BLEBeltNotifyStepCommandResult buildNotifyStepResult(
            byte[] sStep) {
        BLEBeltNotifyStepCommandResult stepCommandResult = new BLEBeltNotifyStepCommandResult();
        // Bytes 2 and 3 are flags where only 0x01 counts as true; any other value gives false. The
        // frame must be at least four bytes long.
        stepCommandResult.setEnable(sStep[2] == 0x01);
        stepCommandResult.setSuccess(sStep[3] == 0x01);
        return stepCommandResult;
    }

    /**
     * build smart belt notify steps event data
     *
     * @param sStep
     *            step data
     * @return BLEBeltNotifyStepEventResult
     */
    public static BLEBeltNotifyStepEventResult buildNotifyStepEventResult(
            byte[] sStep) {
        BLEBeltNotifyStepEventResult stepEventResult = new BLEBeltNotifyStepEventResult();

        // The buffer keeps the default big-endian order, but only single bytes are read from it.
        // The multi-byte counters are decoded through a separate little-endian wrap of temp.
        ByteBuffer buff = ByteBuffer.wrap(sStep);
        byte[] temp = new byte[4];
        // offset mirrors the buffer position: after the header and six date bytes it is 8. The
        // four 3-byte counters therefore sit at 8, 11, 14 and 17, so the frame needs 20 bytes.
        int offset = 0;

        buff.getShort();
        offset += 2;
        // The year byte is an offset from 2000, so 23 becomes 2023.
        stepEventResult.setYear((short) (buff.get() + 2000));
        offset++;
        stepEventResult.setMonth((short) (buff.get()));
        offset++;
        stepEventResult.setDay((short) (buff.get()));
        offset++;
        stepEventResult.setHour((short) (buff.get()));
        offset++;
        stepEventResult.setMinute((short) (buff.get()));
        offset++;
        stepEventResult.setSecond((short) (buff.get()));

        offset++;
        // Setting the position from offset keeps reads aligned with the counted layout. get(temp,
        // 0, 3) then advances the buffer past the three bytes.
        buff.position(offset);
        // Only temp[0..2] are ever written and temp[3] stays 0. The little-endian getInt therefore
        // reads an unsigned 24-bit value; for example, 10 27 00 gives 0x002710 = 10000.
        buff.get(temp, 0, 3);
        stepEventResult.setWalkSteps(ByteBuffer.wrap(temp)
                .order(ByteOrder.LITTLE_ENDIAN).getInt());

        offset += 3;
        buff.position(offset);
        buff.get(temp, 0, 3);
        stepEventResult.setWalkSeconds(ByteBuffer.wrap(temp)
                .order(ByteOrder.LITTLE_ENDIAN).getInt());

        offset += 3;
        buff.position(offset);
        buff.get(temp, 0, 3);
        stepEventResult.setRunSteps(ByteBuffer.wrap(temp)
                .order(ByteOrder.LITTLE_ENDIAN).getInt());

        offset += 3;
        buff.position(offset);
        buff.get(temp, 0, 3);
        stepEventResult.setRunSeconds(ByteBuffer.wrap(temp)
                .order(ByteOrder.LITTLE_ENDIAN).getInt());

        return stepEventResult;
    }

    /**
     * build smart belt storage start command
     *
     * @param sYear
     *            start year
     * @param sMonth
     *            start month
     * @param sDay
     *            start day
     * @param hour
     *            start hour
     * @param minute
     *            start minute
     * @param second
     *            start second
     * @param duration
     *            storage duration
     * @return command data
     */
    public static byte[] buildStorageStartCommand(short sYear, short sMonth,
                                                  short sDay, short hour, short minute, short second, short duration) {
        // Frame layout is 0x05 0x01, the year (offset from 2000 when above 2000), month, day,
        // hour, minute and second, then duration as two little-endian bytes.
        byte[] commandData = new byte[10];
        commandData[0] = 0x05;
        commandData[1] = 0x01;
        commandData[2] = (byte) (sYear > 2000 ? sYear - 2000 : sYear);
        commandData[3] = (byte) sMonth;
        commandData[4] = (byte) sDay;
        commandData[5] = (byte) hour;
        commandData[6] = (byte) minute;
        commandData[7] = (byte) second;
        // Low byte first, so a duration of 300 (0x012C) is sent as 0x2C then 0x01.
        commandData[8] = (byte) (duration & 0xFF);
        commandData[9] = (byte) (duration >> 8 & 0xff);
        return commandData;
    }

    /**
     * build smart belt storage start result
     *
     * @param sData
     *            start command data
     * @return BLEBeltStorageStartCommandResult
     */
    public static BLEBeltStorageStartCommandResult buildStorageStartResult(
            byte[] sData) {
        BLEBeltStorageStartCommandResult result = new BLEBeltStorageStartCommandResult();
        // Reply layout is a 2-byte header, status, year offset, month, day, hour, minute, second,
        // little-endian duration and total shorts, and a code byte. That makes 14 bytes; a shorter
        // frame throws BufferUnderflowException.
        ByteBuffer buff = ByteBuffer.wrap(sData).order(ByteOrder.LITTLE_ENDIAN);
        buff.getShort();
        // Single bytes are read signed, so a status or code byte of 0xFF becomes -1 after widening
        // to short.
        result.setStatus((short) (buff.get()));
        result.setYear((short) (buff.get() + 2000));
        result.setMonth((short) (buff.get()));
        result.setDay((short) (buff.get()));
        result.setHour((short) (buff.get()));
        result.setMinute((short) (buff.get()));
        result.setSecond((short) (buff.get()));
        result.setDurationMinute(buff.getShort());
        result.setTotalMinute(buff.getShort());
        result.setCode((short) (buff.get()));
        return result;
    }

    /**
     * build smart belt storage stop command
     *
     * @return command data
     */
    public static byte[] buildStorageStopCommand() {
        // The stop request is just the storage group byte followed by sub-command 0xFF.
        byte[] commandData = new byte[2];
        commandData[0] = 0x05;
        commandData[1] = (byte) 0xff;
        return commandData;
    }

    /**
     * build smart belt storage stop result
     *
     * @param sData
     *            stop command data
     * @return BLEBeltStorageStopCommandResult
     */
    public static BLEBeltStorageStopCommandResult buildStorageStopResult(
            byte[] sData) {
        BLEBeltStorageStopCommandResult result = new BLEBeltStorageStopCommandResult();
        // Byte 2 equal to 0x01 means success. Byte 3 is widened as a signed byte, so 0x80 becomes
        // -128. The frame needs at least four bytes.
        result.setSuccess(sData[2] == 0x01);
        result.setCode((short) (sData[3]));
        return result;
    }


    /**
     * build smart belt storage query command
     *
     * @return command data
     */
    public static byte[] buildStorageQueryCommand() {
        // The query request is the storage group byte with sub-command 0x00.
        byte[] commandData = new byte[2];
        commandData[0] = 0x05;
        commandData[1] = (byte) 0x00;
        return commandData;
    }

    /**
     * build smart belt into bootloader command
     *
     * @return command data
     */
    public static byte[] buildIntoBootloaderCommand() {
        // A one-byte frame carrying only 0x04, with no sub-command byte.
        byte[] commandData = new byte[1];
        commandData[0] = 0x04;
        return commandData;
    }


    /**
     * Parses the query reply with the same 14-byte layout as buildStorageStartResult, filling
     * duration and total from the two little-endian shorts.
     */
    public static BLEBeltStorageQueryCommandResult buildStorageQueryResult(
            byte[] sData) {
        BLEBeltStorageQueryCommandResult result = new BLEBeltStorageQueryCommandResult();
        ByteBuffer buff = ByteBuffer.wrap(sData).order(ByteOrder.LITTLE_ENDIAN);
        buff.getShort();
        result.setStatus((short) (buff.get()));
        result.setYear((short) (buff.get() + 2000));
        result.setMonth((short) (buff.get()));
        result.setDay((short) (buff.get()));
        result.setHour((short) (buff.get()));
        result.setMinute((short) (buff.get()));
        result.setSecond((short) (buff.get()));
        result.setDuration(buff.getShort());
        result.setTotal(buff.getShort());
        result.setCode((short) (buff.get()));
        return result;
    }

    /**
     * build smart belt storage clear command
     *
     * @return command data
     */
    public static byte[] buildStorageClearCommand() {
        // The clear request is the storage group byte with sub-command 0x46.
        byte[] commandData = new byte[2];
        commandData[0] = 0x05;
        commandData[1] = 0x46;
        return commandData;
    }

    public static BLEBeltStorageClearCommandResult buildStorageClearResult(
            byte[] sData) {
        // Decoded like the stop reply: byte 2 equal to 0x01 means success, and byte 3 is a signed
        // code.
        BLEBeltStorageClearCommandResult result = new BLEBeltStorageClearCommandResult();
        result.setSuccess(sData[2] == 0x01);
        result.setCode((short) (sData[3]));
        return result;
    }


    public static BleBeltNotifyBreathEventResult buildBreathEventResult(BLEBeltAlg.SmartBelt_TSBreathStats breathStats)
    {
        // Copies each algorithm field into the matching setter, one to one. The three time fields
        // are passed as the value of their getDate() calls.
        BleBeltNotifyBreathEventResult breathEventResult = new BleBeltNotifyBreathEventResult();
        breathEventResult.setBreathSN(breathStats.lBreathSN);
        breathEventResult.setPreTroughIndex(breathStats.lPreTroughIndex);
        breathEventResult.setPeakIndex(breathStats.lPeakIndex);
        breathEventResult.setPostTroughIndex(breathStats.lPostTroughIndex);
        breathEventResult.setInspiratoryTime(breathStats.dInspiratoryTime);
        breathEventResult.setExspiratoryTime(breathStats.dExspiratoryTime);
        breathEventResult.setRtoOfIns2Exs(breathStats.dRtoOfIns2Exs);
        breathEventResult.setBrthTime(breathStats.dBrthTime);
        breathEventResult.setAmplitude(breathStats.dAmplitude);
        breathEventResult.setInstantFreq(breathStats.dInstantFreq);
        breathEventResult.setStartTime(breathStats.SStartTime.getDate());
        breathEventResult.setEndTime(breathStats.SEndTime.getDate());
        breathEventResult.setSpanTime(breathStats.SSpanTime.getDate());
        breathEventResult.setPerDataBuf(breathStats.daPerDataBuf);
        breathEventResult.setPostureBuf(breathStats.eaPostureBuf);
        breathEventResult.setAccX(breathStats.daAccX);
        breathEventResult.setAccY(breathStats.daAccY);
        breathEventResult.setAccZ(breathStats.daAccZ);
        breathEventResult.setTotalBrthCnt(breathStats.lTotalBrthCnt);
        breathEventResult.setTotalBrthTime(breathStats.dTotalBrthTime);
        breathEventResult.setAvgBrthTime(breathStats.dAvgBrthTime);
        breathEventResult.setTotalInsTime(breathStats.dTotalInsTime);
        breathEventResult.setAvgInsTime(breathStats.dAvgInsTime);
        breathEventResult.setTotalExsTime(breathStats.dTotalExsTime);
        breathEventResult.setAvgExsTime(breathStats.dAvgExsTime);
        breathEventResult.setTotalRtoOfIns2Exs(breathStats.dTotalRtoOfIns2Exs);
        breathEventResult.setAvgRtoOfIns2Exs(breathStats.dAvgRtoOfIns2Exs);
        breathEventResult.setAvgBrthFreq(breathStats.dAvgBrthFreq);
        breathEventResult.setTotalBrthAmp(breathStats.dTotalBrthAmp);
        breathEventResult.setAvgBrthAmp(breathStats.dAvgBrthAmp);

        return breathEventResult;
    }


    public static BleBeltNotifySleepEventResult buildSleepEventResult(BLEBeltAlg.SleepAnalyzerOut sleepAnalyzerOut)
    {
        // Passes the sleep graph, the interval between its points and the quality score straight
        // into the constructor, with no conversion.
        return new BleBeltNotifySleepEventResult(sleepAnalyzerOut.dSleepGraph,sleepAnalyzerOut.lIntervalOfPoints,sleepAnalyzerOut.iSleepQualityScore);

    }

}
