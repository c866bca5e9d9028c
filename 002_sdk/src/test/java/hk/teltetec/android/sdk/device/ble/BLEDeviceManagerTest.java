/*
 * Drives BLEDeviceManager through four flows: scanning all devices, scanning one DeviceType,
 * finding one device by address, and batch connecting. Two advertising BLEDeviceStandIn objects
 * play the radio side. Each test reads outcomes from one shared Calls recorder, either by key
 * ("scan", "stop", "created", "finish") or as an error code. Tests advance Robolectric's main
 * looper to make the 5-second timeouts pass.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.enumeration.ConnectType;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BLEDeviceManagerTest {
    /**
     * Receives every callback of the manager; each test reads them back by key or as an error
     * code.
     */
    private final Calls calls = new Calls();
    private BLEDeviceManager manager;
    private BLEDeviceStandIn base;
    private BLEDeviceStandIn corset;

    @Before
    public void setUp() {
        manager = BehindAuth.init();
        // Base and corset differ in address, name and DeviceType, so the type-filtered scan below
        // can keep only the corset.
        base = new BLEDeviceStandIn("C0:00:00:00:00:01", "BASE01", DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        corset = new BLEDeviceStandIn("C0:00:00:00:00:02", "COR02", DeviceType.Corset, 0xC2, 1, DeviceMode.Application);
    }

    private String name() throws InterruptedException {
        // Casts the next "scan" result and returns the advertised name, so assertions compare
        // names in the order results are taken.
        return ((BLEDeviceScanResult) calls.take("scan")).getBluetoothDevice().getName();
    }

    @Test
    public void scansAllAndByType() throws Exception {
        manager.scan(5, calls);
        assertTrue(manager.isScanning());
        base.advertise();
        corset.advertise();
        // Base advertises twice, yet only two names are taken and no third "scan" result is left
        // after stop, so a repeated advertisement of a reported device yields no new result.
        base.advertise();
        assertEquals("BASE01", name());
        assertEquals("COR02", name());
        manager.stop();
        assertFalse(manager.isScanning());
        calls.take("stop");
        assertFalse(calls.has("scan"));

        // The same Calls object is reused; the earlier "stop" was already taken, so only this
        // scan's callbacks remain.
        manager.scan(5, DeviceType.Corset, calls);
        base.advertise();
        corset.advertise();
        BLEDeviceScanResult result = (BLEDeviceScanResult) calls.take("scan");
        assertEquals("C0:00:00:00:00:02", result.getBluetoothDevice().getAddress());
        // "C2" is the 0xC2 passed to the BLEDeviceStandIn constructor, written as hex.
        assertEquals("C2", result.getRecord().getManufacturer().getCompany());
        assertEquals("00000002", result.getRecord().getManufacturer().getSerial());
        assertFalse(calls.has("scan"));
        // Advancing the main looper by the 5 seconds passed to scan ends the scan by itself, seen
        // as a "stop" callback and isScanning false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        calls.take("stop");
        assertFalse(manager.isScanning());
    }

    @Test
    public void bluetoothOffIsError400() throws Exception {
        assertTrue(manager.isEnable(ConnectType.BLE));
        // With the default adapter off, isEnable reports false and a scan fails with 400 instead
        // of starting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(manager.isEnable(ConnectType.BLE));
        manager.scan(5, calls);
        assertEquals(400, calls.error());
        assertFalse(manager.isScanning());
    }

    @Test
    public void instanceByAddress() throws Exception {
        // Searching by address reports only the corset even though the base advertises first, and
        // the scan ends after that match without the looper being advanced.
        manager.instance(new DeviceManager.DeviceConnection("C0:00:00:00:00:02"), 5, calls);
        base.advertise();
        corset.advertise();
        assertEquals("COR02", name());
        calls.take("stop");
        assertFalse(manager.isScanning());
    }

    @Test
    public void batchConnectCreatesThenIsRefused() throws Exception {
        manager.connect(5, calls, "C0:00:00:00:00:01", "C0:00:00:00:00:03");
        base.advertise();
        assertTrue(calls.take("created") instanceof BLEUmapBaseDevice);
        // Five seconds matches the timeout given to connect; afterwards "finish" holds 401 for the
        // created base, 701 for the never-advertised ...:03 address, and no devices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        BatchDeviceConnectResult result = (BatchDeviceConnectResult) calls.take("finish");
        assertEquals(401, result.getErrors().get("C0:00:00:00:00:01").getCode());
        assertEquals(701, result.getErrors().get("C0:00:00:00:00:03").getCode());
        assertTrue(result.getDevices().isEmpty());
    }
}
