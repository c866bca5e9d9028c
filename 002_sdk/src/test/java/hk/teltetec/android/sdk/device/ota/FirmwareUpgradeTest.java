package hk.teltetec.android.sdk.device.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.ble.BLEBeltDevice;
import hk.teltetec.android.sdk.device.ble.BLEDeviceManager;
import hk.teltetec.android.sdk.device.ble.BehindAuth;
import hk.teltetec.android.sdk.device.ble.BootloaderStandIn;
import hk.teltetec.android.sdk.device.ble.Calls;
import hk.teltetec.android.sdk.device.ble.UpgradeToDfu;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private final Calls calls = new Calls();
    private final BLEBeltDevice belt = new BLEBeltDevice();
    private final DeviceUpgradeCallback cb = new DeviceUpgradeCallback() {
        public void onSuccess(Device device, DeviceCommandResult result) { calls.add("upgraded", device); }
        public void onProgress(Device device, long total, long progress) { calls.add("progress", total + "/" + progress); }
        public void onError(Device device, DeviceCallbackException error) { calls.add("error", error); }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    private BootloaderStandIn connect(String hardware) throws Exception {
        BootloaderStandIn standIn = new BootloaderStandIn("C0:00:00:00:10:01", "BELT01", 0xC2, hardware);
        BehindAuth.connect(belt, standIn, calls);
        return standIn;
    }

    private File file(byte[] bytes) throws Exception {
        File file = File.createTempFile("firmware", ".bin", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private void broadcast(String action, String address, int data) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address).putExtra(DfuBaseService.EXTRA_DATA, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dfuStartsTheServiceFollowsItsBroadcastsThenReconnectsToTheAuthCheck() throws Exception {
        BootloaderStandIn standIn = connect("2.1.0");
        File zip = file(new byte[]{0x50, 0x4B, 3, 4});
        Intent service = UpgradeToDfu.check(belt, standIn, zip, cb);
        System.out.println("DFU service intent: " + service.getComponent().getClassName() + " " + service.getExtras());
        String address = service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
        assertEquals("BELT01", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        assertTrue(service.getBooleanExtra(DfuBaseService.EXTRA_DISABLE_NOTIFICATION, false));
        assertTrue(service.getBooleanExtra(DfuBaseService.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU, false));
        assertFalse(service.getBooleanExtra(DfuBaseService.EXTRA_PACKET_RECEIPT_NOTIFICATIONS_ENABLED, true));
        assertEquals(12, service.getIntExtra(DfuBaseService.EXTRA_PACKET_RECEIPT_NOTIFICATIONS_VALUE, 0));

        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, DfuBaseService.PROGRESS_CONNECTING);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, 42);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, 100);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("100/42", calls.take("progress"));
        assertEquals("100/100", calls.take("progress"));
        assertTrue(TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class).isScanning());
        standIn.startApplication();
        standIn.advertise();
        assertEquals(401, calls.error());
        System.out.println("DFU tail: " + calls + " mode=" + belt.getInfo("mode") + " upgrading=" + belt.isUpgrading() + " closed=" + belt.isClose());
        assertFalse(belt.isUpgrading());

        BehindAuth.connect(belt, calls);
        assertTrue(belt.upgrade(zip, cb));
        broadcast(DfuBaseService.BROADCAST_ERROR, UpgradeToDfu.startedService().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS), DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        assertEquals(DfuBaseService.ERROR_DEVICE_DISCONNECTED, calls.error());
        assertFalse(belt.isUpgrading());
    }

    @Test
    public void teltetecOtaSendsTheImageSectionBySectionThenReconnectsToTheAuthCheck() throws Exception {
        BootloaderStandIn standIn = connect("3.0.0");
        byte[] image = new byte[6 + 45 + 6 + 30];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        image[4] = 45;
        image[5] = 0;
        image[51 + 4] = 30;
        image[51 + 5] = 0;
        assertTrue(belt.upgrade(file(image), cb));
        assertFalse(belt.upgrade(file(image), cb));
        assertEquals(801, calls.error());
        for (int i = 0; i < 300 && !calls.has("error"); i++) {
            Thread.sleep(10);
            standIn.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("OTA: " + calls);
        assertArrayEquals(image, standIn.getImage());
        assertEquals(DeviceMode.Application, standIn.getMode());
        calls.take("progress", image.length + "/" + image.length);
        assertEquals(401, calls.error());
        assertFalse(belt.isUpgrading());

        assertFalse(belt.upgrade(new File(app.getCacheDir(), "missing.bin"), cb));
        assertEquals(810, calls.error());
    }
}
