/*
 * Stop-QC parameters: toBytes returns a new one-byte array holding a fixed command value with no
 * payload.
 */
package hk.teltetec.android.sdk.device.params.ble;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLEStopQcCommandParams implements DeviceCommandParams {

    public BLEStopQcCommandParams() {
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) 0xCE};
    }
}
