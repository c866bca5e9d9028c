/*
 * Carries the outcome of a shirt heart-rate alert setting as one boolean and turns it into a JSON
 * object, with fastjson's bean output adjusted so that success reads as a number.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 心率Plus衣心率警报设置结果: a success flag.
 */
public class BLEHeartShirtPlusReteAlertCommandResult implements DeviceCommandResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        // "success" is sent as 1 or 0, not as a boolean.
        result.put("success", isSuccess() ? 1 : 0);
        return result;
    }
}
