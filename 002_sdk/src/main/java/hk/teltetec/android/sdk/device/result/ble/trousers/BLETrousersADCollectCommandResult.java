/*
 * Holds the collection settings the trousers report back after a collect start or stop command: an
 * int r0 plus three shorts for the fss rate, the accelerometer range and the accelerometer rate.
 * toJSONObject hands the bean to fastjson, so the keys follow the getter names and the values are
 * the numbers exactly as set.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * Reply to collect start or stop: the collection config, as in the pregnancy belt's result.
 */
public class BLETrousersADCollectCommandResult implements DeviceCommandResult {
    private int r0;
    private short fssRate;
    private short accRange;
    private short accRate;

    public int getR0() {
        return r0;
    }

    public void setR0(int r0) {
        this.r0 = r0;
    }

    public short getFssRate() {
        return fssRate;
    }

    public void setFssRate(short fssRate) {
        this.fssRate = fssRate;
    }

    public short getAccRange() {
        return accRange;
    }

    public void setAccRange(short accRange) {
        this.accRange = accRange;
    }

    public short getAccRate() {
        return accRate;
    }

    public void setAccRate(short accRate) {
        this.accRate = accRate;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }
}
