package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseNetworkStatusEventResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseSetupWifiCommandResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BLEUmapBaseDeviceTest {
    private static final String STATUS = BLEUmapBaseDevice.EVENT_BASE_NETWORK_STATUS;
    private final Calls calls = new Calls();
    private final BLEUmapBaseDevice device = new BLEUmapBaseDevice();
    private UmapBaseStandIn standIn;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeltetecCore.initWithConfig(new TeltetecCoreConfig(app, true, "auth"));
        TeltetecAndroidSDK.init(app);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class).init(app);
        standIn = new UmapBaseStandIn("C0:00:00:00:14:01", "UMAP01");
        TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class).instance(new DeviceManager.DeviceConnection(standIn.getAddress()), 5, calls);
        standIn.advertise();
        device.open((BLEDeviceScanResult) calls.take("scan"));
        BehindAuth.connect(device, 10, calls);
        assertEquals(device, calls.take("connected"));
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    private BLEUmapBaseSetupWifiCommandResult setupWifi(final String ssid, final int securityType, final String password) throws Exception {
        device.command(BLEUmapBaseDevice.CMD_BASE_SETUP_WIFI,
                () -> BLEProtocolBuildAlg.buildUmapBaseSetupWifiCommand(ssid, (short) securityType, password, (short) 8), calls);
        return (BLEUmapBaseSetupWifiCommandResult) calls.take("ok");
    }

    @Test
    public void networkStatusAndSetupWifi() throws Exception {
        device.on(STATUS, calls.event(STATUS));
        BLEUmapBaseNetworkStatusEventResult status = (BLEUmapBaseNetworkStatusEventResult) calls.take(STATUS);
        assertEquals(0, status.getWifi());
        assertEquals("0.0.0.0", status.getIpAddress());
        standIn.addNetwork("Teltetec-Office-5G", 3, "correct-horse-battery");
        BLEUmapBaseSetupWifiCommandResult reply = setupWifi("Teltetec-Office-5G", 3, "wrong-password");
        assertFalse(reply.isSuccess());
        assertEquals(2, reply.getCode());
        assertTrue(setupWifi("Teltetec-Office-5G", 3, "correct-horse-battery").isSuccess());
        assertEquals("Teltetec-Office-5G", standIn.getSsid());
        status = (BLEUmapBaseNetworkStatusEventResult) calls.take(STATUS, "\"wifi\":1");
        assertEquals(1, status.getNetStatus());
        assertEquals(0, status.getErrorcode());
        assertEquals(standIn.getIpAddress(), status.getIpAddress());
    }

    @Test
    public void upgradeReachesDfu() throws Exception {
        UpgradeToDfu.check(device, standIn, calls);
    }
}
