package hk.teltetec.android.sdk.device.params.ble.corset;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * 清除数据: has no fields, the frame comes entirely from the builder.
 */
public class BLECorsetClearAllCommandParams implements DeviceCommandParams {
    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildCorsetClearAllCommand();
    }
}
