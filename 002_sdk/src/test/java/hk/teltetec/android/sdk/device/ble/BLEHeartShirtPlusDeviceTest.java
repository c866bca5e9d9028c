/*
 * Tests BLEHeartShirtPlusDevice on one HeartShirtStandIn connected in setUp. It covers the ECG
 * event and the heart-rate event with its fast and slow alert flags after bounds are set. It also
 * covers the clock sync done at connect, storage logs, time tags, location and the upgrade path.
 * setUp calls idle() after connecting, before any test looks at the shirt's state.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtPlusLocationCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtPlusSetupRateAlertCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtPlusTimeTagCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusLocationCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusReteAlertCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusTimeTagCommandResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLEHeartShirtPlusDeviceTest {
    private final Calls calls = new Calls();
    private final BLEHeartShirtPlusDevice device = new BLEHeartShirtPlusDevice();
    private HeartShirtStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new HeartShirtStandIn("C0:00:00:00:15:01", "HRM01", DeviceType.HeartShirtPlus, 1);
        BehindAuth.connect(device, standIn, calls);
        standIn.idle();
    }

    @Test
    public void ecgAndRateWithTheAlertBoundsSet() throws Exception {
        device.on(BLEHeartShirtPlusDevice.EVENT_SHIRT_ECG, calls.event("ecg"));
        assertEquals(HeartShirtStandIn.ECG_SAMPLES, ((BLEHeartShirtEcgEventResult) calls.take("ecg")).getEcgAdDatas().length);

        // Bounds come from the rate the shirt produces now, max hr − 3 and min hr − 6, so the next
        // reading lies above the max and must raise the too-fast alert only.
        int hr = HeartShirtStandIn.rate(standIn.getClock());
        device.command(BLEHeartShirtPlusDevice.CMD_SHIRT_SETUP_RATE_ALERT, new BLEHeartShirtPlusSetupRateAlertCommandParams((short) (hr - 3), (short) (hr - 6)), calls);
        assertTrue(((BLEHeartShirtPlusReteAlertCommandResult) calls.take("ok")).isSuccess());
        // The first argument is the upper bound, as getMaxRate shows.
        assertEquals(hr - 3, standIn.getMaxRate());
        standIn.idle();
        device.on(BLEHeartShirtPlusDevice.EVENT_SHIRT_HR_AND_ALERT, calls.event("hr"));
        BLEHeartShirtPlusRateEventResult rate = (BLEHeartShirtPlusRateEventResult) calls.take("hr");
        assertTrue(rate.getHr() > hr - 3);
        assertTrue(rate.isRateTooFastAlert());
        assertFalse(rate.isRateToolSlowAlert());
        assertFalse(rate.isUnsyncTimeTips());
        // The year matches the current one because the clock was synced on connect.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), rate.getYear());
    }

    @Test
    public void syncTimeOnConnectThenSyncTimeTagAndLocation() throws Exception {
        // No sync command was sent, yet the clock is within 3 s of now, so connecting itself syncs
        // it.
        assertTrue(standIn.isSynced());
        assertTrue(Math.abs(standIn.getClock() - new Date().getTime()) < 3000);

        Calendar c = Calendar.getInstance();
        c.clear();
        // 08:00 on 1 March 2024, with seconds and milliseconds cleared by clear().
        c.set(2024, Calendar.MARCH, 1, 8, 0);
        long t = c.getTimeInMillis();
        standIn.wear(t, 30);
        // Syncing to one hour after t; the last storage log is dated t − 8 h, which is midnight of
        // the same day.
        device.command(BLEHeartShirtPlusDevice.CMD_SHIRT_SYNC_TIME, new BLEHeartShirtSyncTimeCommandParams(t + 3600000), calls);
        List<BLEHeartShirtPlusSyncTimeCommandResult.BLEHeartShirtPlusStorageLog> logs = ((BLEHeartShirtPlusSyncTimeCommandResult) calls.take("ok")).getDatas();
        assertEquals(t - 8 * 3600000, logs.get(logs.size() - 1).getDate().getTime());

        // The tag time t + 3605000 is 5 s after the synced time; the shirt must record exactly
        // that time mapped to 2.
        device.command(BLEHeartShirtPlusDevice.CMD_SHIRT_TIME_TAG, new BLEHeartShirtPlusTimeTagCommandParams(t + 3605000, (short) 2), calls);
        assertTrue(((BLEHeartShirtPlusTimeTagCommandResult) calls.take("ok")).isSuccess());
        assertEquals(Collections.singletonMap(t + 3605000, 2), standIn.getTimeTags());

        // Location 1 must end up stored on the shirt.
        device.command(BLEHeartShirtPlusDevice.CMD_SHIRT_LOCATION, new BLEHeartShirtPlusLocationCommandParams((short) 1), calls);
        assertTrue(((BLEHeartShirtPlusLocationCommandResult) calls.take("ok")).isSuccess());
        assertEquals(1, standIn.getLocation());
    }

    @Test
    public void upgradeGoesTheDfuWay() throws Exception {
        UpgradeToDfu.check(device, standIn, calls);
    }
}
