/*
 * Connects a BLEUmapBaseDevice to a BLEDeviceStandIn through BehindAuth and runs
 * DeviceCommandSyncTask for both outcomes. For an answered enable-write-permission command,
 * execute blocks and returns the result. For a frame nobody answers, it throws a
 * DeviceCallbackException instead of returning.
 */
package hk.teltetec.android.sdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.teltetec.android.sdk.device.ble.BLEDeviceStandIn;
import hk.teltetec.android.sdk.device.ble.BLEUmapBaseDevice;
import hk.teltetec.android.sdk.device.ble.BehindAuth;
import hk.teltetec.android.sdk.device.ble.Calls;
import hk.teltetec.android.sdk.device.ble.DefaultBLEDevice;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.BLEEnableWritePermissionCommandParams;
import hk.teltetec.android.sdk.device.result.ble.BLEEnableWritePermissionCommandResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandSyncTaskTest {

    @Test
    public void returnsTheResultOrThrowsTheError() throws Exception {
        BLEDeviceStandIn standIn = new BLEDeviceStandIn("C0:00:00:00:02:0A", "BASE11", DeviceType.UmapBase, 0xC2, 3, DeviceMode.Application);
        BLEUmapBaseDevice device = new BLEUmapBaseDevice();
        BehindAuth.connect(device, standIn, new Calls());

        // Without a trailing argument, execute waits for the reply, and getResult holds the typed
        // command result.
        DeviceCommandSyncTask task = DeviceCommandSyncTask.create(device, DefaultBLEDevice.CMD_ENABLE_WRITE_PERMISSION, new BLEEnableWritePermissionCommandParams());
        assertTrue(((BLEEnableWritePermissionCommandResult) task.execute().getResult()).isSuccess());

        // a frame the device never answers: the task throws the 701 of the timeout
        DeviceCommandParams unanswered = new DeviceCommandParams() {
            public byte[] toBytes() {
                return new byte[]{0x7F, 0};
            }
        };
        try {
            // This create overload takes an extra argument, 1; reaching fail would mean execute
            // returned without any reply.
            DeviceCommandSyncTask.create(device, DefaultBLEDevice.CMD_WRITE_DEVICE_ID, unanswered, 1).execute();
            fail();
        } catch (DeviceCallbackException e) {
            assertEquals(701, e.getCode());
        }
        // A fresh Calls receives the disconnect callbacks, which nothing here waits for.
        device.disconnect(new Calls());
    }
}
