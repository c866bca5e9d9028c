/*
 * Tests BLEHeartShirtDevice against a HeartShirtStandIn. It covers live heart-rate and ECG events,
 * time sync with its storage log, hourly heart-rate history, a start sequence that differs by
 * major number, and the upgrade path. Times are built on a cleared Calendar so every expected
 * millisecond value is exact. Each test connects through the connect helper and reads callbacks
 * back from Calls by key.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSectionRateCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSectionRateCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSyncTimeCommandResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLEHeartShirtDeviceTest {
    private static final long MINUTE = HeartShirtStandIn.MINUTE;
    private final Calls calls = new Calls();
    private final BLEHeartShirtDevice device = new BLEHeartShirtDevice();
    private HeartShirtStandIn standIn;

    /**
     * Builds address and name from major, e.g. major 2 gives "C0:00:00:00:0D:02" and "HEART02"; it
     * replaces standIn, so later checks on standIn refer to the device connected last.
     */
    private void connect(BLEDevice d, DeviceType type, int major) throws Exception {
        standIn = new HeartShirtStandIn("C0:00:00:00:0D:0" + major, "HEART0" + major, type, major);
        BehindAuth.connect(d, standIn, calls);
    }

    @Test
    public void heartAndEcgEvents() throws Exception {
        connect(device, DeviceType.HeartShirt, 2);
        device.on(BLEHeartShirtDevice.EVENT_SHIRT_HEART, calls.event("heart"));
        device.on(BLEHeartShirtDevice.EVENT_SHIRT_ECG, calls.event("ecg"));
        int hr = ((BLEHeartShirtRateEventResult) calls.take("heart")).getHr();
        assertTrue(hr >= 60 && hr <= 84);
        int peak = 0;
        // Thirty ECG packets must each hold ECG_SAMPLES values in 2048–3048, and the largest
        // sample across them must pass 2900.
        for (int i = 0; i < 30; i++) {
            int[] ecg = ((BLEHeartShirtEcgEventResult) calls.take("ecg")).getEcgAdDatas();
            assertEquals(HeartShirtStandIn.ECG_SAMPLES, ecg.length);
            for (int v : ecg) {
                assertTrue(v >= 2048 && v <= 3048);
                peak = Math.max(peak, v);
            }
        }
        assertTrue("a beat in 1.2 s: " + peak, peak > 2900);
    }

    @Test
    public void syncTimeThenHistoryHeartByHour() throws Exception {
        connect(device, DeviceType.HeartShirt, 2);
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day and milliseconds, so day is exactly midnight of 1
        // March 2024.
        c.clear();
        c.set(2024, Calendar.MARCH, 1);
        long day = c.getTimeInMillis();
        // 570 minutes after midnight is 09:30; the shirt is worn from then with wear(from, 60).
        long from = day + 570 * MINUTE;
        standIn.wear(from, 60);
        // Sets the clock to 11:30 (from + 120 minutes); the reply lists one storage log dated that
        // day's midnight, and the shirt's clock must land within 2 s of 11:30.
        device.command(BLEHeartShirtDevice.CMD_SHIRT_SYNC_TIME, new BLEHeartShirtSyncTimeCommandParams(from + 120 * MINUTE), calls);
        List<BLEHeartShirtSyncTimeCommandResult.BLEHeartShirtStorageLog> logs = ((BLEHeartShirtSyncTimeCommandResult) calls.take("ok")).getDatas();
        assertEquals(1, logs.size());
        assertEquals(day, logs.get(0).getDate().getTime());
        assertTrue(Math.abs(standIn.getClock() - from - 120 * MINUTE) <= 2000);

        // Asking for 09:50 to 10:10 crosses an hour boundary, so two hourly sections come back,
        // 09:00 (540 min) and 10:00 (600 min), given in seconds, hence the division by 1000.
        device.command(BLEHeartShirtDevice.CMD_SHIRT_HISTORY_HEART, new BLEHeartShirtSectionRateCommandParams(from + 20 * MINUTE, from + 40 * MINUTE), calls);
        List<BLEHeartShirtSectionRateCommandResult.Rates> hours = ((BLEHeartShirtSectionRateCommandResult) calls.take("ok")).getDatas();
        assertEquals(2, hours.size());
        assertEquals((day + 540 * MINUTE) / 1000, hours.get(0).getSection());
        assertEquals((day + 600 * MINUTE) / 1000, hours.get(1).getSection());
        assertEquals(10, hours.get(0).getRate().length);
        assertEquals(10, hours.get(1).getRate().length);
        // The first rate of the 09:00 section equals HeartShirtStandIn.rate at 09:50, the start of
        // the requested range.
        assertEquals(HeartShirtStandIn.rate(from + 20 * MINUTE), hours.get(0).getRate()[0]);
    }

    @Test
    public void startSyncsTheTimeFirstFromMajor3() throws Exception {
        connect(device, DeviceType.HeartShirt, 2);
        // With major 2, start completes but leaves the shirt's clock unsynced; with major 3 below,
        // start syncs it to within 3 s of now.
        device.start(null, calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        assertFalse(standIn.isSynced());

        BLEHeartShirtDevice v3 = new BLEHeartShirtDevice();
        // This connect replaces standIn, so the isSynced check below reads the major 3 shirt.
        connect(v3, DeviceType.HeartShirt, 3);
        v3.start(null, calls);
        calls.take("ok");
        assertTrue(v3.isStarted());
        assertTrue(standIn.isSynced());
        assertTrue(Math.abs(standIn.getClock() - new Date().getTime()) < 3000);
    }

    @Test
    public void upgradeGoesTheDfuWay() throws Exception {
        connect(device, DeviceType.HeartShirt, 3);
        UpgradeToDfu.check(device, standIn, calls);
    }
}
