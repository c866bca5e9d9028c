/*
 * Field-free parameters for the into-bootloader command sent before DFU. toBytes leaves the
 * framing to BLEBeltProtocol.
 */
package hk.teltetec.android.sdk.device.params.ble;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.protocol.BLEBeltProtocol;

public class BLEIntoBootloaderCommandParams implements DeviceCommandParams {
    public BLEIntoBootloaderCommandParams() {

    }
    @Override
    public byte[] toBytes() {
        return BLEBeltProtocol.buildIntoBootloaderCommand();
    }
}
