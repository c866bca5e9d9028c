package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.ota.dfu.DfuUpgradeService;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Checks that device.upgrade(File, cb) of a connected device reaches the DFU path: the stand-in is
 * sent into the bootloader and DfuUpgradeService is started for it with the file (the DFU run
 * itself is FirmwareUpgradeTest's).
 */
public class UpgradeToDfu {

    public static void check(Device device, BLEDeviceStandIn standIn, final Calls calls) throws Exception {
        check(device, standIn, File.createTempFile("firmware", ".zip", RuntimeEnvironment.getApplication().getCacheDir()), new DeviceUpgradeCallback() {
            public void onSuccess(Device device, DeviceCommandResult result) { calls.add("upgraded", device); }
            public void onProgress(Device device, long total, long progress) { calls.add("progress", progress); }
            public void onError(Device device, DeviceCallbackException error) { calls.add("error", error); }
        });
    }

    /**
     * The same with the caller's file and callback; returns the DfuUpgradeService intent.
     */
    public static Intent check(Device device, BLEDeviceStandIn standIn, File zip, DeviceUpgradeCallback cb) throws Exception {
        assertTrue(device.upgrade(zip, cb));
        Intent service = startedService();
        assertEquals(DeviceMode.BootLoader, standIn.getMode());
        assertEquals(DfuUpgradeService.class.getName(), service.getComponent().getClassName());
        assertEquals(zip.getPath(), service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(standIn.getAddress(), service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertTrue(device.isUpgrading());
        return service;
    }

    /**
     * The next service the app starts, waiting up to 10 s (null if none).
     */
    public static Intent startedService() throws InterruptedException {
        Intent service = null;
        for (int i = 0; i < 100 && (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null; i++) {
            Thread.sleep(100);
        }
        return service;
    }
}
