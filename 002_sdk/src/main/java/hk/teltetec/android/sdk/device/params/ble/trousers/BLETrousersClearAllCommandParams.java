/*
 * Produces the fixed clear-all command bytes for the trousers device, holding no state and leaving
 * all encoding to BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLETrousersClearAllCommandParams implements DeviceCommandParams {
    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildTrousersClearAllCommand();
    }
}
