package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceEventCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEEnableWritePermissionCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEIntoBootloaderCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLESendPermissionCodeCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEStartQcCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEStopQcCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEUpdateDeviceBroadcastNameCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEWriteDeviceIdCommandParams;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceInfoResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;
import hk.teltetec.android.sdk.device.result.ble.BLEEnableWritePermissionCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;
import hk.teltetec.android.sdk.device.result.ble.BLESendStartQCCommandResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DefaultBLEDeviceTest {
    private static final String STATE = BLEDevice.EVENT_CONNECT_STATE_CHANGE;
    private final Calls calls = new Calls();
    private final BLEUmapBaseDevice device = new BLEUmapBaseDevice();
    private BLEDeviceManager manager;
    private BLEDeviceStandIn standIn;

    @Before
    public void setUp() throws Exception {
        device.on(STATE, calls.event(STATE));
        device.on(BLEDevice.EVENT_READ_INFO, calls.event(BLEDevice.EVENT_READ_INFO));
        device.on(BLEDevice.EVENT_BATTERY_CHANGE, calls.event(BLEDevice.EVENT_BATTERY_CHANGE));
        standIn = new BLEDeviceStandIn("C0:00:00:00:01:0A", "BASE10", DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        manager = BehindAuth.open(device, standIn, calls);
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    @Test
    public void connectIsRefusedByTheAuthCheck() throws Exception {
        device.connect(calls);
        assertEquals(401, calls.error());
        assertTrue(device.isClose());
    }

    @Test
    public void connectBehindAuthReadsInfoAndFollowsBattery() throws Exception {
        BehindAuth.connect(device, calls);
        assertTrue(device.isConnected());
        assertTrue(device.isFindCharacteristic(BLEDeviceStandIn.PIPE_SERVICE, BLEDeviceStandIn.PIPE_CHARACTERISTIC));
        calls.take(STATE, "\"state\":2");
        Map<String, String> info = ((BLEDeviceInfoResult) calls.take(BLEDevice.EVENT_READ_INFO)).getInfo();
        assertEquals(standIn.getDeviceId(), info.get(BLEDevice.BLE_DEVICE_INFO_ID));
        assertEquals("", info.get(BLEDevice.BLE_DEVICE_INFO_CODE));
        assertEquals(standIn.getFirmware(), info.get(BLEDevice.BLE_DEVICE_INFO_FIRMWARE));
        assertEquals(standIn.getHardware(), info.get(BLEDevice.BLE_DEVICE_INFO_HARDWARE));
        assertEquals("100", info.get(BLEDevice.BLE_DEVICE_INFO_BATTERY));
        assertTrue(device.isInfoRead());

        standIn.setBattery(55);
        calls.take(BLEDevice.EVENT_BATTERY_CHANGE, "\"battery\":\"55\"");
        assertEquals("55", device.getInfo(BLEDevice.BLE_DEVICE_INFO_BATTERY));

        device.disconnect(calls);
        calls.take("disconnected");
        calls.take(STATE, "\"state\":0");
        assertTrue(device.isClose());
        assertFalse(standIn.isConnected());
    }

    @Test
    public void droppedLinkIsReportedAndReconnected() throws Exception {
        BehindAuth.connect(device, calls);
        calls.take(STATE, "\"state\":2");
        standIn.dropLink();
        calls.take(STATE, "\"state\":0");
        assertFalse(device.isClose());
        calls.take(STATE, "\"state\":2");
        assertTrue(device.isConnected());
        assertTrue(standIn.isConnected());
    }

    @Test
    public void permissionIdAndCodeCommands() throws Exception {
        BehindAuth.connect(device, calls);
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_ID, new BLEWriteDeviceIdCommandParams("ID-0123456789-ABCDEFGHIJ"), calls);
        assertTrue(Calls.text(calls.take("ok")).contains("\"success\":0"));
        device.command(DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams(), calls);
        BLEEnableWritePermissionCommandResult enabled = (BLEEnableWritePermissionCommandResult) calls.take("ok");
        assertTrue(enabled.isSuccess());
        assertEquals(standIn.challenge(), enabled.getCode());
        device.command(DefaultBLEDevice.CMD_SEND_PERMISSION_CODE, new BLESendPermissionCodeCommandParams(enabled.getCode()), calls);
        assertTrue(Calls.text(calls.take("ok")).contains("\"success\":1"));
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_ID, new BLEWriteDeviceIdCommandParams("ID-0123456789-ABCDEFGHIJ"), calls);
        assertTrue(Calls.text(calls.take("ok")).contains("\"success\":1"));
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_CODE, new DeviceCommandParams() {
            public byte[] toBytes() {
                return BLEProtocolBuildAlg.buildWriteDeviceCodeCommand("CODE-7");
            }
        }, calls);
        assertTrue(Calls.text(calls.take("ok")).contains("\"success\":1"));
        device.readDeviceInfo(calls);
        Map<String, String> info = ((BLEDeviceInfoResult) calls.take("ok")).getInfo();
        assertEquals("ID-0123456789-ABCDEFGHIJ", info.get(BLEDevice.BLE_DEVICE_INFO_ID));
        assertEquals("CODE-7", info.get(BLEDevice.BLE_DEVICE_INFO_CODE));
    }

    @Test
    public void qcCommandsAndEvent() throws Exception {
        BehindAuth.connect(device, calls);
        // a listener that leaves on its first event does not keep the next one from it
        device.on(DefaultBLEDevice.EVENT_GET_QC, new DeviceEventCallback<DeviceEventResult>() {
            public void onData(Device d, DeviceEventResult result) {
                d.un(DefaultBLEDevice.EVENT_GET_QC, this);
            }
        });
        device.on(DefaultBLEDevice.EVENT_GET_QC, calls.event(DefaultBLEDevice.EVENT_GET_QC));
        device.command(DefaultBLEDevice.CMD_START_QC, new BLEStartQcCommandParams(), calls);
        calls.take("ok");
        String line = new String(((BLESendStartQCCommandResult) calls.take(DefaultBLEDevice.EVENT_GET_QC)).getData());
        assertEquals("QC " + standIn.getDeviceId() + " bat=100 n=1\n", line);
        standIn.sendQcLine();
        assertEquals("QC " + standIn.getDeviceId() + " bat=100 n=2\n",
                new String(((BLESendStartQCCommandResult) calls.take(DefaultBLEDevice.EVENT_GET_QC)).getData()));
        device.command(DefaultBLEDevice.CMD_STOP_QC, new BLEStopQcCommandParams(), calls);
        calls.take("ok");
        standIn.idle();
        assertFalse(standIn.isQc());
    }

    @Test
    public void broadcastNameIsAdvertised() throws Exception {
        BehindAuth.connect(device, calls);
        manager.scan(5, calls);
        device.command(DefaultBLEDevice.CMD_UPDATE_DEVICE_BROADCAST_NAME, new BLEUpdateDeviceBroadcastNameCommandParams("NEW01"), calls);
        calls.take("ok");
        assertEquals("NEW01", ((BLEDeviceScanResult) calls.take("scan")).getBluetoothDevice().getName());
        assertEquals("NEW01", standIn.getName());
    }

    @Test
    public void intoBootloaderCompletesWhenTheLinkDrops() throws Exception {
        BehindAuth.connect(device, calls);
        device.command(DefaultBLEDevice.CMD_INTO_BOOTLOADER, new BLEIntoBootloaderCommandParams(), calls);
        assertTrue(Calls.text(calls.take("ok")).contains("\"success\":1"));
        assertEquals(DeviceMode.BootLoader, standIn.getMode());
        calls.take(STATE, "\"state\":0");
    }

    @Test
    public void commandErrors() throws Exception {
        BehindAuth.connect(device, calls);
        DeviceCommandParams unknown = new DeviceCommandParams() {
            public byte[] toBytes() {
                return new byte[]{0x7F, 0};
            }
        };
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_ID, unknown, 1, calls);
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_ID, unknown, 1, calls);
        assertEquals(601, calls.error());
        assertEquals(701, calls.error());
        device.disconnect(calls);
        calls.take("disconnected");
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_ID, unknown, 1, calls);
        assertEquals(501, calls.error());
    }

    @Test
    public void requestsGoOutOneAtATimeInTheirOrder() throws Exception {
        BehindAuth.connect(device, calls);
        // the stack answers each write later, as a radio does
        final BluetoothGattCallback link = shadowOf(device.gatt).getGattCallback();
        final List<String> sent = new ArrayList<>();
        final List<Runnable> answers = new ArrayList<>();
        shadowOf(device.gatt).setGattCallback(new BluetoothGattCallback() {
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                sent.add(CommonUtils.bytesToHexString(c.getValue()));
                answers.add(() -> link.onCharacteristicWrite(g, c, status));
            }

            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                sent.add("2902");
                answers.add(() -> link.onDescriptorWrite(g, d, status));
            }
        });
        device.command(DefaultBLEDevice.CMD_WRITE_DEVICE_ID, new BLEWriteDeviceIdCommandParams("ID-0123456789-ABCDEFGHIJ"), calls);
        answers.remove(0).run();
        // queued while the second of the command's two chunks is in flight
        device.notify(BLEDeviceStandIn.BATTERY_SERVICE, BLEDeviceStandIn.BATTERY_CHARACTERISTIC, true);
        while (!answers.isEmpty()) {
            answers.remove(0).run();
        }
        assertEquals(3, sent.size());
        assertFalse(sent.get(0).equals(sent.get(1)));
        assertEquals("2902", sent.get(2));
        assertTrue(Calls.text(calls.take("ok")).contains("\"success\":0"));

        // a notify the device cannot take (no 0x2902) is passed over, and the command after it runs
        shadowOf(device.gatt).setGattCallback(link);
        device.notify(BLEDeviceStandIn.INFO_SERVICE, BLEDeviceStandIn.ID_CHARACTERISTIC, true);
        device.command(DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams(), calls);
        assertTrue(((BLEEnableWritePermissionCommandResult) calls.take("ok")).isSuccess());
    }
}
