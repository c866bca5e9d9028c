/*
 * Holds a device id string, and toBytes builds the write-id command frame from it through
 * BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * 写入设备ID命令
 */
public class BLEWriteDeviceIdCommandParams implements DeviceCommandParams {

    private String id;

    public BLEWriteDeviceIdCommandParams(String id) {
        this.id = id;
    }

    public BLEWriteDeviceIdCommandParams() {
    }

    public String getId() {
        return id;
    }

    @Override
    public byte[] toBytes() {
        // id is read at call time, so setId after construction changes the frame; the no-arg
        // constructor leaves id null until it is set.
        return BLEProtocolBuildAlg.buildWriteDeviceIdCommand(id);
    }

    public void setId(String id) {
        this.id = id;
    }
}
