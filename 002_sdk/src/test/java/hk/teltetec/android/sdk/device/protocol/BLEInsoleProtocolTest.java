/*
 * Checks that BLEInsoleProtocol builds insole command frames and parses insole replies and events,
 * tracing known numbers through each frame layout. Unlike the belt and shirt protocol tests, it
 * runs under Robolectric.
 */
package hk.teltetec.android.sdk.device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealGaitEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepSectionsCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleSyncTimeCommandResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEInsoleProtocolTest {

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void buildsCommands() {
        // After the two-byte head 0xaa, 0xbb, the year is sent as one byte, so 2024 becomes 24.
        assertArrayEquals(new byte[]{(byte) 0xaa, (byte) 0xbb, 24, 3, 5, 6, 7, 8},
                BLEInsoleProtocol.buildSyncTimeCommand(2024, 3, 5, 6, 7, 8));
        // The id follows the reversed head 0xbb, 0xaa as eight little-endian bytes, lowest byte 8
        // first.
        byte[] writeId = BLEInsoleProtocol.buildWriteIdCommand(0x0102030405060708L);
        assertArrayEquals(new byte[]{(byte) 0xbb, (byte) 0xaa, 8, 7, 6, 5, 4, 3, 2, 1}, writeId);
        // the id reply has the layout of the write command
        assertEquals(0x0102030405060708L, BLEInsoleProtocol.buildReadIdResult(writeId).getId());
        // The value 0x1234 is written little-endian.
        assertArrayEquals(new byte[]{(byte) 0xaa, (byte) 0xfd, 0x34, 0x12}, BLEInsoleProtocol.buildEnableAccCommand(0x1234));
        assertArrayEquals(new byte[]{(byte) 0xcc, 1, 50}, BLEInsoleProtocol.buildCollectStartCommand(50));
        assertArrayEquals(new byte[]{6, 2, 24, 3, 5}, BLEInsoleProtocol.buildHistoryStepCommand(2024, 3, 5));
        // The count 300 is sent as its low byte only: 300 - 256 = 44.
        assertArrayEquals(new byte[]{6, 7, 24, 3, 5, 1, 44},
                BLEInsoleProtocol.buildRawGaitCommand(2024, 3, 5, (short) 1, (short) 300));
    }

    @Test
    public void parsesRepliesAndEvents() {
        // Byte 2 holds the log count, 2. Each log is three bytes of year, month and day, so the
        // second log is 23, 12, 31 and the trailing zeros are not read as a third.
        BLEInsoleSyncTimeCommandResult sync = BLEInsoleProtocol.buildSyncTimeResult(
                new byte[]{(byte) 0xaa, (byte) 0xbb, 2, 24, 3, 5, 23, 12, 31, 0, 0, 0});
        assertEquals(2, sync.getLogs().size());
        assertEquals(2024, sync.getLogs().get(0).getYear());
        assertEquals(31, sync.getLogs().get(1).getDay());

        // From byte 2 come a flags byte 0xA5, five little-endian shorts and a three-byte date.
        // 0xA5 gives touches A and C set, B and D clear, and impact 5. The third short gives heel
        // 300 and the fourth, read signed, gives varus -5.
        byte[] gait = le(16).position(2).put((byte) 0xA5).putShort((short) 100).putShort((short) 200)
                .putShort((short) 300).putShort((short) -5).putShort((short) 7).put(new byte[]{24, 3, 5}).array();
        BLEInsoleRealGaitEventResult g = BLEInsoleProtocol.buildGaitEventResult(gait);
        assertTrue(g.getTouchA() && !g.getTouchB() && g.getTouchC() && !g.getTouchD());
        assertEquals(5, g.getImpact());
        assertEquals(300, g.getHeel());
        assertEquals(-5, g.getVarus());
        assertEquals(2024, g.getYear());

        // Bytes 5 to 7 pack gait 3, run flag 1, impact 2 and step duration 37 as bit fields. Then
        // come 3-byte little-endian counts: 0x10, 0x27, 0 gives walk steps 10000, and the last
        // count gives run duration 2.
        byte[] step = {0x06, 1, 24, 3, 5, 0x3A, 0x50, 0x02, 0x10, 0x27, 0, 60, 0, 0, 5, 0, 0, 2, 0, 0};
        BLEInsoleRealStepEventResult s = BLEInsoleProtocol.buildStepEventResult(step);
        assertEquals(3, s.getGait());
        assertEquals(1, s.getIsRun());
        assertEquals(2, s.getImpact());
        assertEquals(37, s.getStepDur());
        assertEquals(10000, s.getWalkStep());
        assertEquals(2, s.getRunDuration());

        // x = 0x3FF (-1), y = 1, z = 2 in 10-bit fields 11 bits apart, 31.25 mg a step
        byte[] collect = le(5).put((byte) 0x13).putInt(0x3FF | 1 << 11 | 2 << 22).array();
        BLEInsoleCollectDataEventResult.CollectData c = BLEInsoleProtocol.buildCollectEventResult(collect).getDatas().get(0);
        assertEquals(3, c.getGait());
        assertEquals(-31.25, c.getAccX(), 0);
        assertEquals(31.25, c.getAccY(), 0);
        assertEquals(62.5, c.getAccZ(), 0);

        // Byte 4 gives the length 10, and the two shorts from byte 8 give one section with walk
        // steps 100.
        byte[] sections = le(20).put(new byte[]{6, 4, 3, 5, 10, 0, 0, 1}).putShort((short) 100).putShort((short) 20).array();
        BLEInsoleStepSectionsCommandResult sec = BLEInsoleProtocol.buidSectionStepResult(sections);
        assertEquals(10, sec.getLength());
        assertEquals(1, sec.getSections().size());
        assertEquals(100, sec.getSections().get(0).getWalkStep());

        // A zero status after the 0xcc head counts as success. The clear reply 0xaa, 0xff, 0, 0
        // does not.
        assertTrue(BLEInsoleProtocol.buildCollectStartOrStopResult(new byte[]{(byte) 0xcc, 0}).isSuccess());
        assertFalse(BLEInsoleProtocol.buildClearAllResult(new byte[]{(byte) 0xaa, (byte) 0xff, 0, 0}).isSuccess());
    }
}
