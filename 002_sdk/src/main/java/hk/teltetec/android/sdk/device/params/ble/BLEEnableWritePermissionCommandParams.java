/*
 * Field-free parameters: toBytes returns the enable-write-permission frame from
 * BLEProtocolBuildAlg, so every instance serializes the same way.
 */
package hk.teltetec.android.sdk.device.params.ble;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * 开启写权限命令
 */
public class BLEEnableWritePermissionCommandParams implements DeviceCommandParams {

    public BLEEnableWritePermissionCommandParams() {
    }

    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildEnableWritePermissionCommand();
    }
}
