/*
 * Shirt start command whose toBytes always yields an empty byte array.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLEShirtStartCommandParams implements DeviceCommandParams  {
    @Override
    public byte[] toBytes() {
        return new byte[0];
    }
}
