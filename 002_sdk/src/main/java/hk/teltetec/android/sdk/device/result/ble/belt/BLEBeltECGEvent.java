/*
 * ECG event result: an enable flag and an array of heart values, both passed to JSON as fastjson
 * makes them from the getters.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * ECG事件: hearts is null until set.
 */
public class BLEBeltECGEvent implements DeviceEventResult {

    private boolean enable;
    private double[] hearts;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public double[] getHearts() {
        return hearts;
    }

    public void setHearts(double[] hearts) {
        // Keeps the caller's array itself; no copy is made.
        this.hearts = hearts;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
