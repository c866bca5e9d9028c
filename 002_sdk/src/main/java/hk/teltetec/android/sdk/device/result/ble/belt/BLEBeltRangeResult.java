/*
 * Command result with the belt's resister range and acceleration range, sent to JSON as range and
 * accRange.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 腰带锻炼力度: the resister range and the acceleration range read from the belt.
 */
public class BLEBeltRangeResult implements DeviceCommandResult {

    private int range;
    /**
     * This is the same pair of values that BLEBeltRealSensorEventResult carries next to its sensor
     * arrays.
     */
    private int accRange;

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getAccRange() {
        return accRange;
    }

    public void setAccRange(int accRange) {
        this.accRange = accRange;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
