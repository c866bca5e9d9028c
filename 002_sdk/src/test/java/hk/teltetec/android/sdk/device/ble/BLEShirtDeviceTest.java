/*
 * Tests BLEShirtDevice on a ShirtStandIn. It covers paired pressure readings tied to the range
 * read from the shirt, ECG and belt heart-rate events with contact on and off, and the upgrade
 * path. tearDown disconnects with a fresh Calls so disconnect callbacks stay out of the test's own
 * recorder.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtECGEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtRealSensorEventResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEShirtDeviceTest {
    private final Calls calls = new Calls();
    private final BLEShirtDevice device = new BLEShirtDevice();
    private ShirtStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new ShirtStandIn("C0:00:00:00:03:01", "SMAN01");
        BehindAuth.connect(device, standIn, calls);
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    @Test
    public void rangeReadAndRealSensor() throws Exception {
        device.on(BLEShirtDevice.EVENT_SHIRT_REAL_SENSOR, calls.event(BLEShirtDevice.EVENT_SHIRT_REAL_SENSOR));
        int range = standIn.getRange();
        // The second argument is a JSON fragment the event must carry, here the range just read
        // from the shirt.
        BLEShirtRealSensorEventResult r = (BLEShirtRealSensorEventResult) calls.take(BLEShirtDevice.EVENT_SHIRT_REAL_SENSOR, "\"range\":" + range);
        assertEquals(5, r.getFss1().length);
        for (int i = 0; i < 5; i++) {
            // Each fss1 value maps through 65535·f/(range+f) to a v in 32768 ± 8000, and each fss2
            // value must map to 65536 − v, so the two channels mirror each other.
            double v = 65535 * r.getFss1()[i] / (range + r.getFss1()[i]);
            assertEquals(65536 - v, 65535 * r.getFss2()[i] / (range + r.getFss2()[i]), 1e-6);
            assertTrue(v >= 24768 && v <= 40768);
        }
    }

    @Test
    public void ecgAndHeartRate() throws Exception {
        device.on(BLEShirtDevice.EVENT_SHIRT_ECG, calls.event(BLEShirtDevice.EVENT_SHIRT_ECG));
        device.on(BLEShirtDevice.EVENT_BELT_HEART_RATE, calls.event(BLEShirtDevice.EVENT_BELT_HEART_RATE));
        // With contact on, the ECG event carries ten samples in 2048–3048; the heart rate starts
        // at 72 and follows setHeart to 90.
        BLEShirtECGEventResult ecg = (BLEShirtECGEventResult) calls.take(BLEShirtDevice.EVENT_SHIRT_ECG, "\"enable\":true");
        assertEquals(10, ecg.getHearts().length);
        for (double h : ecg.getHearts()) {
            assertTrue(h >= 2048 && h <= 3048);
        }
        calls.take(BLEShirtDevice.EVENT_BELT_HEART_RATE, "\"heart\":72");
        standIn.setHeart(90);
        calls.take(BLEShirtDevice.EVENT_BELT_HEART_RATE, "\"heart\":90");
        // Removing contact turns both events to enable false and the ECG samples to all zeros.
        standIn.setContact(false);
        ecg = (BLEShirtECGEventResult) calls.take(BLEShirtDevice.EVENT_SHIRT_ECG, "\"enable\":false");
        assertArrayEquals(new double[10], ecg.getHearts(), 0);
        calls.take(BLEShirtDevice.EVENT_BELT_HEART_RATE, "\"enable\":false");
    }

    @Test
    public void upgradeReachesDfu() throws Exception {
        UpgradeToDfu.check(device, standIn, calls);
    }
}
