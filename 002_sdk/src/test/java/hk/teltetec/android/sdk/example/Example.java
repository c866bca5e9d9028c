/*
 * Walks through the app's side of the SDK under Robolectric, once for each device family. It first
 * sets up the core and the SDK. Then, for each device, it scans, connects, gets past the auth
 * check, reads info, runs one command, receives one event and disconnects. The manager is fetched
 * once and reused by every use call, and each step waits on the shared Calls log before the next
 * begins, so the steps run strictly in order. Results are printed to standard out rather than
 * compared with expected values.
 */
package hk.teltetec.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.ble.BLEBeltDevice;
import hk.teltetec.android.sdk.device.ble.BLEBeltPregnDevice;
import hk.teltetec.android.sdk.device.ble.BLEBreathShirtDevice;
import hk.teltetec.android.sdk.device.ble.BLECorsetDevice;
import hk.teltetec.android.sdk.device.ble.BLEHeartShirtDevice;
import hk.teltetec.android.sdk.device.ble.BLEHeartShirtPlusDevice;
import hk.teltetec.android.sdk.device.ble.BLEShirtDevice;
import hk.teltetec.android.sdk.device.ble.BLETrousersDevice;
import hk.teltetec.android.sdk.device.ble.BLEUmapBaseDevice;
import hk.teltetec.android.sdk.device.ble.BeltStandIn;
import hk.teltetec.android.sdk.device.ble.BreathShirtStandIn;
import hk.teltetec.android.sdk.device.ble.CorsetStandIn;
import hk.teltetec.android.sdk.device.ble.HeartShirtStandIn;
import hk.teltetec.android.sdk.device.ble.PregnancyStandIn;
import hk.teltetec.android.sdk.device.ble.ShirtStandIn;
import hk.teltetec.android.sdk.device.ble.TrousersStandIn;
import hk.teltetec.android.sdk.device.ble.UmapBaseStandIn;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltStorageStartCommandParams;
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyCollectStartOrStopCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtPlusSetupRateAlertCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.params.ble.trousers.BLETrousersSyncTimeCommandParams;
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
import java.util.Date;

/**
 * The app's part, on Robolectric with the device stand-in:
 * mvn -B -o test -pl 002_sdk -Dtest=Example (after installing 001_core).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * One log is shared by every device in turn. Each use call takes out the entries it waits for
     * before the next device starts.
     */
    private final Calls calls = new Calls();
    /**
     * Set once in example before the first use call; use relies on it.
     */
    private BLEDeviceManager manager;

    @Test
    public void example() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow adapter is enabled first, then the core is initialised before the SDK, and
        // the manager is fetched only after TeltetecAndroidSDK.init.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TeltetecCore.initWithConfig(new TeltetecCoreConfig(app, true, "my-auth-string"));
        TeltetecAndroidSDK.init(app);
        manager = TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class);
        System.out.println("init: BLE enabled = " + manager.isEnable(ConnectType.BLE));

        // one use per device family
        final BLEDeviceStandIn base = new BLEDeviceStandIn("C0:FF:EE:00:00:14", "UMAP01", DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        // Each use call names the command, its params, the event to wait for and a trigger that
        // makes the device send that event. Here, setting the battery to 80 produces the battery
        // change.
        use(base, DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams(), BLEDevice.EVENT_BATTERY_CHANGE, () -> base.setBattery(80));
        final PiStandIn pi = new PiStandIn("C0:FF:EE:00:00:16", "PI01");
        use(pi, BLETeltetecPiDevice.CMD_PI_START, new BLETeltetecPiStartParams("rec1", "20240101080000"), BLEDevice.EVENT_BATTERY_CHANGE, () -> pi.setBattery(70));
        final BeltStandIn belt = new BeltStandIn("C0:FF:EE:00:00:01", "BELT01", 0xC1, "1.0.0");
        // The belt and heart shirt triggers do nothing, so their events must come from the devices
        // without prompting.
        use(belt, BLEBeltDevice.CMD_BELT_STORAGE_START, new BLEBeltStorageStartCommandParams((short) 60), BLEBeltDevice.EVENT_BELT_HEART_RATE, () -> { });
        final TrousersStandIn trousers = new TrousersStandIn("C0:FF:EE:00:00:11", "TR01");
        use(trousers, BLETrousersDevice.CMD_TROUSERS_SYNC_TIME, new BLETrousersSyncTimeCommandParams(System.currentTimeMillis()), BLETrousersDevice.EVENT_TROUSERS_REALTIME, () -> trousers.wear(1, 100, 16));
        final PregnancyStandIn preg = new PregnancyStandIn("C0:FF:EE:00:00:12", "PREG01");
        use(preg, BLEBeltPregnDevice.CMD_PREGNANCY_COLLECT_START_OR_STOP, BLEPregnancyCollectStartOrStopCommandParams.buildStartCommandParams(), BLEBeltPregnDevice.EVENT_PREGNANCY_FSS_ACC, preg::sendSamples);
        final CorsetStandIn corset = new CorsetStandIn("C0:FF:EE:00:00:13", "COR01");
        // The corset trigger only sleeps 1 s of clock time before the realtime event is taken.
        use(corset, BLECorsetDevice.CMD_CORSET_SYNC_TIME, new BLECorsetSyncTimeCommandParams(new Date()), BLECorsetDevice.EVENT_CORSET_REALTIME, () -> SystemClock.sleep(1000));
        use(new HeartShirtStandIn("C0:FF:EE:00:00:0D", "HEART01", DeviceType.HeartShirt, 3), BLEHeartShirtDevice.CMD_SHIRT_SYNC_TIME, new BLEHeartShirtSyncTimeCommandParams(new Date()), BLEHeartShirtDevice.EVENT_SHIRT_HEART, () -> { });
        use(new HeartShirtStandIn("C0:FF:EE:00:00:15", "HRM01", DeviceType.HeartShirtPlus, 1), BLEHeartShirtPlusDevice.CMD_SHIRT_SETUP_RATE_ALERT, new BLEHeartShirtPlusSetupRateAlertCommandParams((short) 120, (short) 50), BLEHeartShirtPlusDevice.EVENT_SHIRT_HR_AND_ALERT, () -> { });
        use(new BreathShirtStandIn("C0:FF:EE:00:00:0E", "BREATH01"), DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams(), BLEBreathShirtDevice.EVENT_SHIRT_REAL_SENSOR, () -> { });
        final ShirtStandIn shirt = new ShirtStandIn("C0:FF:EE:00:00:03", "SMAN01");
        use(shirt, DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams(), BLEShirtDevice.EVENT_BELT_HEART_RATE, () -> shirt.setHeart(80));
        final UmapBaseStandIn umap = new UmapBaseStandIn("C0:FF:EE:00:00:17", "UMAP02");
        // The network is added to the UmapBaseStandIn first, with the same name and values the
        // Wi-Fi setup command below sends.
        umap.addNetwork("home", 3, "secret-pass");
        // The params here are a lambda that builds the Wi-Fi setup command bytes itself, instead
        // of a params class.
        use(umap, BLEUmapBaseDevice.CMD_BASE_SETUP_WIFI, () -> BLEProtocolBuildAlg.buildUmapBaseSetupWifiCommand("home", (short) 3, "secret-pass", (short) 8), BLEUmapBaseDevice.EVENT_BASE_NETWORK_STATUS, umap::sendStatus);
    }

    /**
     * Scan, connect (refused by the auth check), connect behind the check, info, one command, one
     * event (that trigger makes the stand-in send), disconnect.
     */
    private void use(BLEDeviceStandIn standIn, String command, DeviceCommandParams params, String event, Runnable trigger) throws Exception {
        // The device advertises right after the scan starts. Then 3 s of looper time delivers the
        // scan results and the scan stop before they are read.
        manager.scan(3, calls);
        standIn.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Drains every scan result logged so far and prints the parsed manufacturer fields of
        // each.
        while (calls.has("scan")) {
            BLEDeviceScanResult result = (BLEDeviceScanResult) calls.take("scan");
            BLEDeviceScanResult.ScanRecordManufacturer m = result.getRecord().getManufacturer();
            System.out.println("scan: " + result.getBluetoothDevice().getName() + " " + result.getBluetoothDevice().getAddress()
                    + " rssi " + result.getRecord().getRssi() + " " + m.getType() + " " + m.getMode() + " company " + m.getCompany()
                    + " serial " + m.getSerial() + " version " + m.getVersion() + " major " + m.getMajor());
        }
        calls.take("stop");
        System.out.println("scan: stopped");

        // The plain connect is expected to be refused by the auth check. The batch result's errors
        // are printed, not checked.
        manager.connect(5, calls, standIn.getAddress());
        standIn.advertise();
        Device device = (Device) calls.take("created");
        System.out.println("connect: created " + device.getClass().getSimpleName());
        System.out.println("connect: " + ((BatchDeviceConnectResult) calls.take("finish")).getErrors());

        // BehindAuth.connect brings the same device object up behind the check, so the info read,
        // command and event below run on a live link.
        BehindAuth.connect((BLEDevice) device, calls);
        device.readDeviceInfo(calls);
        System.out.println("connected behind the auth check, info: " + Calls.text(calls.take("ok")));

        device.command(command, params, calls);
        System.out.println(command + ": " + Calls.text(calls.take("ok")));

        // The handler is registered before the trigger runs, so the event the trigger causes is
        // logged under the event's own name.
        device.on(event, calls.event(event));
        trigger.run();
        System.out.println(event + ": " + Calls.text(calls.take(event)));

        // Waiting for "disconnected" means the next device starts with this link closed and this
        // device's entries taken.
        device.disconnect(calls);
        calls.take("disconnected");
        System.out.println("disconnected: " + device.isClose());
    }
}
