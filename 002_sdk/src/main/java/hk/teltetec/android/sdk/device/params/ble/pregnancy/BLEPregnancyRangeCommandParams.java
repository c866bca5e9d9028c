/*
 * Produces the pregnancy range command bytes; it has no fields, so every instance encodes the same
 * way.
 */
package hk.teltetec.android.sdk.device.params.ble.pregnancy;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLEPregnancyRangeCommandParams implements DeviceCommandParams {
    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildPregnancyRangeCommand();
    }
}
