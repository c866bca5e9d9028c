/*
 * Checks the belt firmware upgrade paths under Robolectric: the DfuBaseService path, the
 * section-by-section OTA path, the lower-level FirmwareUpgrade entry point and the BLEConnect
 * request queue. Each test drives a BootloaderStandIn or BLEDeviceStandIn device and records every
 * callback in one shared Calls log. Assertions then take the named entries back out in the order
 * they are expected. Callbacks arrive through the main looper, so the helpers runUntil and
 * broadcast idle that looper, and the device where one is given, before anything is read from the
 * log.
 */
package hk.teltetec.android.sdk.device.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.ble.BLEBeltDevice;
import hk.teltetec.android.sdk.device.ble.BLEDevice;
import hk.teltetec.android.sdk.device.ble.BLEDeviceStandIn;
import hk.teltetec.android.sdk.device.ble.BLEDeviceManager;
import hk.teltetec.android.sdk.device.ble.BehindAuth;
import hk.teltetec.android.sdk.device.ble.BootloaderStandIn;
import hk.teltetec.android.sdk.device.ble.Calls;
import hk.teltetec.android.sdk.device.ble.UpgradeToDfu;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.ota.teltetec.BLEConnect;
import hk.teltetec.android.sdk.device.ota.teltetec.BluetoothBLE;
import hk.teltetec.android.sdk.device.ota.teltetec.EventHandler;
import hk.teltetec.android.sdk.device.ota.teltetec.FirmwareUpgrade;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    /**
     * The shared log of named calls: the upgrade callback below and the handlers in later tests
     * add to it, and assertions take entries back out by name.
     */
    private final Calls calls = new Calls();
    private final BLEBeltDevice belt = new BLEBeltDevice();
    /**
     * Maps each upgrade outcome to a log entry: success as "upgraded", an error as "error", and
     * progress as the text total/progress, so 42 of 100 is logged as "100/42".
     */
    private final DeviceUpgradeCallback cb = new DeviceUpgradeCallback() {
        public void onSuccess(Device device, DeviceCommandResult result) { calls.add("upgraded", device); }
        public void onProgress(Device device, long total, long progress) { calls.add("progress", total + "/" + progress); }
        public void onError(Device device, DeviceCallbackException error) { calls.add("error", error); }
    };
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Connects the shared belt through BehindAuth to a BootloaderStandIn that reports the given
     * hardware version. The tests pass 2.1.0 for the DFU path and 3.0.0 for the section-by-section
     * path.
     */
    private BootloaderStandIn connect(String hardware) throws Exception {
        BootloaderStandIn standIn = new BootloaderStandIn("C0:00:00:00:10:01", "BELT01", 0xC2, hardware);
        BehindAuth.connect(belt, standIn, calls);
        return standIn;
    }

    /**
     * Writes the bytes to a new temp file in the app cache directory. Each call makes a separate
     * file, so two calls with the same bytes give two files.
     */
    private File file(byte[] bytes) throws Exception {
        File file = File.createTempFile("firmware", ".bin", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Runs the main looper (and the stand-in, if any) until a call named what comes, for at most
     * 30 s of looper time.
     */
    private void runUntil(String what, BLEDeviceStandIn standIn) throws Exception {
        // 300 rounds of 100 ms give the 30 s limit. The loop stops as soon as the call is logged,
        // and if it never is, it returns quietly and leaves the following assertion to fail.
        for (int i = 0; i < 300 && !calls.has(what); i++) {
            // Real time passes and the device idles before each looper step, so anything the
            // device posts is delivered within the same round.
            Thread.sleep(10);
            if (standIn != null) {
                standIn.idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Sends the broadcast the DFU service would send for the given device address and data. It
     * then idles the main looper so receivers have run before the method returns.
     */
    private void broadcast(String action, String address, int data) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address).putExtra(DfuBaseService.EXTRA_DATA, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dfuStartsTheServiceFollowsItsBroadcastsThenReconnectsToTheAuthCheck() throws Exception {
        BootloaderStandIn standIn = connect("2.1.0");
        // A four-byte file is enough, since the DFU service is never run here and the test plays
        // its broadcasts by hand.
        File zip = file(new byte[]{0x50, 0x4B, 3, 4});
        // check returns the intent that starts the DFU service. Its device address extra is reused
        // below so the broadcasts match the device being upgraded.
        Intent service = UpgradeToDfu.check(belt, standIn, zip, cb);
        System.out.println("DFU service intent: " + service.getComponent().getClassName() + " " + service.getExtras());
        String address = service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
        assertEquals("BELT01", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        // The service is started with its notification disabled and buttonless DFU on. Packet
        // receipt notifications are off, yet their value of 12 is still set.
        assertTrue(service.getBooleanExtra(DfuBaseService.EXTRA_DISABLE_NOTIFICATION, false));
        assertTrue(service.getBooleanExtra(DfuBaseService.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU, false));
        assertFalse(service.getBooleanExtra(DfuBaseService.EXTRA_PACKET_RECEIPT_NOTIFICATIONS_ENABLED, true));
        assertEquals(12, service.getIntExtra(DfuBaseService.EXTRA_PACKET_RECEIPT_NOTIFICATIONS_VALUE, 0));

        // Of these four broadcasts only 42 and 100 reach onProgress, each as 100/progress. The
        // connecting and completed markers produce no progress entry.
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, DfuBaseService.PROGRESS_CONNECTING);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, 42);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, 100);
        broadcast(DfuBaseService.BROADCAST_PROGRESS, address, DfuBaseService.PROGRESS_COMPLETED);
        assertEquals("100/42", calls.take("progress"));
        assertEquals("100/100", calls.take("progress"));
        // After completion the manager is scanning, so it can find the belt again when the belt
        // comes back.
        assertTrue(TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class).isScanning());
        // Once the BootloaderStandIn restarts in application mode and advertises, the reconnect
        // meets the auth check. The upgrade then ends with error 401 and the belt no longer counts
        // as upgrading.
        standIn.startApplication();
        standIn.advertise();
        assertEquals(401, calls.error());
        System.out.println("DFU tail: " + calls + " mode=" + belt.getInfo(BLEDevice.BLE_DEVICE_INFO_MODE) + " upgrading=" + belt.isUpgrading() + " closed=" + belt.isClose());
        assertFalse(belt.isUpgrading());

        // A second run behind the auth check covers a DFU error broadcast: its code,
        // ERROR_DEVICE_DISCONNECTED, is passed to onError unchanged and clears the upgrading
        // state.
        BehindAuth.connect(belt, calls);
        assertTrue(belt.upgrade(zip, cb));
        // startedService gives the intent of the latest service start, whose address the error
        // broadcast must carry.
        broadcast(DfuBaseService.BROADCAST_ERROR, UpgradeToDfu.startedService().getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS), DfuBaseService.ERROR_DEVICE_DISCONNECTED);
        assertEquals(DfuBaseService.ERROR_DEVICE_DISCONNECTED, calls.error());
        assertFalse(belt.isUpgrading());
    }

    @Test
    public void teltetecOtaSendsTheImageSectionBySectionThenReconnectsToTheAuthCheck() throws Exception {
        BootloaderStandIn standIn = connect("3.0.0");
        // The image holds two sections, each with a 6-byte head whose bytes 4 and 5 hold the
        // little-endian data length. The first carries 45 bytes; the second head starts at 6 + 45
        // = 51 and carries 30, for 87 bytes in all.
        byte[] image = new byte[6 + 45 + 6 + 30];
        // The i * 7 pattern makes the bytes vary with position, so a dropped or reordered byte
        // shows up in the final array comparison.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        image[4] = 45;
        image[5] = 0;
        image[51 + 4] = 30;
        image[51 + 5] = 0;
        // The first upgrade is accepted. A second one while the first runs returns false and logs
        // 801 at once, without any looper step.
        assertTrue(belt.upgrade(file(image), cb));
        assertFalse(belt.upgrade(file(image), cb));
        assertEquals(801, calls.error());
        // The run ends with an error rather than success: after the BootloaderStandIn switches to
        // application mode, the reconnect meets the auth check and 401 is reported.
        runUntil("error", standIn);
        System.out.println("OTA: " + calls);
        assertArrayEquals(image, standIn.getImage());
        assertEquals(DeviceMode.Application, standIn.getMode());
        // The last progress entry must read 87/87, with the whole image counted.
        calls.take("progress", image.length + "/" + image.length);
        assertEquals(401, calls.error());
        assertFalse(belt.isUpgrading());

        // A missing file is refused before anything starts: upgrade returns false and 810 is
        // logged.
        assertFalse(belt.upgrade(new File(app.getCacheDir(), "missing.bin"), cb));
        assertEquals(810, calls.error());

        // a path that is there but cannot be read as a file is reported as such
        BehindAuth.connect(belt, calls);
        // A directory is accepted at first and upgrade returns true. The same 810 arrives only
        // later, through the looper.
        assertTrue(belt.upgrade(app.getCacheDir(), cb));
        runUntil("error", standIn);
        assertEquals(810, calls.error());
        assertFalse(belt.isUpgrading());
    }

    @Test
    public void olderTeltetecOtaReportsItsErrorsAndLeavesNoLinkOpen() throws Exception {
        BehindAuth.init();
        // The lower-level callback has no device argument. It logs under the same names as the
        // device callback.
        FirmwareUpgrade.Callback callback = new FirmwareUpgrade.Callback() {
            public void onSuccess() { calls.add("upgraded", null); }
            public void onError(DeviceCallbackException e) { calls.add("error", e); }
            public void onProgress(long total, long progress) { calls.add("progress", total + "/" + progress); }
        };
        // a device that does not answer: each new try closes the one before
        String absent = "C0:00:00:00:10:09";
        // These six bytes form one section head with a data length of 20 in bytes 4 and 5, and no
        // data after it. No device answers at this address, so the attempt never reaches the data.
        FirmwareUpgrade.doUpgrade(app, absent, file(new byte[]{1, 2, 3, 4, 20, 0}), callback);
        // After 10 s of looper time, every earlier try has closed its GATT, leaving exactly one
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int open = 0;
        for (BluetoothGatt gatt : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(absent)).getBluetoothGatts()) {
            open += shadowOf(gatt).isClosed() ? 0 : 1;
        }
        assertEquals(1, open);

        // The missing-file error comes through the callback via the looper, not as a return value.
        FirmwareUpgrade.doUpgrade(app, "C0:00:00:00:10:02", new File(app.getCacheDir(), "missing.bin"), callback);
        runUntil("error", null);
        assertEquals(810, calls.error());

        // a section head with no data is refused, and the link is closed
        BootloaderStandIn standIn = new BootloaderStandIn("C0:00:00:00:10:02", "BELT02", 0xC2, "3.0.0");
        // Bytes 4 and 5 give a data length of 0, so the head is refused with 899 even though two
        // bytes follow it.
        FirmwareUpgrade.doUpgrade(app, standIn.getAddress(), file(new byte[]{1, 2, 3, 4, 0, 0, 9, 9}), callback);
        runUntil("error", standIn);
        assertEquals(899, calls.error());
        // One more idle lets the BootloaderStandIn handle the disconnect before its state is
        // checked.
        standIn.idle();
        assertFalse(standIn.isConnected());
    }

    @Test
    public void teltetecConnectionMovesOnPastRequestsThatGetNoAnswer() throws Exception {
        BehindAuth.init();
        BLEDeviceStandIn standIn = new BLEDeviceStandIn("C0:00:00:00:10:03", "BASE03", DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        // The handler logs each message under its what value as text, with obj as the entry, so
        // runUntil can wait for MESSAGE_GATT_CONNECTED by name.
        BLEConnect connection = BluetoothBLE.getInstance().connect(app, standIn.getAddress(), new EventHandler() {
            public void handleMessage(Message msg) {
                calls.add(String.valueOf(msg.what), msg.obj);
            }
        });
        runUntil(String.valueOf(BluetoothBLE.MESSAGE_GATT_CONNECTED), standIn);
        // The last GATT in the shadow list is taken as the connection's own. Its shadow is where
        // write results are forced below.
        List<BluetoothGatt> gatts = shadowOf(standIn.getDevice()).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // no 0x2902 to write
        assertTrue(connection.setCharacteristicNotification(BLEDeviceStandIn.INFO_SERVICE, BLEDeviceStandIn.ID_CHARACTERISTIC, true));
        // No descriptor write is queued, yet the call still returns true and the request queue is
        // left idle.
        assertTrue(connection.isIdle());
        // a write the stack refuses
        shadowOf(gatt).setWriteCharacteristicResult(1);
        // A write the stack refuses still returns true. The queue moves on, as isIdle shows right
        // after, instead of waiting for an answer that never comes.
        assertTrue(connection.writeCharacteristic(BLEDeviceStandIn.PIPE_SERVICE, BLEDeviceStandIn.PIPE_CHARACTERISTIC, new byte[]{0x01}));
        assertTrue(connection.isIdle());
        // SUCCESS is restored before enabling notification, so the descriptor write on the pipe
        // characteristic goes through and isCharacteristicEnable then reports it on.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        assertTrue(connection.setCharacteristicNotification(BLEDeviceStandIn.PIPE_SERVICE, BLEDeviceStandIn.PIPE_CHARACTERISTIC, true));
        assertTrue(connection.isCharacteristicEnable(BLEDeviceStandIn.PIPE_CHARACTERISTIC));
        connection.disconnect();
    }
}
