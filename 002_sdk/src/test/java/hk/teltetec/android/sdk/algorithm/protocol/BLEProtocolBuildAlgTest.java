/*
 * Drives BLEProtocolParseAlg and the command-params builders in both directions. Each params
 * object is serialized with toBytes and compared against ShadowProtocolLib.frame. A reply frame
 * then goes to the matching channel parser, whose key and ptr are resolved into a typed result
 * through the parser's getters. A second test feeds frames that belong to another channel family
 * or are cut short, which give key 0 or ptr 0. It also shows that a ptr resolves only on the
 * parser instance that produced it.
 */
package hk.teltetec.android.sdk.algorithm.protocol;

import static hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolParseAlg.BLEDataParseResult;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.params.ble.BLEWriteDeviceIdCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltStorageStartCommandParams;
import hk.teltetec.android.sdk.device.params.ble.trousers.BLETrousersSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStartCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSyncTimeCommandResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEProtocolBuildAlgTest {

    /**
     * JUnit builds a fresh test instance per method, so each test gets its own parser and its own
     * ptr values.
     */
    private final BLEProtocolParseAlg alg = new BLEProtocolParseAlg();

    @Test
    public void commandsFrameTheirArgumentsAndRepliesParseBack() {
        // write device id: key 3, reply on the permission channel
        byte[] id = new BLEWriteDeviceIdCommandParams("ID-42").toBytes();
        assertArrayEquals(frame(CommandKey.WriteDeviceId, "ID-42"), id);
        // The reply echoes the key byte of the built frame, followed by a success flag and the
        // code 7 that the result getter returns.
        BLEDataParseResult r = alg.PermissionChannelParse(frame(id[0], true, (short) 7));
        assertEquals(3, r.key);
        assertTrue(alg.getBLEWriteDeviceIdCommandResult(r.ptr).isSuccess());
        assertEquals(7, alg.getBLEWriteDeviceIdCommandResult(r.ptr).getCode());

        // trousers sync time: key 37 (0x25), reply on the trousers history channel
        Calendar c = Calendar.getInstance();
        // Milliseconds keep their current value here; the sync frame carries only whole fields
        // down to seconds, so they do not affect it.
        c.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        byte[] sync = new BLETrousersSyncTimeCommandParams(c.getTime()).toBytes();
        // The expected frame starts with the current time-zone short, then year, 1-based month
        // (Calendar.MARCH becomes 3), day, hour, minute and second.
        assertArrayEquals(frame(CommandKey.TrousersSyncTime, (short) CommonUtils.getCurrentTimeZone(),
                (short) 2024, (short) 3, (short) 5, (short) 6, (short) 7, (short) 8), sync);
        // The reply holds a count of 2 followed by two year, month, day triples, which the result
        // exposes as two entries.
        r = alg.TrousersHistoryChannelParse(frame(sync[0], (short) 2, (short) 2024, (short) 3, (short) 4,
                (short) 2024, (short) 3, (short) 5));
        assertEquals(0x25, r.key);
        BLETrousersSyncTimeCommandResult t = alg.getBLETrousersSyncTimeCommandResult(r.ptr);
        assertEquals(2, t.getDatas().size());
        assertEquals(5, t.getDatas().get(1).getDay());

        // belt storage start: key 30, seven shorts ending in the duration; reply on the storage channel
        byte[] start = new BLEBeltStorageStartCommandParams((short) 90).toBytes();
        assertEquals(CommandKey.BeltStorageStart, start[0]);
        // The length byte 14 counts the payload: seven shorts of two bytes each.
        assertEquals(14, start[1]);
        // ByteBuffer reads big-endian by default, and the payload starts after the two header
        // bytes, so offset 14 holds the last of the seven shorts, the duration 90.
        assertEquals(90, ByteBuffer.wrap(start).getShort(14));
        // The reply carries the start fields 2024-3-5 6:07:08 and the duration 90, which the
        // result getters return.
        r = alg.BeltStorageChannelParse(frame(start[0], (short) 1, (short) 2024, (short) 3, (short) 5,
                (short) 6, (short) 7, (short) 8, (short) 90, (short) 120, (short) 0));
        assertEquals(30, r.key);
        BLEBeltStorageStartCommandResult s = alg.getBLEBeltStorageStartCommandResult(r.ptr);
        assertEquals(90, s.getDurationMinute());
        // The parsed start date has whole-second precision, so the calendar's leftover
        // milliseconds are cleared before the comparison.
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTime(), s.getStartDate());

        // belt sensor: raw little-endian samples, scaled by the ranges
        r = alg.BeltSeneorChannelParse(new byte[]{0, 0x40, (byte) 0xFF, 0x7F}, new byte[]{0, 0x40},
                new byte[4], new byte[4], 10000, 4);
        // The sensor channel parser reports key 33 when it accepts the buffers.
        assertEquals(33, r.key);
        BLEBeltRealSensorEventResult e = alg.getBLEBeltRealSensorEventResult(r.ptr);
        // Read little-endian, the sample bytes 00 40 give 0x4000 = 16384 and FF 7F give 0x7FFF =
        // 32767; the expected values pin how each one is scaled by the range 10000.
        assertArrayEquals(new double[]{10000 * 16384 / 49151.0, 10000 * 32767 / 32768.0}, e.getSensorData(), 1e-9);
        // The two-byte X buffer holds one sample, 0x4000 = 16384, which with acc range 4 becomes
        // 16384 × 4 / 32768 = 2.0; the second slot has no bytes and stays 0.
        assertArrayEquals(new double[]{2.0, 0}, e.getAccXData(), 1e-9);
    }

    @Test
    public void otherFamilyOrBrokenFrameGivesKeyZero() {
        byte[] reply = frame(CommandKey.WriteDeviceId, true, (short) 0);
        // The belt storage parser rejects a valid permission-channel reply with key 0.
        assertEquals(0, alg.BeltStorageChannelParse(reply).key);
        assertEquals(0, alg.PermissionChannelParse(frame(CommandKey.TrousersSyncTime, (short) 0)).key);
        // Truncating the frame to 4 bytes drops part of its payload, and the parser answers key 0.
        assertEquals(0, alg.PermissionChannelParse(Arrays.copyOf(reply, 4)).key);
        // A reply without the code short stores no result, so ptr is 0.
        assertEquals(0, alg.PermissionChannelParse(frame(CommandKey.WriteDeviceId, true)).ptr);
        // A 3-byte sensor buffer with null acceleration buffers and zero ranges yields key 0.
        assertEquals(0, alg.BeltSeneorChannelParse(new byte[3], null, null, null, 0, 0).key);

        // results stay with the parser that made them
        BLEDataParseResult r = alg.PermissionChannelParse(reply);
        assertEquals(3, r.key);
        // A new parser cannot resolve a ptr handed out by another instance and returns null.
        assertNull(new BLEProtocolParseAlg().getBLEWriteDeviceIdCommandResult(r.ptr));
    }
}
