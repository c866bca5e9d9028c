/*
 * Checks that BLEBeltProtocol builds belt command frames and parses belt reply and event frames.
 * It uses fixed byte arrays and little-endian buffers holding known values. The byte positions and
 * byte order asserted here are the frame layouts the protocol has to keep.
 */
package hk.teltetec.android.sdk.device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStartCommandResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Test;

public class BLEBeltProtocolTest {

    /**
     * Returns a zero-filled little-endian buffer of the given size, matching the byte order of
     * multi-byte fields in belt frames.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void buildsCommands() {
        // The year is sent as one byte, so 2024 becomes 24. The other short arguments follow as
        // one byte each, in call order.
        assertArrayEquals(new byte[]{2, 1, 24, 3, 5, 6, 7, 8, 3, 9}, BLEBeltProtocol.buildStepCommand(
                (short) 2024, (short) 3, (short) 5, (short) 6, (short) 7, (short) 8, (short) 3, (short) 9));
        // After the date come 1 and 4, and a zero byte closes the eight-byte frame.
        assertArrayEquals(new byte[]{2, 0x42, 24, 3, 5, 1, 4, 0}, BLEBeltProtocol.buildSectionStepCommand(
                (short) 2024, (short) 3, (short) 5, (short) 1, (short) 4));
        // The final argument, 1, is placed third, ahead of the date and time bytes.
        assertArrayEquals(new byte[]{2, 3, 1, 24, 3, 5, 6, 7, 8}, BLEBeltProtocol.buildNotifyStepCommand(
                (short) 2024, (short) 3, (short) 5, (short) 6, (short) 7, (short) 8, (short) 1));
        // The duration 300 is written little-endian as 0x2C, 0x01, since 300 = 0x012C.
        assertArrayEquals(new byte[]{5, 1, 24, 1, 2, 3, 4, 5, 0x2C, 0x01}, BLEBeltProtocol.buildStorageStartCommand(
                (short) 2024, (short) 1, (short) 2, (short) 3, (short) 4, (short) 5, (short) 300));
        assertArrayEquals(new byte[]{5, (byte) 0xff}, BLEBeltProtocol.buildStorageStopCommand());
        assertArrayEquals(new byte[]{5, 0}, BLEBeltProtocol.buildStorageQueryCommand());
        assertArrayEquals(new byte[]{5, 0x46}, BLEBeltProtocol.buildStorageClearCommand());
        assertArrayEquals(new byte[]{4}, BLEBeltProtocol.buildIntoBootloaderCommand());
    }

    @Test
    public void parsesRepliesAndEvents() {
        // The frame is 21 bytes: a four-byte head with day 5 in its last byte, four little-endian
        // ints (walk steps 1234 first, run seconds 30 last) and a trailing byte. It yields one
        // step.
        byte[] steps = le(21).put(new byte[]{2, 1, 3, 5}).putInt(1234).putInt(600).putInt(56).putInt(30).put((byte) 0).array();
        List<BLEBeltStepCommandResult.BeltStep> s = BLEBeltProtocol.buildStepResult(steps).getSteps();
        assertEquals(1, s.size());
        assertEquals(5, s.get(0).getDay());
        assertEquals(1234, s.get(0).getWalkSteps());
        assertEquals(30, s.get(0).getRunSeconds());

        // The 20-byte frame holds shorts 11 and 12 at bytes 2 and 4 and 0x1005 at byte 18, and
        // yields four entries. The first has section 5 with walk and run steps 11 and 12; the
        // fourth has section 2.
        byte[] section = le(20).putShort((short) 0x4202).putShort((short) 11).putShort((short) 12).position(18)
                .putShort((short) 0x1005).array();
        List<BLEBeltSectionStepCommandResult.BeltStep> sections = BLEBeltProtocol.buildSectionStepResult(section).getSteps();
        assertEquals(4, sections.size());
        assertEquals(5, sections.get(0).getSection());
        assertEquals(11, sections.get(0).getWalkSteps());
        assertEquals(12, sections.get(0).getRunSteps());
        assertEquals(2, sections.get(3).getSection());

        // Status 1 sits in byte 2 and the year byte 24 reads as 2024. Duration 300 and total 1000
        // follow as little-endian shorts at bytes 9 and 11.
        byte[] start = le(14).put(new byte[]{5, 1, 1, 24, 1, 2, 3, 4, 5}).putShort((short) 300).putShort((short) 1000)
                .put((byte) 0).array();
        BLEBeltStorageStartCommandResult started = BLEBeltProtocol.buildStorageStartResult(start);
        assertEquals(1, started.getStatus());
        assertEquals(2024, started.getYear());
        assertEquals(300, started.getDurationMinute());
        assertEquals(1000, started.getTotalMinute());
        assertTrue(BLEBeltProtocol.buildStorageStopResult(new byte[]{5, (byte) 0xff, 1, 0}).isSuccess());

        // Walk steps, walk seconds, run steps and run seconds follow the date as 3-byte
        // little-endian values, so 0x10, 0x27, 0 gives 10000.
        byte[] notify = {2, 3, 24, 3, 5, 6, 7, 8, 0x10, 0x27, 0, 60, 0, 0, 5, 0, 0, 2, 0, 0};
        BLEBeltNotifyStepEventResult n = BLEBeltProtocol.buildNotifyStepEventResult(notify);
        assertEquals(2024, n.getYear());
        assertEquals(8, n.getSecond());
        assertEquals(10000, n.getWalkSteps());
        assertEquals(60, n.getWalkSeconds());
        assertEquals(5, n.getRunSteps());
        assertEquals(2, n.getRunSeconds());

        assertEquals(72, BLEBeltProtocol.buildHeartRateResult(new byte[]{6, 72}).getHeart());
        // A reading of 0xff means no heart rate, not 255.
        assertFalse(BLEBeltProtocol.buildHeartRateResult(new byte[]{6, (byte) 0xff}).isEnable());
        // A raw 0xffff is read unsigned, giving 65535 rather than -1. A one-byte frame is reported
        // as not enabled.
        byte[] ecg = le(20).putShort((short) 0xffff).array();
        assertEquals(65535, BLEBeltProtocol.buildECGEventResult(ecg).getHearts()[0], 0);
        assertFalse(BLEBeltProtocol.buildECGEventResult(new byte[]{4}).isEnable());

        // resistance = range * v / (65535 - v); acceleration = raw * range / 32768
        byte[] sensor = le(2).putShort((short) 16384).array();
        byte[] acc = le(2).putShort((short) -16384).array();
        BLEBeltRealSensorEventResult r = BLEBeltProtocol.buildRealSensorResult(sensor, acc, acc, acc, 10000, 4);
        // With range 10000 and raw 16384, the resistance is 10000 * 16384 / 49151, about 3333.4.
        // The acceleration -16384 with range 4 gives -16384 * 4 / 32768 = -2.
        assertEquals(10000 * 16384 / 49151.0, r.getSensorData()[0], 1e-9);
        assertEquals(-2, r.getAccXData()[0], 1e-9);
    }
}
