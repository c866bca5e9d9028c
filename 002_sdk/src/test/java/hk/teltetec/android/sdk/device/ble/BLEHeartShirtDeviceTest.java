package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.ota.dfu.DfuUpgradeService;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSectionRateCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSectionRateCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSyncTimeCommandResult;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLEHeartShirtDeviceTest {
    private static final long MINUTE = HeartShirtStandIn.MINUTE;
    private final Calls calls = new Calls();
    private final BLEHeartShirtDevice device = new BLEHeartShirtDevice();
    private HeartShirtStandIn standIn;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TeltetecCore.initWithConfig(new TeltetecCoreConfig(app, true, "auth"));
        TeltetecAndroidSDK.init(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class).init(app);
    }

    private void connect(BLEDevice d, DeviceType type, int major) throws Exception {
        standIn = new HeartShirtStandIn("C0:00:00:00:0D:0" + major, "HEART0" + major, type, major);
        TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class).instance(new DeviceManager.DeviceConnection(standIn.getAddress()), 5, calls);
        standIn.advertise();
        d.open((BLEDeviceScanResult) calls.take("scan"));
        BehindAuth.connect(d, 10, calls);
        assertEquals(d, calls.take("connected"));
    }

    @Test
    public void heartAndEcgEvents() throws Exception {
        connect(device, DeviceType.HeartShirt, 2);
        device.on(BLEHeartShirtDevice.EVENT_SHIRT_HEART, calls.event("heart"));
        device.on(BLEHeartShirtDevice.EVENT_SHIRT_ECG, calls.event("ecg"));
        int hr = ((BLEHeartShirtRateEventResult) calls.take("heart")).getHr();
        assertTrue(hr >= 60 && hr <= 84);
        int peak = 0;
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
        c.clear();
        c.set(2024, Calendar.MARCH, 1);
        long day = c.getTimeInMillis();
        long from = day + 570 * MINUTE;
        standIn.wear(from, 60);
        device.command(BLEHeartShirtDevice.CMD_SHIRT_SYNC_TIME, new BLEHeartShirtSyncTimeCommandParams(from + 120 * MINUTE), calls);
        List<BLEHeartShirtSyncTimeCommandResult.BLEHeartShirtStorageLog> logs = ((BLEHeartShirtSyncTimeCommandResult) calls.take("ok")).getDatas();
        assertEquals(1, logs.size());
        assertEquals(day, logs.get(0).getDate().getTime());
        assertTrue(Math.abs(standIn.getClock() - from - 120 * MINUTE) <= 2000);

        device.command(BLEHeartShirtDevice.CMD_SHIRT_HISTORY_HEART, new BLEHeartShirtSectionRateCommandParams(from + 20 * MINUTE, from + 40 * MINUTE), calls);
        List<BLEHeartShirtSectionRateCommandResult.Rates> hours = ((BLEHeartShirtSectionRateCommandResult) calls.take("ok")).getDatas();
        assertEquals(2, hours.size());
        assertEquals((day + 540 * MINUTE) / 1000, hours.get(0).getSection());
        assertEquals((day + 600 * MINUTE) / 1000, hours.get(1).getSection());
        assertEquals(10, hours.get(0).getRate().length);
        assertEquals(10, hours.get(1).getRate().length);
        assertEquals(HeartShirtStandIn.rate(from + 20 * MINUTE), hours.get(0).getRate()[0]);
    }

    @Test
    public void startSyncsTheTimeFirstFromMajor3() throws Exception {
        connect(device, DeviceType.HeartShirt, 2);
        device.start(null, calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        assertFalse(standIn.isSynced());

        BLEHeartShirtDevice v3 = new BLEHeartShirtDevice();
        connect(v3, DeviceType.HeartShirt, 3);
        v3.start(null, calls);
        calls.take("ok");
        assertTrue(v3.isStarted());
        assertTrue(standIn.isSynced());
        assertTrue(Math.abs(standIn.getClock() - new Date().getTime()) < 3000);
    }

    /**
     * upgrade(File, cb) of a connected shirt: into the bootloader, then the DFU service is started.
     */
    static void upgradeReachesDfu(Application app, BLEDevice device, HeartShirtStandIn standIn) throws Exception {
        File zip = File.createTempFile("firmware", ".zip", app.getCacheDir());
        assertTrue(device.upgrade(zip, new DeviceUpgradeCallback() {
            public void onSuccess(Device d, DeviceCommandResult result) { }
            public void onProgress(Device d, long total, long progress) { }
            public void onError(Device d, DeviceCallbackException error) { }
        }));
        Intent service = null;
        for (int i = 0; i < 100 && (service = shadowOf(app).getNextStartedService()) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals(DeviceMode.BootLoader, standIn.getMode());
        assertEquals(DfuUpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals(standIn.getAddress(), service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip.getPath(), service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    @Test
    public void upgradeGoesTheDfuWay() throws Exception {
        connect(device, DeviceType.HeartShirt, 3);
        upgradeReachesDfu(app, device, standIn);
    }
}
