/*
 * Holds a permission code, and toBytes turns it into a command frame through BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLESendPermissionCodeCommandParams implements DeviceCommandParams {

    private int code;

    public BLESendPermissionCodeCommandParams(int code) {
        this.code = code;
    }

    /**
     * Leaves code at 0 until setCode is called; toBytes reads the field each time, so later
     * setCode calls change the output.
     */
    public BLESendPermissionCodeCommandParams() {
    }

    public int getCode() {
        return code;
    }

    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildSendPermissionCommand(code);
    }

    public void setCode(int code) {
        this.code = code;
    }
}
