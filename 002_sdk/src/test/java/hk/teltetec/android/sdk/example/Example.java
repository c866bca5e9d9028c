package hk.teltetec.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.ble.BLEDevice;
import hk.teltetec.android.sdk.device.ble.BLEDeviceManager;
import hk.teltetec.android.sdk.device.ble.BLEDeviceStandIn;
import hk.teltetec.android.sdk.device.ble.BLETeltetecPiDevice;
import hk.teltetec.android.sdk.device.ble.BehindAuth;
import hk.teltetec.android.sdk.device.ble.Calls;
import hk.teltetec.android.sdk.device.ble.DefaultBLEDevice;
import hk.teltetec.android.sdk.device.ble.PiStandIn;
import hk.teltetec.android.sdk.device.enumeration.ConnectType;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEEnableWritePermissionCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiStartParams;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's part, on Robolectric with the device stand-in:
 * mvn -B -o test -pl 002_sdk -Dtest=Example (after installing 001_core).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Calls calls = new Calls();
    private BLEDeviceManager manager;

    @Test
    public void example() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TeltetecCore.initWithConfig(new TeltetecCoreConfig(app, true, "my-auth-string"));
        TeltetecAndroidSDK.init(app);
        manager = TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class);
        System.out.println("init: BLE enabled = " + manager.isEnable(ConnectType.BLE));

        // one use per device family
        final BLEDeviceStandIn base = new BLEDeviceStandIn("C0:FF:EE:00:00:14", "UMAP01", DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        use(base, DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams(), BLEDevice.EVENT_BATTERY_CHANGE, () -> base.setBattery(80));
        final PiStandIn pi = new PiStandIn("C0:FF:EE:00:00:16", "PI01");
        use(pi, BLETeltetecPiDevice.CMD_PI_START, new BLETeltetecPiStartParams("rec1", "20240101080000"), BLEDevice.EVENT_BATTERY_CHANGE, () -> pi.setBattery(70));
    }

    /**
     * Scan, connect (refused by the auth check), connect behind the check, info, one command, one
     * event (that trigger makes the stand-in send), disconnect.
     */
    private void use(BLEDeviceStandIn standIn, String command, DeviceCommandParams params, String event, Runnable trigger) throws Exception {
        manager.scan(3, calls);
        standIn.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        while (calls.has("scan")) {
            BLEDeviceScanResult result = (BLEDeviceScanResult) calls.take("scan");
            BLEDeviceScanResult.ScanRecordManufacturer m = result.getRecord().getManufacturer();
            System.out.println("scan: " + result.getBluetoothDevice().getName() + " " + result.getBluetoothDevice().getAddress()
                    + " rssi " + result.getRecord().getRssi() + " " + m.getType() + " " + m.getMode() + " company " + m.getCompany()
                    + " serial " + m.getSerial() + " version " + m.getVersion() + " major " + m.getMajor());
        }
        calls.take("stop");
        System.out.println("scan: stopped");

        manager.connect(5, calls, standIn.getAddress());
        standIn.advertise();
        Device device = (Device) calls.take("created");
        System.out.println("connect: created " + device.getClass().getSimpleName());
        System.out.println("connect: " + ((BatchDeviceConnectResult) calls.take("finish")).getErrors());

        BehindAuth.connect((BLEDevice) device, 10, calls);
        calls.take("connected");
        device.readDeviceInfo(calls);
        System.out.println("connected behind the auth check, info: " + Calls.text(calls.take("ok")));

        device.command(command, params, calls);
        System.out.println(command + ": " + Calls.text(calls.take("ok")));

        device.on(event, calls.event(event));
        trigger.run();
        System.out.println(event + ": " + Calls.text(calls.take(event)));

        device.disconnect(calls);
        calls.take("disconnected");
        System.out.println("disconnected: " + device.isClose());
    }
}
