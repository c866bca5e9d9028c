/*
 * Wraps one short option that toBytes passes straight to the location frame builder. Nothing
 * checks its range, so any short, including a negative one, reaches the builder.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * 智能心率计 位置: the option goes to the builder unchanged.
 */
public class BLEHeartShirtPlusLocationCommandParams implements DeviceCommandParams {

    private short option;

    /**
     * Leaves option at 0 until setOption is called.
     */
    public BLEHeartShirtPlusLocationCommandParams() {
    }

    public BLEHeartShirtPlusLocationCommandParams(short option) {
        this.option = option;
    }

    public short getOption() {
        return option;
    }

    public void setOption(short option) {
        this.option = option;
    }

    @Override
    public byte[] toBytes() {
        return BLEProtocolBuildAlg.buildHeartShirtPlusLocationCommand(getOption());
    }
}
