/*
 * Field-free parameters: toBytes returns the belt storage-clear frame built by
 * BLEProtocolBuildAlg, the same for every instance.
 */
package hk.teltetec.android.sdk.device.params.ble.belt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * Belt清除存储指令参数
 */
public class BLEBeltStorageClearCommandParams implements DeviceCommandParams {

    public BLEBeltStorageClearCommandParams() {

    }

    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildBeltStorageClearCommand();
    }
}
