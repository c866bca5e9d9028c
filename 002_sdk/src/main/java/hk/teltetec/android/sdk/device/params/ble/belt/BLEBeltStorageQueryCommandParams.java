/*
 * Field-free parameters: toBytes returns the belt storage-query frame built by
 * BLEProtocolBuildAlg, the same for every instance.
 */
package hk.teltetec.android.sdk.device.params.ble.belt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * Belt查询存储指令参数
 */
public class BLEBeltStorageQueryCommandParams implements DeviceCommandParams {

    public BLEBeltStorageQueryCommandParams() {

    }

    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildBeltStorageQueryCommand();
    }
}
