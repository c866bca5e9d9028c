/*
 * Holds upper and lower heart rate bounds and hands them to the alert frame builder, max first and
 * then min. Nothing checks that minRate is below maxRate, so swapped or negative values go through
 * as given.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * 智能心率计 设置报警值: the upper and lower heart rate bounds go to the builder unchanged.
 */
public class BLEHeartShirtPlusSetupRateAlertCommandParams implements DeviceCommandParams {

    private short maxRate;//心率上限

    private short minRate;//心率下限

    public BLEHeartShirtPlusSetupRateAlertCommandParams() {
    }

    /**
     * The argument order is max first, which matches the builder call.
     */
    public BLEHeartShirtPlusSetupRateAlertCommandParams(short maxRate, short minRate) {
        this.maxRate = maxRate;
        this.minRate = minRate;
    }

    public short getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(short maxRate) {
        this.maxRate = maxRate;
    }

    public short getMinRate() {
        return minRate;
    }

    public void setMinRate(short minRate) {
        this.minRate = minRate;
    }

    @Override
    public byte[] toBytes() {
        // The getters are read on each call, so a setter used after construction takes effect on
        // the next toBytes.
        return BLEProtocolBuildAlg.buildHeartShirtPlusSetupRateAlertCommand(getMaxRate(), getMinRate());
    }
}
