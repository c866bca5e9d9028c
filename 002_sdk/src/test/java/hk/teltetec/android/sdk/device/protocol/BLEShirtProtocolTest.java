/*
 * Checks BLEShirtProtocol's ECG frame parsing, its decoding of the sensor range, and its turning
 * of raw sensor pairs into resistance values for two channels.
 */
package hk.teltetec.android.sdk.device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtECGEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtRealSensorEventResult;

import org.junit.Test;

public class BLEShirtProtocolTest {

    @Test
    public void parsesEcgRangeAndSensorFrames() {
        // A 20-byte frame holds ten little-endian unsigned readings. Only the first and last are
        // set here; the rest stay zero.
        byte[] ecg = new byte[20];
        ecg[0] = 0x10;
        ecg[1] = 0x27;          // 10000
        ecg[18] = (byte) 0xFF;
        ecg[19] = (byte) 0xFF;  // 65535, unsigned
        BLEShirtECGEventResult e = BLEShirtProtocol.buildECGEventResult(ecg);
        assertTrue(e.isEnable());
        assertEquals(10000, e.getHearts()[0], 0);
        assertEquals(65535, e.getHearts()[9], 0);
        assertFalse(BLEShirtProtocol.buildECGEventResult(new byte[]{0x04}).isEnable());

        // The range is little-endian, so 0x10, 0x27 gives 10000.
        int range = BLEShirtProtocol.buildFssRange(new byte[]{0x10, 0x27});
        assertEquals(10000, range);

        // pairs fss1, fss2: 16384 and 32767 (0x7FFF)
        BLEShirtRealSensorEventResult s = BLEShirtProtocol.buildRealSensorEventResult(range,
                new byte[]{0x00, 0x40, (byte) 0xFF, 0x7F, 0x00, 0x00, 0x00, 0x40});
        assertEquals(range, s.getRange());
        // Each raw v becomes range * v / (65535 - v). So 16384 gives 10000 * 16384 / 49151, 32767
        // gives 10000 * 32767 / 32768, and 0 stays 0.
        assertArrayEquals(new double[]{10000 * 16384 / 49151.0, 0}, s.getFss1(), 1e-9);
        assertArrayEquals(new double[]{10000 * 32767 / 32768.0, 10000 * 16384 / 49151.0}, s.getFss2(), 1e-9);
    }
}
