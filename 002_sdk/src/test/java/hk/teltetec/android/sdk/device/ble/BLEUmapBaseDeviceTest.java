package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseNetworkStatusEventResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseSetupWifiCommandResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEUmapBaseDeviceTest {
    private static final String STATUS = BLEUmapBaseDevice.EVENT_BASE_NETWORK_STATUS;
    private final Calls calls = new Calls();
    private final BLEUmapBaseDevice device = new BLEUmapBaseDevice();
    private UmapBaseStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new UmapBaseStandIn("C0:00:00:00:14:01", "UMAP01");
        BehindAuth.connect(device, standIn, calls);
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
