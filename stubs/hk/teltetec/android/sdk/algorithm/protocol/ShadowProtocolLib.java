package hk.teltetec.android.sdk.algorithm.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;
import java.util.function.Supplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.result.ble.BLEEnableWritePermissionCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLESendPermissionCodeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLEWriteDeviceCodeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLEWriteDeviceIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltHeartRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRangeResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageClearCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageQueryCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStartCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetRealDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetSyncTimeCommandResult;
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
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleSensorStartOrStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepDetailEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepDetailStartOrStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepSectionsCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStopSendCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleWriteIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BleInsoleFirmwareUpgradeProtectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyQueryStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEBreathShirtFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusLocationCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusReteAlertCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusTimeTagCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSectionRateCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersBreathCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersQueryStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersRealDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSectionBreathCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryConfigCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersTripCommandResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseNetworkStatusEventResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseSetupWifiCommandResult;

/**
 * Stand-in for the native library "Protocol" (not in the project and not to be had): Robolectric
 * shadows of BLEProtocolBuildAlg and BLEProtocolParseAlg that skip System.loadLibrary and give the
 * native methods plain Java bodies. The frames are this stand-in's own, not a device's real wire
 * format:
 * <pre>
 * [0]     key   the CommandKey number of the command, reply or event (unsigned byte)
 * [1]     len   count of the payload bytes that follow (unsigned byte)
 * [2..]   payload, values in order: byte/boolean 1 byte, short 2 bytes, int 4 bytes, long 8 bytes
 *         (big endian), String 1 length byte then its UTF-8 bytes, byte[] 1 length byte then the bytes
 * </pre>
 * A builder's payload is its arguments in declaration order. A reply or event payload is the
 * result's values in the order the parse table below gives for its key.
 *
 * <p>Builders: each build*Command frames its arguments under the CommandKey its name gives
 * (buildBeltStorageStartCommand: BeltStorageStart 30, buildTrousersSyncTimeCommand:
 * TrousersSyncTime 37, ...). Where the name does not give it:
 * <pre>
 * buildSendPermissionCommand                 2  SendPermission
 * buildInsoleWriteUserIdCommand/ReadUserId   9 / 10  InsoleWriteId / InsoleReadId
 * buildInsoleSectionStepCommand             22  InsoleSectionStep (reply: BLEInsoleStepSectionsCommandResult)
 * buildInsoleCollectStart/Start2/Stop/Stop2 17  InsoleCollectStartOrStop (Start: flag; Stop: no payload)
 * buildInsoleEnableAccCommand                8  InsoleACCEvent (the events it turns on); Disable: 14
 * buildInsoleOTAUpgradeCommand              16  InsoleOTAUpgrade
 * buildTrousersTripHistoryCommand           41  TrousersTrip
 * buildTrousersBreathCommand                55  TrouserBreathe (CMD_TROUSERS_HISTORY_BREATH)
 * buildTrousersCollectStartOrStopCommand    43  TrousersCollect
 * buildTrousersRangeCommand                 45  TrousersRange (CMD_TROUSERS_QUERY_STATUS)
 * buildPregnancyRangeCommand                48  PregnancyRange (CMD_PREGNANCY_QUERY_STATUS)
 * heartbeats, which carry the clock, take their family's sync time key; the pregnancy one, which
 * carries nothing, the pregnancy query key. A device may leave them unanswered.
 *   buildInsoleHeartbeatCommand 11, buildTrousersHeartbeatCommand 37, buildCorsetHeartbeatCommand 50,
 *   buildHeartShirtPlusHeartbeatCommand 66, buildPregnancyHeartbeatCommand 48
 * buildHeartShirtSyncTimeCommand            58  HeartShirtSyncTime (BLEHeartShirtPlusDevice sends it
 *                                               too and waits for key 66 on its write channel)
 * </pre>
 *
 * <p>Parse table. Each channel parse takes only the keys listed under it; any other key, a frame
 * whose length is not len + 2, or a payload that does not hold exactly the values listed gives key 0
 * and ptr 0. Notation: z boolean, b byte, s short, i int, l long; "n x (..)" is a count byte then n
 * groups; "s[]" is a count byte then that many shorts; "s..." is shorts up to the end of the payload.
 * Values go to the result's setters of the same names and types.
 * <pre>
 * PermissionChannelParse (pipe 0x808f)
 *   1  BLEEnableWritePermissionCommandResult   z success, s code
 *   2  BLESendPermissionCodeCommandResult      z success, s code
 *   3  BLEWriteDeviceIdCommandResult           z success, s code
 *   4  BLEWriteDeviceCodeCommandResult         z success, s code
 * HeartRateChannelParse (0x2A37 of belt and shirt)
 *   5  BLEBeltHeartRateEventResult             z enable, i heart
 * InsoleRealTimeChannelParse
 *   6  BLEInsoleRealGaitEventResult            z touchA, z touchB, z touchC, z touchD, s impact,
 *                                              s forefoot, s sole, s heel, s varus, s ectropion,
 *                                              s year, s month, s day
 *   7  BLEInsoleRealStepEventResult            s status, s year, s month, s day, i gait, i isRun,
 *                                              i impact, i footType, i touchdown, i stepDur,
 *                                              i walkStep, i walkDuration, i runStep, i runDuration
 *   8  BLEInsoleRealAccEventResult             s ax, s ay, s az, s bx, s by, s bz, s cx, s cy, s cz
 *  19  BLEInsoleCollectDataEventResult         n x (i gait, s accX, s accY, s accZ), acc in steps of
 *                                              31.25 mg (accX = value * 31.25)
 *  36  BLEInsoleStepDetailEventResult          s firstSensor, s secondSensor, s thirdSensor,
 *                                              s fourthSensor, s firstInterval, s secondInterval,
 *                                              s thirdInterval, s touchdownTime, s totalTime
 * InsoleHistoryChannelParse
 *   9  BLEInsoleWriteIdCommandResult           z success
 *  10  BLEInsoleReadIdCommandResult            l id
 *  11  BLEInsoleSyncTimeCommandResult          s length, length x (s year, s month, s day) as logs
 *  12  BLEInsoleStopSendCommandResult          s year, s month, s day, s last
 *  13  BLEInsoleClearDataCommandResult         z success, s code
 *  14  BLEInsoleDisableAccCommandResult        (no payload)
 *  15  BLEInsoleClearAllCommandResult          z success, s code
 *  16  BleInsoleFirmwareUpgradeProtectCommandResult  s success
 *  17  BLEInsoleCollectStartOrStopCommandResult    z success, b code
 *  18  BLEInsoleCollectStatusCommandResult     i status, i rate
 *  20  BLEInsoleHistoryGaitCommandResult       s month, s day, s forefoot, s sole, s heel, s varus,
 *                                              s ectropion
 *  21  BLEInsoleHistoryStepCommandResult       s month, s day, i walkStep, i walkDuration,
 *                                              i runStep, i runDuration
 *  22  BLEInsoleStepSectionsCommandResult      s month, s day, i length,
 *                                              length x (s section, s walkStep, s runStep)
 *  23  BLEInsoleRawGaitCommandResult           s month, s day, i length, length x (s section,
 *                                              s minute, s gait, s type, s impact, s touchdown,
 *                                              s footType)
 *  34  BLEInsoleSensorStartOrStopCommandResult     s success
 *  35  BLEInsoleStepDetailStartOrStopCommandResult s success
 * BeltRangeChannelParse (read of 0x8006)
 *  24  BLEBeltRangeResult                      i range, i accRange
 * BeltStorageChannelParse (0x808f of the belt)
 *  25  BLEBeltStepCommandResult                n x (s month, s day, i walkSteps, i walkSeconds,
 *                                              i runSteps, i runSeconds) as steps
 *  26  BLEBeltNotifyStepCommandResult          z enable, z success
 *  27  BLEBeltNotifyStepEventResult            s year, s month, s day, s hour, s minute, s second,
 *                                              i walkSteps, i walkSeconds, i runSteps, i runSeconds
 *  28  BLEBeltSectionStepCommandResult         n x (i section, i walkSteps, i runSteps) as steps
 *  29  BLEBeltStorageQueryCommandResult        s status, s year, s month, s day, s hour, s minute,
 *                                              s second, s duration, s total, s code
 *  30  BLEBeltStorageStartCommandResult        s status, s year, s month, s day, s hour, s minute,
 *                                              s second, s durationMinute, s totalMinute, s code
 *  31  BLEBeltStorageClearCommandResult        z success, s code
 *  32  BLEBeltStorageStopCommandResult         z success, s code
 * TrousersRealTimeChannelParse (0x1c02)
 *  42  BLETrousersRealDataEventResult          s hour, s minute, s second, i step, s tripStatus,
 *                                              i totalTime, s breatheRate, s breathSecond,
 *                                              s oxygenGrade, s averageRate, s breathCount,
 *                                              s sedentaryFlag
 *  61  BLETrousersSedentaryEventResult         s ARIndex, s ARLevel, s sedentaryFlag, s remindHour,
 *                                              s remindMinute, s remindSecond, s actHour,
 *                                              s actMinute, s actSecond, s nActHour, s nActMinute,
 *                                              s nActSecond
 * TrousersHistoryChannelParse (0x1c01)
 *  37  BLETrousersSyncTimeCommandResult        s length, length x (s year, s month, s day) as datas
 *  38  BLETrousersSectionStepCommandResult     n x (i section, s[] step)
 *  39  BLETrousersSectionBreathCommandResult   n x (i section, s[] breathe)
 *  40  BLETrousersStepCommandResult            n x (s year, s month, s day, s[] step)
 *  41  BLETrousersTripCommandResult            n x (l startDate, l endDate)
 *  43  BLETrousersADCollectCommandResult       i r0, s fssRate, s accRange, s accRate
 *  44  BLETrousersClearAllCommandResult        z success, s code
 *  45  BLETrousersQueryStatusCommandResult     s year, s month, s day, s hour, s minute, s second,
 *                                              i r0, s fssRate, s accRange, s accRate,
 *                                              s collectSendStatus, s stepStatus
 *  55  BLETrousersBreathCommandResult          n x (s year, s month, s day, s[] breathe)
 *  62  BLETrousersSedentaryCommandResult       n x (s hour, s minute, s second, s duration)
 *  63  BLETrousersSedentaryConfigCommandResult s nActDuration, s actDuration
 * PregnancyHistoryChannelParse (0x1c0f)
 *  47  BLEPregnancyADCollectCommandResult      i r0, s fssRate, s accRange, s accRate
 *  48  BLEPregnancyQueryStatusCommandResult    i r0, s fssRate, s accRange, s accRate,
 *                                              s collectSendStatus
 * CorsetRealTimeChannelParse (0x1c02)
 *  54  BLECorsetRealDataEventResult            i step
 * CorsetHistoryChannelParse (0x1c01)
 *  50  BLECorsetSyncTimeCommandResult          s length, length x (s year, s month, s day) as datas
 *  51  BLECorsetSectionStepCommandResult       n x (i section, s[] step)
 *  52  BLECorsetStepCommandResult              n x (s year, s month, s day, s[] step)
 *  53  BLECorsetClearAllCommandResult          z success, s code
 * HeartShirtRealTimeChannelParse (0x1c02)
 *  56  BLEHeartShirtRateEventResult            i hr
 * HeartShirtSeneorChannelParse (0x1c03)
 *  57  BLEHeartShirtEcgEventResult             s... ECG samples, unsigned: ecgAdDatas, and the same
 *                                              values as ecgDatas (the frame holds no scale)
 * HeartShirtHistoryChannelParse (0x1c01)
 *  59  BLEHeartShirtSectionRateCommandResult   n x (i section, s[] rate)
 * HeartShirtWriteChannelParse (0x1c0f)
 *  58  BLEHeartShirtSyncTimeCommandResult      s length, length x (s year, s month, s day) as datas
 * BreathShirtSeneorChannelParse (0x1c03)
 *  60  BLEBreathShirtFssAccEventResult         n x (s fssA, s fssB, s accX, s accY, s accZ), fss
 *                                              unsigned, acc signed; the AD arrays, and the same
 *                                              values as the double arrays (no scale in the frame);
 *                                              dataTime = time of parsing
 * HeartShirtPlusEcgChannelParse (0x1c01)
 *  64  BLEHeartShirtEcgEventResult             as key 57
 * HeartShirtPlusRealTimeChannelParse (0x1c02)
 *  65  BLEHeartShirtPlusRateEventResult        s year, s month, s day, s hour, s minute, s second,
 *                                              i hr, i alert, i tips; the flags come from the bits:
 *                                              alert bit 0 disconnect, 1 lackWater, 2 electricity,
 *                                              3 rateTooFast, 4 rateToolSlow; tips bit 0
 *                                              electricity, 1 storageSpace, 2 electrodePosition,
 *                                              3 unsyncTime
 * HeartShirtPlusWriteChannelParse (0x1c0f)
 *  66  BLEHeartShirtPlusSyncTimeCommandResult  s length, length x (s year, s month, s day) as datas
 *  67  BLEHeartShirtPlusTimeTagCommandResult   z success
 *  68  BLEHeartShirtPlusLocationCommandResult  z success
 *  69  BLEHeartShirtPlusReteAlertCommandResult z success
 * UmapBaseRealTimeChannelParse (0x1c01)
 *  70  BLEUmapBaseNetworkStatusEventResult     s netStatus, s wifi, s errorcode, i ipAddress
 * UmapBaseWriteChannelParse (0x1c02)
 *  71  BLEUmapBaseSetupWifiCommandResult       z success, s code
 * </pre>
 * The sensor channels are not keyed frames: they get the raw characteristic values as the device
 * classes keep them, read as little-endian 16-bit samples (like BLEBeltProtocol). The first array
 * sets the sample count (its length / 2; null, empty or odd gives key 0); an axis array shorter than
 * that reads 0 for the missing samples. Raw arrays are kept in the result as given.
 * <pre>
 * BeltSeneorChannelParse      33  BLEBeltRealSensorEventResult: resister unsigned, acc signed;
 *                                 sensorData = range * v / (65535 - v), accData = v * accRange / 32768
 *                                 (as BLEBeltProtocol.buildRealSensorResult); dataTime = time of parsing
 * TrousersSeneorChannelParse  46  BLETrousersFssAccEventResult: fss unsigned, acc signed AD arrays
 * PregnancySeneorChannelParse 49  BLEPregnancyFssAccEventResult: fss unsigned, acc signed AD arrays
 * </pre>
 * Results stay with the parser handle that made them (the last 64 of each handle); a ptr of another
 * handle, or of another result class, gives null.
 */
public class ShadowProtocolLib {

    /**
     * Builds a frame of the layout above; used by the builders here and by the device stand-in.
     */
    public static byte[] frame(int key, Object... values) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (Object value : values) {
            if (value instanceof Boolean) {
                payload.write((Boolean) value ? 1 : 0);
            } else if (value instanceof Byte) {
                payload.write((Byte) value);
            } else if (value instanceof Short) {
                short v = (Short) value;
                payload.write(v >> 8);
                payload.write(v);
            } else if (value instanceof Integer) {
                int v = (Integer) value;
                for (int shift = 24; shift >= 0; shift -= 8) {
                    payload.write(v >> shift);
                }
            } else if (value instanceof Long) {
                long v = (Long) value;
                for (int shift = 56; shift >= 0; shift -= 8) {
                    payload.write((int) (v >> shift));
                }
            } else if (value instanceof String) {
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                payload.write(bytes.length);
                payload.write(bytes, 0, bytes.length);
            } else if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                payload.write(bytes.length);
                payload.write(bytes, 0, bytes.length);
            } else {
                throw new IllegalArgumentException("no frame layout for " + value);
            }
        }
        byte[] body = payload.toByteArray();
        byte[] frame = new byte[body.length + 2];
        frame[0] = (byte) key;
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        return frame;
    }

    @Implements(BLEProtocolBuildAlg.class)
    public static class ShadowBLEProtocolBuildAlg {

        /**
         * The empty body replaces BLEProtocolBuildAlg's own static initializer under Robolectric,
         * so none of that initializer's work runs in tests, including any native library load it
         * performs; the builders below then never touch native code.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        /**
         * The auth (licence) check: this stand-in holds no licence data, so it refuses whatever it
         * is given.
         */
        @Implementation
        protected static int valid(String manufacturerId, short productId, short version, long time) {
            return 1;
        }

        @Implementation
        protected static byte[] buildEnableWritePermissionCommand() {
            return frame(CommandKey.EnableWritePermission);
        }

        @Implementation
        protected static byte[] buildSendPermissionCommand(int permission) {
            return frame(CommandKey.SendPermission, permission);
        }

        @Implementation
        protected static byte[] buildWriteDeviceIdCommand(String deviceId) {
            return frame(CommandKey.WriteDeviceId, deviceId);
        }

        @Implementation
        protected static byte[] buildWriteDeviceCodeCommand(String deviceCode) {
            return frame(CommandKey.WriteDeviceCode, deviceCode);
        }

        @Implementation
        protected static byte[] buildInsoleHistoryGaitCommand(short year, short month, short day) {
            return frame(CommandKey.InsoleHisoryGait, year, month, day);
        }

        @Implementation
        protected static byte[] buildInsoleHistoryStepCommand(short year, short month, short day) {
            return frame(CommandKey.InsoleHistoryStep, year, month, day);
        }

        @Implementation
        protected static byte[] buildInsoleRawGaitCommand(short startHour, short startMinute, short endHour, short endMinute, short duration) {
            return frame(CommandKey.InsoleRawGait, startHour, startMinute, endHour, endMinute, duration);
        }

        @Implementation
        protected static byte[] buildInsoleSectionStepCommand(short startHour, short startMinute, short endHour, short endMinute, short param5) {
            return frame(CommandKey.InsoleSectionStep, startHour, startMinute, endHour, endMinute, param5);
        }

        @Implementation
        protected static byte[] buildInsoleSyncTimeCommand(short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.InsoleSyncTime, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildInsoleHeartbeatCommand(short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.InsoleSyncTime, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildInsoleWriteUserIdCommand(long userId) {
            return frame(CommandKey.InsoleWriteId, userId);
        }

        @Implementation
        protected static byte[] buildInsoleReadUserIdCommand() {
            return frame(CommandKey.InsoleReadId);
        }

        @Implementation
        protected static byte[] buildInsoleStopSendCommand(short year, short month, short day, short stopTimeLen) {
            return frame(CommandKey.InsoleStopSend, year, month, day, stopTimeLen);
        }

        @Implementation
        protected static byte[] buildInsoleClearDataCommand(short year, short month, short day) {
            return frame(CommandKey.InsoleClearData, year, month, day);
        }

        @Implementation
        protected static byte[] buildInsoleClearAllCommand() {
            return frame(CommandKey.InsoleClearAll);
        }

        @Implementation
        protected static byte[] buildInsoleSensorStartOrStopCommand(short flag) {
            return frame(CommandKey.InsoleSensorStartOrStop, flag);
        }

        @Implementation
        protected static byte[] buildInsoleStepDetailStartOrStopCommand(short flag) {
            return frame(CommandKey.InsoleStepDetailStartOrStop, flag);
        }

        @Implementation
        protected static byte[] buildInsoleCollectStartCommand(short flag) {
            return frame(CommandKey.InsoleCollectStartOrStop, flag);
        }

        @Implementation
        protected static byte[] buildInsoleCollectStartCommand2(short flag) {
            return frame(CommandKey.InsoleCollectStartOrStop, flag);
        }

        @Implementation
        protected static byte[] buildInsoleCollectStopCommand() {
            return frame(CommandKey.InsoleCollectStartOrStop);
        }

        @Implementation
        protected static byte[] buildInsoleCollectStopCommand2() {
            return frame(CommandKey.InsoleCollectStartOrStop);
        }

        @Implementation
        protected static byte[] buildInsoleCollectStatusCommand() {
            return frame(CommandKey.InsoleCollectStatus);
        }

        @Implementation
        protected static byte[] buildInsoleEnableAccCommand(short range) {
            return frame(CommandKey.InsoleACCEvent, range);
        }

        @Implementation
        protected static byte[] buildInsoleDisableAccCommand() {
            return frame(CommandKey.InsoleDisableAcc);
        }

        @Implementation
        protected static byte[] buildInsoleOTAUpgradeCommand() {
            return frame(CommandKey.InsoleOTAUpgrade);
        }

        @Implementation
        protected static byte[] buildBeltStepCommand(short year, short month, short day, short param4, short param5, short param6, short param7, short param8) {
            return frame(CommandKey.BeltStep, year, month, day, param4, param5, param6, param7, param8);
        }

        @Implementation
        protected static byte[] buildBeltSectionStepCommand(short startHour, short startMinute, short endHour, short endMinute, short param5) {
            return frame(CommandKey.BeltSectionStep, startHour, startMinute, endHour, endMinute, param5);
        }

        @Implementation
        protected static byte[] buildBeltNotifyStepCommand(short year, short month, short day, short hour, short minute, short second, short param7) {
            return frame(CommandKey.BeltNotifyStep, year, month, day, hour, minute, second, param7);
        }

        @Implementation
        protected static byte[] buildBeltStorageStartCommand(short year, short month, short day, short hour, short minute, short second, short duration) {
            return frame(CommandKey.BeltStorageStart, year, month, day, hour, minute, second, duration);
        }

        @Implementation
        protected static byte[] buildBeltStorageStopCommand() {
            return frame(CommandKey.BeltStorageStop);
        }

        @Implementation
        protected static byte[] buildBeltStorageQueryCommand() {
            return frame(CommandKey.BeltStorageQuery);
        }

        @Implementation
        protected static byte[] buildBeltStorageClearCommand() {
            return frame(CommandKey.BeltStorageClear);
        }

        @Implementation
        protected static byte[] buildTrousersSyncTimeCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.TrousersSyncTime, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildTrousersSectionStepCommand(short timeZone, short year, short month, short day, short hour, short minute) {
            return frame(CommandKey.TrousersSectionStep, timeZone, year, month, day, hour, minute);
        }

        @Implementation
        protected static byte[] buildTrousersSectionBreatheCommand(short timeZone, short year, short month, short day, short hour, short minute) {
            return frame(CommandKey.TrousersSectionBreathe, timeZone, year, month, day, hour, minute);
        }

        @Implementation
        protected static byte[] buildTrousersTripHistoryCommand(short flag, short timeZone, short startYear, short startMonth, short startDay, short startHour, short startMinute, short startSecond, short endYear, short endMonth, short endDay, short endHour, short endMinute, short endSecond) {
            return frame(CommandKey.TrousersTrip, flag, timeZone, startYear, startMonth, startDay, startHour, startMinute, startSecond, endYear, endMonth, endDay, endHour, endMinute, endSecond);
        }

        @Implementation
        protected static byte[] buildTrousersStepCommand(short timeZone, short year, short month, short day, short hour) {
            return frame(CommandKey.TrousersStep, timeZone, year, month, day, hour);
        }

        @Implementation
        protected static byte[] buildTrousersBreathCommand(short timeZone, short year, short month, short day) {
            return frame(CommandKey.TrouserBreathe, timeZone, year, month, day);
        }

        @Implementation
        protected static byte[] buildTrousersHeartbeatCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.TrousersSyncTime, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildTrousersCollectStartOrStopCommand(short enable, short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.TrousersCollect, enable, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildTrousersClearAllCommand() {
            return frame(CommandKey.TrousersClearAll);
        }

        @Implementation
        protected static byte[] buildTrousersRangeCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.TrousersRange, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildTrousersSedentaryCommand(short timeZone, short year, short month, short day) {
            return frame(CommandKey.TrousersSedentary, timeZone, year, month, day);
        }

        @Implementation
        protected static byte[] buildTrousersSedentaryConfigCommand(short isOpen, short nActDuration, short actDuration) {
            return frame(CommandKey.TrousersSedentaryConfig, isOpen, nActDuration, actDuration);
        }

        @Implementation
        protected static byte[] buildPregnancyHeartbeatCommand() {
            return frame(CommandKey.PregnancyRange);
        }

        @Implementation
        protected static byte[] buildPregnancyCollectStartOrStopCommand(short enable) {
            return frame(CommandKey.PregnancyCollect, enable);
        }

        @Implementation
        protected static byte[] buildPregnancyRangeCommand() {
            return frame(CommandKey.PregnancyRange);
        }

        @Implementation
        protected static byte[] buildCorsetSyncTimeCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.CorsetSyncTime, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildCorsetSectionStepCommand(short timeZone, short year, short month, short day, short hour, short minute) {
            return frame(CommandKey.CorsetSectionStep, timeZone, year, month, day, hour, minute);
        }

        @Implementation
        protected static byte[] buildCorsetStepCommand(short timeZone, short year, short month, short day, short hour) {
            return frame(CommandKey.CorsetStep, timeZone, year, month, day, hour);
        }

        @Implementation
        protected static byte[] buildCorsetHeartbeatCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.CorsetSyncTime, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildCorsetClearAllCommand() {
            return frame(CommandKey.CorsetClearAll);
        }

        @Implementation
        protected static byte[] buildHeartShirtSyncTimeCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.HeartShirtSyncTime, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildHeartShirtSectionRateCommand(short timeZone, short startYear, short startMonth, short startDay, short startHour, short startMinute, short startSecond, short endYear, short endMonth, short endDay, short endHour, short endMinute, short endSecond) {
            return frame(CommandKey.HeartShirtSectionRate, timeZone, startYear, startMonth, startDay, startHour, startMinute, startSecond, endYear, endMonth, endDay, endHour, endMinute, endSecond);
        }

        @Implementation
        protected static byte[] buildHeartShirtPlusTimeTagCommand(short flag, short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.HeartShirtPlusTimeTag, flag, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildHeartShirtPlusHeartbeatCommand(short timeZone, short year, short month, short day, short hour, short minute, short second) {
            return frame(CommandKey.HeartShirtPlusSyncTime, timeZone, year, month, day, hour, minute, second);
        }

        @Implementation
        protected static byte[] buildHeartShirtPlusLocationCommand(short option) {
            return frame(CommandKey.HeartShirtPlusLocation, option);
        }

        @Implementation
        protected static byte[] buildHeartShirtPlusSetupRateAlertCommand(short maxRate, short minRate) {
            return frame(CommandKey.HeartShirtPlusSetupRateAlert, maxRate, minRate);
        }

        @Implementation
        protected static byte[] buildUmapBaseSetupWifiCommand(String ssid, short securityType, String password, short timeZone) {
            return frame(CommandKey.UmapBaseSetupWifi, ssid, securityType, password, timeZone);
        }
    }

    @Implements(BLEProtocolParseAlg.class)
    public static class ShadowBLEProtocolParseAlg {

        /**
         * Last handle and last ptr given out, shared by all handles so that each number is unique.
         * Plain fields: this class sits in an instrumented package, where a static initializer of
         * its own would clash with __staticInitializer__ below.
         */
        private static long lastHandle;
        private static long lastPtr;

        /**
         * Results this handle has kept, by ptr; only the last 64, so a long run does not grow.
         */
        private final Map<Long, Object> results = new LinkedHashMap<Long, Object>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
                return size() > 64;
            }
        };

        private long handle;

        /**
         * The empty body replaces BLEProtocolParseAlg's own static initializer under Robolectric,
         * so none of that initializer's work, such as a native library load, runs in tests. Any
         * setup a parser needs comes only from InitParse and the fields of this shadow.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected long InitParse() {
            synchronized (ShadowBLEProtocolParseAlg.class) {
                handle = ++lastHandle;
            }
            return handle;
        }

        // ---------------------------------------------------------------- channels

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult PermissionChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 1, 2, 3, 4);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartRateChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 5);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult InsoleRealTimeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 6, 7, 8, 19, 36);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult InsoleHistoryChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 34, 35);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult BeltRangeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 24);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult BeltStorageChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 25, 26, 27, 28, 29, 30, 31, 32);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult BeltSeneorChannelParse(long inst, byte[] sensorBinary,
                byte[] accX, byte[] accY, byte[] accZ, int range, int accRange) {
            BLEBeltRealSensorEventResult r = new BLEBeltRealSensorEventResult();
            int[][] ad = sensors(sensorBinary, accX, accY, accZ,
                    r::setSensorRawData, r::setAccXRawData, r::setAccYRawData, r::setAccZRawData,
                    r::setSensorAdData, r::setAccXAdData, r::setAccYAdData, r::setAccZAdData);
            if (inst != handle || ad == null) {
                return new BLEProtocolParseAlg.BLEDataParseResult();
            }
            double[][] data = new double[4][ad[0].length];
            for (int i = 0; i < ad[0].length; i++) {
                data[0][i] = (range * (double) ad[0][i]) / (65535.0 - ad[0][i]);
                for (int c = 1; c < 4; c++) {
                    data[c][i] = (ad[c][i] * (double) accRange) / 32768.0;
                }
            }
            r.setRange(range);
            r.setAccRange(accRange);
            r.setDataTime(new Date());
            r.setSensorData(data[0]);
            r.setAccXData(data[1]);
            r.setAccYData(data[2]);
            r.setAccZData(data[3]);
            return keep(CommandKey.BeltsensorEvent, r);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult TrousersRealTimeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 42, 61);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult TrousersHistoryChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 37, 38, 39, 40, 41, 43, 44, 45, 55, 62, 63);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult TrousersSeneorChannelParse(long inst, byte[] fss,
                byte[] accX, byte[] accY, byte[] accZ) {
            BLETrousersFssAccEventResult r = new BLETrousersFssAccEventResult();
            int[][] ad = sensors(fss, accX, accY, accZ, r::setFssRawData, r::setAccXRawData, r::setAccYRawData,
                    r::setAccZRawData, r::setFssAdData, r::setAccXAdData, r::setAccYAdData, r::setAccZAdData);
            if (inst != handle || ad == null) {
                return new BLEProtocolParseAlg.BLEDataParseResult();
            }
            return keep(CommandKey.TrousersSensorsEvent, r);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult PregnancyHistoryChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 47, 48);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult PregnancySeneorChannelParse(long inst, byte[] fss,
                byte[] accX, byte[] accY, byte[] accZ) {
            BLEPregnancyFssAccEventResult r = new BLEPregnancyFssAccEventResult();
            int[][] ad = sensors(fss, accX, accY, accZ, r::setFssRawData, r::setAccXRawData, r::setAccYRawData,
                    r::setAccZRawData, r::setFssAdData, r::setAccXAdData, r::setAccYAdData, r::setAccZAdData);
            if (inst != handle || ad == null) {
                return new BLEProtocolParseAlg.BLEDataParseResult();
            }
            return keep(CommandKey.PregnancySensorsEvent, r);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult CorsetRealTimeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 54);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult CorsetHistoryChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 50, 51, 52, 53);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtRealTimeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 56);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtSeneorChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 57);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtHistoryChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 59);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtWriteChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 58);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult BreathShirtSeneorChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 60);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtPlusEcgChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 64);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtPlusRealTimeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 65);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult HeartShirtPlusWriteChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 66, 67, 68, 69);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult UmapBaseRealTimeChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 70);
        }

        @Implementation
        protected BLEProtocolParseAlg.BLEDataParseResult UmapBaseWriteChannelParse(long inst, byte[] binary) {
            return parse(inst, binary, 71);
        }

        // ---------------------------------------------------------------- frames

        /**
         * Reads one frame of the layout above if its key is one of the channel's keys.
         */
        private BLEProtocolParseAlg.BLEDataParseResult parse(long inst, byte[] binary, int... keys) {
            if (inst != handle || binary == null || binary.length < 2
                    || binary.length != (binary[1] & 0xff) + 2) {
                return new BLEProtocolParseAlg.BLEDataParseResult();
            }
            int key = binary[0] & 0xff;
            for (int k : keys) {
                if (k == key) {
                    ByteBuffer payload = ByteBuffer.wrap(binary, 2, binary.length - 2);
                    Object result;
                    try {
                        result = decode(key, payload);
                    } catch (RuntimeException e) {
                        // too few bytes for the values of this key
                        return new BLEProtocolParseAlg.BLEDataParseResult();
                    }
                    if (payload.hasRemaining()) {
                        return new BLEProtocolParseAlg.BLEDataParseResult();
                    }
                    return keep(key, result);
                }
            }
            return new BLEProtocolParseAlg.BLEDataParseResult();
        }

        private BLEProtocolParseAlg.BLEDataParseResult keep(int key, Object result) {
            BLEProtocolParseAlg.BLEDataParseResult ret = new BLEProtocolParseAlg.BLEDataParseResult();
            ret.key = key;
            synchronized (ShadowBLEProtocolParseAlg.class) {
                ret.ptr = ++lastPtr;
            }
            synchronized (results) {
                results.put(ret.ptr, result);
            }
            return ret;
        }

        private <T> T result(long ptr, Class<T> type) {
            Object result;
            synchronized (results) {
                result = results.get(ptr);
            }
            return type.isInstance(result) ? type.cast(result) : null;
        }

        /**
         * Little-endian 16-bit samples of data, as many as first holds (length / 2); null when first
         * is null, empty or odd. Missing samples of a shorter data read 0.
         */
        private static int[] samples(byte[] first, byte[] data, boolean signed) {
            if (first == null || first.length == 0 || first.length % 2 != 0) {
                return null;
            }
            int[] values = new int[first.length / 2];
            ByteBuffer buffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < values.length && buffer.remaining() >= 2; i++) {
                short v = buffer.getShort();
                values[i] = signed ? v : v & 0xffff;
            }
            return values;
        }

        private static int count(ByteBuffer p) {
            return p.get() & 0xff;
        }

        /**
         * Gives the four raw arrays and their samples (the first unsigned, the axes signed) to the
         * setters; returns the samples, or null when the first array holds none.
         */
        private static int[][] sensors(byte[] first, byte[] x, byte[] y, byte[] z,
                Consumer<byte[]> firstRaw, Consumer<byte[]> xRaw, Consumer<byte[]> yRaw, Consumer<byte[]> zRaw,
                Consumer<int[]> firstAd, Consumer<int[]> xAd, Consumer<int[]> yAd, Consumer<int[]> zAd) {
            int[] ad = samples(first, first, false);
            if (ad == null) {
                return null;
            }
            int[][] all = {ad, samples(first, x, true), samples(first, y, true), samples(first, z, true)};
            firstRaw.accept(first);
            xRaw.accept(x);
            yRaw.accept(y);
            zRaw.accept(z);
            firstAd.accept(all[0]);
            xAd.accept(all[1]);
            yAd.accept(all[2]);
            zAd.accept(all[3]);
            return all;
        }

        // ---------------------------------------------------------------- payload values

        /**
         * One value of the parse table (or a run of them): reads it from the payload and gives it to
         * its setter.
         */
        private interface Value {
            void read(ByteBuffer p);
        }

        /**
         * Reads r's values in order; values(r) names them with r's setters.
         */
        private static <T> T read(ByteBuffer p, T r, Function<T, Value[]> values) {
            for (Value value : values.apply(r)) {
                value.read(p);
            }
            return r;
        }

        private static Value[] values(Value... values) {
            return values;
        }

        private static Value z(Consumer<Boolean> set) {
            return p -> set.accept(p.get() != 0);
        }

        private static Value b(Consumer<Byte> set) {
            return p -> set.accept(p.get());
        }

        private static Value s(Consumer<Short> set) {
            return p -> set.accept(p.getShort());
        }

        private static Value i(IntConsumer set) {
            return p -> set.accept(p.getInt());
        }

        private static Value l(LongConsumer set) {
            return p -> set.accept(p.getLong());
        }

        /**
         * s[]: a count byte then that many shorts.
         */
        private static Value shorts(Consumer<short[]> set) {
            return p -> {
                short[] values = new short[count(p)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = p.getShort();
                }
                set.accept(values);
            };
        }

        /**
         * n x (..): a count byte then n groups, each a new make with its values read, as one list.
         */
        private static <G> Value groups(Consumer<List<G>> set, Supplier<G> make, Function<G, Value[]> values) {
            return p -> set.accept(groups(p, count(p), make, values));
        }

        /**
         * s length, length x (..): the length, then that many groups; gives the length, then the list.
         */
        private static <G> Value sLengthGroups(Consumer<Short> length, Consumer<List<G>> set, Supplier<G> make,
                Function<G, Value[]> values) {
            return p -> {
                short n = p.getShort();
                List<G> list = groups(p, n, make, values);
                length.accept(n);
                set.accept(list);
            };
        }

        /**
         * i length, length x (..): as sLengthGroups with an int length.
         */
        private static <G> Value iLengthGroups(IntConsumer length, Consumer<List<G>> set, Supplier<G> make,
                Function<G, Value[]> values) {
            return p -> {
                int n = p.getInt();
                List<G> list = groups(p, n, make, values);
                length.accept(n);
                set.accept(list);
            };
        }

        private static <G> List<G> groups(ByteBuffer p, int n, Supplier<G> make, Function<G, Value[]> values) {
            List<G> list = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                list.add(read(p, make.get(), values));
            }
            return list;
        }

        /**
         * Builds the result of key from its payload, in the order of the parse table: each value
         * read in turn and handed to the setter of the same name.
         */
        private static Object decode(int key, ByteBuffer p) {
            switch (key) {
                case CommandKey.EnableWritePermission:
                    return read(p, new BLEEnableWritePermissionCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.SendPermission:
                    return read(p, new BLESendPermissionCodeCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.WriteDeviceId:
                    return read(p, new BLEWriteDeviceIdCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.WriteDeviceCode:
                    return read(p, new BLEWriteDeviceCodeCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.HeartRateEvent:
                    return read(p, new BLEBeltHeartRateEventResult(), r -> values(z(r::setEnable), i(r::setHeart)));
                case CommandKey.InsoleGaitEvent:
                    return read(p, new BLEInsoleRealGaitEventResult(), r -> values(z(r::setTouchA), z(r::setTouchB),
                            z(r::setTouchC), z(r::setTouchD), s(r::setImpact), s(r::setForefoot), s(r::setSole),
                            s(r::setHeel), s(r::setVarus), s(r::setEctropion), s(r::setYear), s(r::setMonth), s(r::setDay)));
                case CommandKey.InsoleStepEvent:
                    return read(p, new BLEInsoleRealStepEventResult(), r -> values(s(r::setStatus), s(r::setYear),
                            s(r::setMonth), s(r::setDay), i(r::setGait), i(r::setIsRun), i(r::setImpact), i(r::setFootType),
                            i(r::setTouchdown), i(r::setStepDur), i(r::setWalkStep), i(r::setWalkDuration),
                            i(r::setRunStep), i(r::setRunDuration)));
                case CommandKey.InsoleACCEvent:
                    return read(p, new BLEInsoleRealAccEventResult(), r -> values(s(r::setAx), s(r::setAy), s(r::setAz),
                            s(r::setBx), s(r::setBy), s(r::setBz), s(r::setCx), s(r::setCy), s(r::setCz)));
                case CommandKey.InsoleWriteId:
                    return read(p, new BLEInsoleWriteIdCommandResult(), r -> values(z(r::setSuccess)));
                case CommandKey.InsoleReadId:
                    return read(p, new BLEInsoleReadIdCommandResult(), r -> values(l(r::setId)));
                case CommandKey.InsoleSyncTime:
                    return read(p, new BLEInsoleSyncTimeCommandResult(), r -> values(sLengthGroups(r::setLength, r::setLogs,
                            BLEInsoleSyncTimeCommandResult.BLEInsoleStorageLog::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay)))));
                case CommandKey.InsoleStopSend:
                    return read(p, new BLEInsoleStopSendCommandResult(), r -> values(s(r::setYear), s(r::setMonth),
                            s(r::setDay), s(r::setLast)));
                case CommandKey.InsoleClearData:
                    return read(p, new BLEInsoleClearDataCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.InsoleDisableAcc:
                    return new BLEInsoleDisableAccCommandResult();
                case CommandKey.InsoleClearAll:
                    return read(p, new BLEInsoleClearAllCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.InsoleOTAUpgrade:
                    return read(p, new BleInsoleFirmwareUpgradeProtectCommandResult(), r -> values(s(r::setSuccess)));
                case CommandKey.InsoleCollectStartOrStop:
                    return read(p, new BLEInsoleCollectStartOrStopCommandResult(), r -> values(z(r::setSuccess), b(r::setCode)));
                case CommandKey.InsoleCollectStatus:
                    return read(p, new BLEInsoleCollectStatusCommandResult(), r -> values(i(r::setStatus), i(r::setRate)));
                case CommandKey.InsoleCollectEvent:
                    // acc in steps of 31.25 mg
                    return read(p, new BLEInsoleCollectDataEventResult(), r -> values(groups(r::setDatas,
                            BLEInsoleCollectDataEventResult.CollectData::new,
                            g -> values(i(g::setGait), s(v -> g.setAccX(v * 31.25)), s(v -> g.setAccY(v * 31.25)),
                                    s(v -> g.setAccZ(v * 31.25))))));
                case CommandKey.InsoleHisoryGait:
                    return read(p, new BLEInsoleHistoryGaitCommandResult(), r -> values(s(r::setMonth), s(r::setDay),
                            s(r::setForefoot), s(r::setSole), s(r::setHeel), s(r::setVarus), s(r::setEctropion)));
                case CommandKey.InsoleHistoryStep:
                    return read(p, new BLEInsoleHistoryStepCommandResult(), r -> values(s(r::setMonth), s(r::setDay),
                            i(r::setWalkStep), i(r::setWalkDuration), i(r::setRunStep), i(r::setRunDuration)));
                case CommandKey.InsoleSectionStep:
                    return read(p, new BLEInsoleStepSectionsCommandResult(), r -> values(s(r::setMonth), s(r::setDay),
                            iLengthGroups(r::setLength, r::setSections,
                            BLEInsoleStepSectionsCommandResult.BLEInsoleStepSection::new,
                            g -> values(s(g::setSection), s(g::setWalkStep), s(g::setRunStep)))));
                case CommandKey.InsoleRawGait:
                    return read(p, new BLEInsoleRawGaitCommandResult(), r -> values(s(r::setMonth), s(r::setDay),
                            iLengthGroups(r::setLength, r::setSections,
                            BLEInsoleRawGaitCommandResult.BLEInsoleRawGaitSection::new,
                            g -> values(s(g::setSection), s(g::setMinute), s(g::setGait), s(g::setType),
                                    s(g::setImpact), s(g::setTouchdown), s(g::setFootType)))));
                case CommandKey.InsoleSensorStartOrStop:
                    return read(p, new BLEInsoleSensorStartOrStopCommandResult(), r -> values(s(r::setSuccess)));
                case CommandKey.InsoleStepDetailStartOrStop:
                    return read(p, new BLEInsoleStepDetailStartOrStopCommandResult(), r -> values(s(r::setSuccess)));
                case CommandKey.InsoleStepDetailEvent:
                    return read(p, new BLEInsoleStepDetailEventResult(), r -> values(s(r::setFirstSensor),
                            s(r::setSecondSensor), s(r::setThirdSensor), s(r::setFourthSensor), s(r::setFirstInterval),
                            s(r::setSecondInterval), s(r::setThirdInterval), s(r::setTouchdownTime), s(r::setTotalTime)));
                case CommandKey.BeltReadRange:
                    return read(p, new BLEBeltRangeResult(), r -> values(i(r::setRange), i(r::setAccRange)));
                case CommandKey.BeltStep:
                    return read(p, new BLEBeltStepCommandResult(), r -> values(groups(r::setSteps,
                            BLEBeltStepCommandResult.BeltStep::new,
                            g -> values(s(g::setMonth), s(g::setDay), i(g::setWalkSteps), i(g::setWalkSeconds),
                                    i(g::setRunSteps), i(g::setRunSeconds)))));
                case CommandKey.BeltNotifyStep:
                    return read(p, new BLEBeltNotifyStepCommandResult(), r -> values(z(r::setEnable), z(r::setSuccess)));
                case CommandKey.BeltNotifyStepEvent:
                    return read(p, new BLEBeltNotifyStepEventResult(), r -> values(s(r::setYear), s(r::setMonth),
                            s(r::setDay), s(r::setHour), s(r::setMinute), s(r::setSecond), i(r::setWalkSteps),
                            i(r::setWalkSeconds), i(r::setRunSteps), i(r::setRunSeconds)));
                case CommandKey.BeltSectionStep:
                    return read(p, new BLEBeltSectionStepCommandResult(), r -> values(groups(r::setSteps,
                            BLEBeltSectionStepCommandResult.BeltStep::new,
                            g -> values(i(g::setSection), i(g::setWalkSteps), i(g::setRunSteps)))));
                case CommandKey.BeltStorageQuery:
                    return read(p, new BLEBeltStorageQueryCommandResult(), r -> values(s(r::setStatus), s(r::setYear),
                            s(r::setMonth), s(r::setDay), s(r::setHour), s(r::setMinute), s(r::setSecond),
                            s(r::setDuration), s(r::setTotal), s(r::setCode)));
                case CommandKey.BeltStorageStart:
                    return read(p, new BLEBeltStorageStartCommandResult(), r -> values(s(r::setStatus), s(r::setYear),
                            s(r::setMonth), s(r::setDay), s(r::setHour), s(r::setMinute), s(r::setSecond),
                            s(r::setDurationMinute), s(r::setTotalMinute), s(r::setCode)));
                case CommandKey.BeltStorageClear:
                    return read(p, new BLEBeltStorageClearCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.BeltStorageStop:
                    return read(p, new BLEBeltStorageStopCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.TrousersSyncTime:
                    return read(p, new BLETrousersSyncTimeCommandResult(), r -> values(sLengthGroups(r::setLength, r::setDatas,
                            BLETrousersSyncTimeCommandResult.BLETrousersStorageLog::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay)))));
                case CommandKey.TrousersSectionStep:
                    return read(p, new BLETrousersSectionStepCommandResult(), r -> values(groups(r::setDatas,
                            BLETrousersSectionStepCommandResult.Steps::new,
                            g -> values(i(g::setSection), shorts(g::setStep)))));
                case CommandKey.TrousersSectionBreathe:
                    return read(p, new BLETrousersSectionBreathCommandResult(), r -> values(groups(r::setDatas,
                            BLETrousersSectionBreathCommandResult.Breaths::new,
                            g -> values(i(g::setSection), shorts(g::setBreathe)))));
                case CommandKey.TrousersStep:
                    return read(p, new BLETrousersStepCommandResult(), r -> values(groups(r::setDatas,
                            BLETrousersStepCommandResult.Steps::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay), shorts(g::setStep)))));
                case CommandKey.TrousersTrip:
                    return read(p, new BLETrousersTripCommandResult(), r -> values(groups(r::setDatas,
                            BLETrousersTripCommandResult.Trip::new,
                            g -> values(l(g::setStartDate), l(g::setEndDate)))));
                case CommandKey.TrousersNotifyStepOrBreathe:
                    return read(p, new BLETrousersRealDataEventResult(), r -> values(s(r::setHour), s(r::setMinute),
                            s(r::setSecond), i(r::setStep), s(r::setTripStatus), i(r::setTotalTime), s(r::setBreatheRate),
                            s(r::setBreathSecond), s(r::setOxygenGrade), s(r::setAverageRate), s(r::setBreathCount),
                            s(r::setSedentaryFlag)));
                case CommandKey.TrousersCollect:
                    return read(p, new BLETrousersADCollectCommandResult(), r -> values(i(r::setR0), s(r::setFssRate),
                            s(r::setAccRange), s(r::setAccRate)));
                case CommandKey.TrousersClearAll:
                    return read(p, new BLETrousersClearAllCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.TrousersRange:
                    return read(p, new BLETrousersQueryStatusCommandResult(), r -> values(s(r::setYear), s(r::setMonth),
                            s(r::setDay), s(r::setHour), s(r::setMinute), s(r::setSecond), i(r::setR0), s(r::setFssRate),
                            s(r::setAccRange), s(r::setAccRate), s(r::setCollectSendStatus), s(r::setStepStatus)));
                case CommandKey.TrouserBreathe:
                    return read(p, new BLETrousersBreathCommandResult(), r -> values(groups(r::setDatas,
                            BLETrousersBreathCommandResult.Breaths::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay), shorts(g::setBreathe)))));
                case CommandKey.TrousersNotifyActRemind:
                    return read(p, new BLETrousersSedentaryEventResult(), r -> values(s(r::setARIndex), s(r::setARLevel),
                            s(r::setSedentaryFlag), s(r::setRemindHour), s(r::setRemindMinute), s(r::setRemindSecond),
                            s(r::setActHour), s(r::setActMinute), s(r::setActSecond), s(r::setnActHour),
                            s(r::setnActMinute), s(r::setnActSecond)));
                case CommandKey.TrousersSedentary:
                    return read(p, new BLETrousersSedentaryCommandResult(), r -> values(groups(r::setDatas,
                            BLETrousersSedentaryCommandResult.Sedentary::new,
                            g -> values(s(g::setHour), s(g::setMinute), s(g::setSecond), s(g::setDuration)))));
                case CommandKey.TrousersSedentaryConfig:
                    return read(p, new BLETrousersSedentaryConfigCommandResult(), r -> values(s(r::setnActDuration),
                            s(r::setActDuration)));
                case CommandKey.PregnancyCollect:
                    return read(p, new BLEPregnancyADCollectCommandResult(), r -> values(i(r::setR0), s(r::setFssRate),
                            s(r::setAccRange), s(r::setAccRate)));
                case CommandKey.PregnancyRange:
                    return read(p, new BLEPregnancyQueryStatusCommandResult(), r -> values(i(r::setR0), s(r::setFssRate),
                            s(r::setAccRange), s(r::setAccRate), s(r::setCollectSendStatus)));
                case CommandKey.CorsetSyncTime:
                    return read(p, new BLECorsetSyncTimeCommandResult(), r -> values(sLengthGroups(r::setLength, r::setDatas,
                            BLECorsetSyncTimeCommandResult.BLECorsetStorageLog::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay)))));
                case CommandKey.CorsetSectionStep:
                    return read(p, new BLECorsetSectionStepCommandResult(), r -> values(groups(r::setDatas,
                            BLECorsetSectionStepCommandResult.Steps::new,
                            g -> values(i(g::setSection), shorts(g::setStep)))));
                case CommandKey.CorsetStep:
                    return read(p, new BLECorsetStepCommandResult(), r -> values(groups(r::setDatas,
                            BLECorsetStepCommandResult.Steps::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay), shorts(g::setStep)))));
                case CommandKey.CorsetClearAll:
                    return read(p, new BLECorsetClearAllCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                case CommandKey.CorsetNotifyStep:
                    return read(p, new BLECorsetRealDataEventResult(), r -> values(i(r::setStep)));
                case CommandKey.HeartShirtRate:
                    return read(p, new BLEHeartShirtRateEventResult(), r -> values(i(r::setHr)));
                case CommandKey.HeartShirtSensorsEvent:
                case CommandKey.HeartShirtPlusEcgEvent: {
                    BLEHeartShirtEcgEventResult r = new BLEHeartShirtEcgEventResult();
                    int[] ad = new int[p.remaining() / 2];
                    double[] ecg = new double[ad.length];
                    for (int i = 0; i < ad.length; i++) {
                        ad[i] = p.getShort() & 0xffff;
                        ecg[i] = ad[i];
                    }
                    r.setEcgAdDatas(ad);
                    r.setEcgDatas(ecg);
                    return r;
                }
                case CommandKey.HeartShirtSyncTime:
                    return read(p, new BLEHeartShirtSyncTimeCommandResult(), r -> values(sLengthGroups(r::setLength, r::setDatas,
                            BLEHeartShirtSyncTimeCommandResult.BLEHeartShirtStorageLog::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay)))));
                case CommandKey.HeartShirtSectionRate:
                    return read(p, new BLEHeartShirtSectionRateCommandResult(), r -> values(groups(r::setDatas,
                            BLEHeartShirtSectionRateCommandResult.Rates::new,
                            g -> values(i(g::setSection), shorts(g::setRate)))));
                case CommandKey.BreathShirtSensorsEvent: {
                    BLEBreathShirtFssAccEventResult r = new BLEBreathShirtFssAccEventResult();
                    int n = count(p);
                    int[][] ad = new int[5][n];
                    double[][] data = new double[5][n];
                    for (int i = 0; i < n; i++) {
                        for (int c = 0; c < 5; c++) {
                            short v = p.getShort();
                            // fssA and fssB are unsigned, the three axes signed
                            ad[c][i] = c < 2 ? v & 0xffff : v;
                            data[c][i] = ad[c][i];
                        }
                    }
                    r.setDataTime(new Date());
                    r.setFssAAdData(ad[0]);
                    r.setFssBAdData(ad[1]);
                    r.setAccXAdData(ad[2]);
                    r.setAccYAdData(ad[3]);
                    r.setAccZAdData(ad[4]);
                    r.setFssAData(data[0]);
                    r.setFssBData(data[1]);
                    r.setAccXData(data[2]);
                    r.setAccYData(data[3]);
                    r.setAccZData(data[4]);
                    return r;
                }
                case CommandKey.HeartShirtPlusHrAndAlert:
                    return flags(read(p, new BLEHeartShirtPlusRateEventResult(), r -> values(s(r::setYear), s(r::setMonth),
                            s(r::setDay), s(r::setHour), s(r::setMinute), s(r::setSecond), i(r::setHr), i(r::setAlert),
                            i(r::setTips))));
                case CommandKey.HeartShirtPlusSyncTime:
                    return read(p, new BLEHeartShirtPlusSyncTimeCommandResult(), r -> values(sLengthGroups(r::setLength, r::setDatas,
                            BLEHeartShirtPlusSyncTimeCommandResult.BLEHeartShirtPlusStorageLog::new,
                            g -> values(s(g::setYear), s(g::setMonth), s(g::setDay)))));
                case CommandKey.HeartShirtPlusTimeTag:
                    return read(p, new BLEHeartShirtPlusTimeTagCommandResult(), r -> values(z(r::setSuccess)));
                case CommandKey.HeartShirtPlusLocation:
                    return read(p, new BLEHeartShirtPlusLocationCommandResult(), r -> values(z(r::setSuccess)));
                case CommandKey.HeartShirtPlusSetupRateAlert:
                    return read(p, new BLEHeartShirtPlusReteAlertCommandResult(), r -> values(z(r::setSuccess)));
                case CommandKey.UmapBaseNetWorkStatusEvent:
                    return read(p, new BLEUmapBaseNetworkStatusEventResult(), r -> values(s(r::setNetStatus), s(r::setWifi),
                            s(r::setErrorcode), i(r::setIpAddress)));
                case CommandKey.UmapBaseSetupWifi:
                    return read(p, new BLEUmapBaseSetupWifiCommandResult(), r -> values(z(r::setSuccess), s(r::setCode)));
                default:
                    throw new IllegalArgumentException("no parse table entry for key " + key);
            }
        }

        /**
         * The alert and tips flags of key 65 from the bits of its alert and tips values.
         */
        private static BLEHeartShirtPlusRateEventResult flags(BLEHeartShirtPlusRateEventResult r) {
            int alert = r.getAlert();
            int tips = r.getTips();
            r.setDisconnectAlert((alert & 0x01) != 0);
            r.setLackWaterAlert((alert & 0x02) != 0);
            r.setElectricityAlert((alert & 0x04) != 0);
            r.setRateTooFastAlert((alert & 0x08) != 0);
            r.setRateToolSlowAlert((alert & 0x10) != 0);
            r.setElectricityTips((tips & 0x01) != 0);
            r.setStorageSpaceTips((tips & 0x02) != 0);
            r.setElectrodePositionTips((tips & 0x04) != 0);
            r.setUnsyncTimeTips((tips & 0x08) != 0);
            return r;
        }

        // ---------------------------------------------------------------- results

        @Implementation
        protected BLEEnableWritePermissionCommandResult getBLEEnableWritePermissionCommandResult(long ptr) {
            return result(ptr, BLEEnableWritePermissionCommandResult.class);
        }

        @Implementation
        protected BLESendPermissionCodeCommandResult getBLESendPermissionCodeCommandResult(long ptr) {
            return result(ptr, BLESendPermissionCodeCommandResult.class);
        }

        @Implementation
        protected BLEWriteDeviceIdCommandResult getBLEWriteDeviceIdCommandResult(long ptr) {
            return result(ptr, BLEWriteDeviceIdCommandResult.class);
        }

        @Implementation
        protected BLEWriteDeviceCodeCommandResult getBLEWriteDeviceCodeCommandResult(long ptr) {
            return result(ptr, BLEWriteDeviceCodeCommandResult.class);
        }

        @Implementation
        protected BLEBeltHeartRateEventResult getBLEBeltHeartRateEventResult(long ptr) {
            return result(ptr, BLEBeltHeartRateEventResult.class);
        }

        @Implementation
        protected BLEInsoleRealGaitEventResult getBLEInsoleRealGaitEventResult(long ptr) {
            return result(ptr, BLEInsoleRealGaitEventResult.class);
        }

        @Implementation
        protected BLEInsoleRealStepEventResult getBLEInsoleRealStepEventResult(long ptr) {
            return result(ptr, BLEInsoleRealStepEventResult.class);
        }

        @Implementation
        protected BLEInsoleStepDetailEventResult getBLEInsoleStepDetailEventResult(long ptr) {
            return result(ptr, BLEInsoleStepDetailEventResult.class);
        }

        @Implementation
        protected BLEInsoleRealAccEventResult getBLEInsoleRealAccEventResult(long ptr) {
            return result(ptr, BLEInsoleRealAccEventResult.class);
        }

        @Implementation
        protected BLEInsoleWriteIdCommandResult getBLEInsoleWriteIdCommandResult(long ptr) {
            return result(ptr, BLEInsoleWriteIdCommandResult.class);
        }

        @Implementation
        protected BLEInsoleReadIdCommandResult getBLEInsoleReadIdCommandResult(long ptr) {
            return result(ptr, BLEInsoleReadIdCommandResult.class);
        }

        @Implementation
        protected BLEInsoleSyncTimeCommandResult getBLEInsoleSyncTimeCommandResult(long ptr) {
            return result(ptr, BLEInsoleSyncTimeCommandResult.class);
        }

        @Implementation
        protected BLEInsoleStopSendCommandResult getBLEInsoleStopSendCommandResult(long ptr) {
            return result(ptr, BLEInsoleStopSendCommandResult.class);
        }

        @Implementation
        protected BLEInsoleClearDataCommandResult getBLEInsoleClearDataCommandResult(long ptr) {
            return result(ptr, BLEInsoleClearDataCommandResult.class);
        }

        @Implementation
        protected BLEInsoleDisableAccCommandResult getBLEInsoleDisableAccCommandResult(long ptr) {
            return result(ptr, BLEInsoleDisableAccCommandResult.class);
        }

        @Implementation
        protected BLEInsoleClearAllCommandResult getBLEInsoleClearAllCommandResult(long ptr) {
            return result(ptr, BLEInsoleClearAllCommandResult.class);
        }

        @Implementation
        protected BleInsoleFirmwareUpgradeProtectCommandResult getBleInsoleFirmwareUpgradeProtectCommandResult(long ptr) {
            return result(ptr, BleInsoleFirmwareUpgradeProtectCommandResult.class);
        }

        @Implementation
        protected BLEInsoleCollectStartOrStopCommandResult getBLEInsoleCollectStartOrStopCommandResult(long ptr) {
            return result(ptr, BLEInsoleCollectStartOrStopCommandResult.class);
        }

        @Implementation
        protected BLEInsoleCollectStatusCommandResult getBLEInsoleCollectStatusCommandResult(long ptr) {
            return result(ptr, BLEInsoleCollectStatusCommandResult.class);
        }

        @Implementation
        protected BLEInsoleSensorStartOrStopCommandResult getBLEInsoleSensorStartOrStopCommandResult(long ptr) {
            return result(ptr, BLEInsoleSensorStartOrStopCommandResult.class);
        }

        @Implementation
        protected BLEInsoleStepDetailStartOrStopCommandResult getBLEInsoleStepDetailStartOrStopCommandResult(long ptr) {
            return result(ptr, BLEInsoleStepDetailStartOrStopCommandResult.class);
        }

        @Implementation
        protected BLEInsoleCollectDataEventResult getBLEInsoleCollectDataEventResult(long ptr) {
            return result(ptr, BLEInsoleCollectDataEventResult.class);
        }

        @Implementation
        protected BLEInsoleHistoryGaitCommandResult getBLEInsoleHistoryGaitCommandResult(long ptr) {
            return result(ptr, BLEInsoleHistoryGaitCommandResult.class);
        }

        @Implementation
        protected BLEInsoleHistoryStepCommandResult getBLEInsoleHistoryStepCommandResult(long ptr) {
            return result(ptr, BLEInsoleHistoryStepCommandResult.class);
        }

        @Implementation
        protected BLEInsoleStepSectionsCommandResult getBLEInsoleStepSectionsCommandResult(long ptr) {
            return result(ptr, BLEInsoleStepSectionsCommandResult.class);
        }

        @Implementation
        protected BLEInsoleRawGaitCommandResult getBLEInsoleRawGaitCommandResult(long ptr) {
            return result(ptr, BLEInsoleRawGaitCommandResult.class);
        }

        @Implementation
        protected BLEBeltRangeResult getBLEBeltRangeResult(long ptr) {
            return result(ptr, BLEBeltRangeResult.class);
        }

        @Implementation
        protected BLEBeltStepCommandResult getBLEBeltStepCommandResult(long ptr) {
            return result(ptr, BLEBeltStepCommandResult.class);
        }

        @Implementation
        protected BLEBeltNotifyStepCommandResult getBLEBeltNotifyStepCommandResult(long ptr) {
            return result(ptr, BLEBeltNotifyStepCommandResult.class);
        }

        @Implementation
        protected BLEBeltNotifyStepEventResult getBLEBeltNotifyStepEventResult(long ptr) {
            return result(ptr, BLEBeltNotifyStepEventResult.class);
        }

        @Implementation
        protected BLEBeltSectionStepCommandResult getBLEBeltSectionStepCommandResult(long ptr) {
            return result(ptr, BLEBeltSectionStepCommandResult.class);
        }

        @Implementation
        protected BLEBeltStorageStartCommandResult getBLEBeltStorageStartCommandResult(long ptr) {
            return result(ptr, BLEBeltStorageStartCommandResult.class);
        }

        @Implementation
        protected BLEBeltStorageStopCommandResult getBLEBeltStorageStopCommandResult(long ptr) {
            return result(ptr, BLEBeltStorageStopCommandResult.class);
        }

        @Implementation
        protected BLEBeltStorageQueryCommandResult getBLEBeltStorageQueryCommandResult(long ptr) {
            return result(ptr, BLEBeltStorageQueryCommandResult.class);
        }

        @Implementation
        protected BLEBeltStorageClearCommandResult getBLEBeltStorageClearCommandResult(long ptr) {
            return result(ptr, BLEBeltStorageClearCommandResult.class);
        }

        @Implementation
        protected BLEBeltRealSensorEventResult getBLEBeltRealSensorEventResult(long ptr) {
            return result(ptr, BLEBeltRealSensorEventResult.class);
        }

        @Implementation
        protected BLETrousersRealDataEventResult getBLETrousersRealDataEventResult(long ptr) {
            return result(ptr, BLETrousersRealDataEventResult.class);
        }

        @Implementation
        protected BLETrousersSedentaryEventResult getBLETrousersSedentaryEventResult(long ptr) {
            return result(ptr, BLETrousersSedentaryEventResult.class);
        }

        @Implementation
        protected BLETrousersSyncTimeCommandResult getBLETrousersSyncTimeCommandResult(long ptr) {
            return result(ptr, BLETrousersSyncTimeCommandResult.class);
        }

        @Implementation
        protected BLETrousersSectionStepCommandResult getBLETrousersSectionStepCommandResult(long ptr) {
            return result(ptr, BLETrousersSectionStepCommandResult.class);
        }

        @Implementation
        protected BLETrousersSectionBreathCommandResult getBLETrousersSectionBreathCommandResult(long ptr) {
            return result(ptr, BLETrousersSectionBreathCommandResult.class);
        }

        @Implementation
        protected BLETrousersStepCommandResult getBLETrousersStepCommandResult(long ptr) {
            return result(ptr, BLETrousersStepCommandResult.class);
        }

        @Implementation
        protected BLETrousersBreathCommandResult getBLETrousersBreathCommandResult(long ptr) {
            return result(ptr, BLETrousersBreathCommandResult.class);
        }

        @Implementation
        protected BLETrousersTripCommandResult getBLETrousersTripCommandResult(long ptr) {
            return result(ptr, BLETrousersTripCommandResult.class);
        }

        @Implementation
        protected BLETrousersADCollectCommandResult getBLETrousersADCollectCommandResult(long ptr) {
            return result(ptr, BLETrousersADCollectCommandResult.class);
        }

        @Implementation
        protected BLETrousersClearAllCommandResult getBLETrousersClearAllCommandResult(long ptr) {
            return result(ptr, BLETrousersClearAllCommandResult.class);
        }

        @Implementation
        protected BLETrousersQueryStatusCommandResult getBLETrousersQueryStatusCommandResult(long ptr) {
            return result(ptr, BLETrousersQueryStatusCommandResult.class);
        }

        @Implementation
        protected BLETrousersSedentaryCommandResult getBLETrousersSedentaryCommandResult(long ptr) {
            return result(ptr, BLETrousersSedentaryCommandResult.class);
        }

        @Implementation
        protected BLETrousersSedentaryConfigCommandResult getBLETrousersSedentaryConfigCommandResult(long ptr) {
            return result(ptr, BLETrousersSedentaryConfigCommandResult.class);
        }

        @Implementation
        protected BLETrousersFssAccEventResult getBLETrousersFssAccEventResult(long ptr) {
            return result(ptr, BLETrousersFssAccEventResult.class);
        }

        @Implementation
        protected BLEPregnancyADCollectCommandResult getBLEPregnancyADCollectCommandResult(long ptr) {
            return result(ptr, BLEPregnancyADCollectCommandResult.class);
        }

        @Implementation
        protected BLEPregnancyQueryStatusCommandResult getBLEPregnancyQueryStatusCommandResult(long ptr) {
            return result(ptr, BLEPregnancyQueryStatusCommandResult.class);
        }

        @Implementation
        protected BLEPregnancyFssAccEventResult getBLEPregnancyFssAccEventResult(long ptr) {
            return result(ptr, BLEPregnancyFssAccEventResult.class);
        }

        @Implementation
        protected BLECorsetRealDataEventResult getBLECorsetRealDataEventResult(long ptr) {
            return result(ptr, BLECorsetRealDataEventResult.class);
        }

        @Implementation
        protected BLECorsetSyncTimeCommandResult getBLECorsetSyncTimeCommandResult(long ptr) {
            return result(ptr, BLECorsetSyncTimeCommandResult.class);
        }

        @Implementation
        protected BLECorsetSectionStepCommandResult getBLECorsetSectionStepCommandResult(long ptr) {
            return result(ptr, BLECorsetSectionStepCommandResult.class);
        }

        @Implementation
        protected BLECorsetStepCommandResult getBLECorsetStepCommandResult(long ptr) {
            return result(ptr, BLECorsetStepCommandResult.class);
        }

        @Implementation
        protected BLECorsetClearAllCommandResult getBLECorsetClearAllCommandResult(long ptr) {
            return result(ptr, BLECorsetClearAllCommandResult.class);
        }

        @Implementation
        protected BLEHeartShirtRateEventResult getBLEHeartShirtRateEventResult(long ptr) {
            return result(ptr, BLEHeartShirtRateEventResult.class);
        }

        @Implementation
        protected BLEHeartShirtEcgEventResult getBLEHeartShirtEcgEventResult(long ptr) {
            return result(ptr, BLEHeartShirtEcgEventResult.class);
        }

        @Implementation
        protected BLEHeartShirtSectionRateCommandResult getBLEHeartShirtSectionRateCommandResult(long ptr) {
            return result(ptr, BLEHeartShirtSectionRateCommandResult.class);
        }

        @Implementation
        protected BLEHeartShirtSyncTimeCommandResult getBLEHeartShirtSyncTimeCommandResult(long ptr) {
            return result(ptr, BLEHeartShirtSyncTimeCommandResult.class);
        }

        @Implementation
        protected BLEBreathShirtFssAccEventResult getBLEBreathShirtFssAccEventResult(long ptr) {
            return result(ptr, BLEBreathShirtFssAccEventResult.class);
        }

        @Implementation
        protected BLEHeartShirtPlusRateEventResult getBLEHeartShirtPlusRateEventResult(long ptr) {
            return result(ptr, BLEHeartShirtPlusRateEventResult.class);
        }

        @Implementation
        protected BLEHeartShirtPlusSyncTimeCommandResult getBLEHeartShirtPlusSyncTimeCommandResult(long ptr) {
            return result(ptr, BLEHeartShirtPlusSyncTimeCommandResult.class);
        }

        @Implementation
        protected BLEHeartShirtPlusTimeTagCommandResult getBLEHeartShirtPlusTimeTagCommandResult(long ptr) {
            return result(ptr, BLEHeartShirtPlusTimeTagCommandResult.class);
        }

        @Implementation
        protected BLEHeartShirtPlusLocationCommandResult getBLEHeartShirtPlusLocationCommandResult(long ptr) {
            return result(ptr, BLEHeartShirtPlusLocationCommandResult.class);
        }

        @Implementation
        protected BLEHeartShirtPlusReteAlertCommandResult getBLEHeartShirtPlusReteAlertCommandResult(long ptr) {
            return result(ptr, BLEHeartShirtPlusReteAlertCommandResult.class);
        }

        @Implementation
        protected BLEUmapBaseNetworkStatusEventResult getBLEUmapBaseNetworkStatusEventResult(long ptr) {
            return result(ptr, BLEUmapBaseNetworkStatusEventResult.class);
        }

        @Implementation
        protected BLEUmapBaseSetupWifiCommandResult getBLEUmapBaseSetupWifiCommandResult(long ptr) {
            return result(ptr, BLEUmapBaseSetupWifiCommandResult.class);
        }
    }
}
