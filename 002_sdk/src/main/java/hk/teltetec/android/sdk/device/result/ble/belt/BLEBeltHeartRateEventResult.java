/*
 * Heart-rate event result that pairs an enable flag with an integer heart value; toJSONObject
 * gives the keys enable and heart.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 心率事件: heart is 0 while enable is false.
 */
public class BLEBeltHeartRateEventResult implements DeviceEventResult {

    private boolean enable;
    private int heart;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        // This is set independently of enable; nothing in this class ties the two together.
        this.heart = heart;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
