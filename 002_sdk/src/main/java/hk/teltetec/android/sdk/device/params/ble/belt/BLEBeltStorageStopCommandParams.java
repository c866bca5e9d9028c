/*
 * Field-free parameters: toBytes returns the belt storage-stop frame built by BLEProtocolBuildAlg,
 * the same for every instance.
 */
package hk.teltetec.android.sdk.device.params.ble.belt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * Belt停止存储指令参数
 */
public class BLEBeltStorageStopCommandParams implements DeviceCommandParams {

    public BLEBeltStorageStopCommandParams() {

    }

    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildBeltStorageStopCommand();
    }
}
