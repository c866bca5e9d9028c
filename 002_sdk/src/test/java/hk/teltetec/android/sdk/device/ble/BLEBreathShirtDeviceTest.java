/*
 * Checks BLEBreathShirtDevice against a BreathShirtStandIn. Realtime sensor frames arrive as soon
 * as the listener is set, and device-data events arrive only between start and stop. A firmware
 * upgrade reaches DFU through UpgradeToDfu.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import hk.teltetec.android.sdk.device.params.ble.shirt.BLEShirtStartCommandParams;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEBreathShirtFssAccEventResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEBreathShirtDeviceTest {
    private static final String SENSOR = BLEBreathShirtDevice.EVENT_SHIRT_REAL_SENSOR;
    private static final String DATA = BLEDevice.EVENT_DEVICE_DATA;
    private final Calls calls = new Calls();
    private final BLEBreathShirtDevice device = new BLEBreathShirtDevice();
    private BreathShirtStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new BreathShirtStandIn("C0:00:00:00:0E:01", "BREATH01");
        BehindAuth.connect(device, standIn, calls);
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    @Test
    public void sensorFramesAndDeviceDataWhileStarted() throws Exception {
        device.on(SENSOR, calls.event(SENSOR));
        device.on(DATA, calls.event(DATA));
        BLEBreathShirtFssAccEventResult r = (BLEBreathShirtFssAccEventResult) calls.take(SENSOR);
        assertEquals(BreathShirtStandIn.SAMPLES, r.getFssAAdData().length);
        for (int i = 0; i < BreathShirtStandIn.SAMPLES; i++) {
            // For each sample, the A and B raw values sum to 60000, the Y raw acceleration is the
            // negative of X, and the scaled Z is 1000.0.
            assertEquals(60000, r.getFssAAdData()[i] + r.getFssBAdData()[i]);
            assertEquals(-r.getAccXAdData()[i], r.getAccYAdData()[i]);
            assertEquals(1000.0, r.getAccZData()[i], 0);
        }
        // No device-data event is produced before start.
        assertFalse(calls.has(DATA));
        device.start(new BLEShirtStartCommandParams(), calls);
        calls.take("ok");
        calls.take(DATA);
        device.stop(calls);
        calls.take("ok");
        // Thread.sleep waits in real time: frames already in flight at stop are drained, and after
        // a further wait no more may follow.
        Thread.sleep(300);
        while (calls.has(DATA)) {
            calls.take(DATA);
        }
        Thread.sleep(500);
        assertFalse(calls.has(DATA));
    }

    @Test
    public void upgradeReachesDfu() throws Exception {
        UpgradeToDfu.check(device, standIn, calls);
    }
}
