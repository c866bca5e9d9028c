/*
 * Holds one live heart-rate reading from the shirt and serializes it with fastjson's getter-based
 * mapping, giving a JSON object with the single key hr.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 心率衣实时心率
 */
public class BLEHeartShirtRateEventResult implements DeviceEventResult {
    private int hr;

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }

}
