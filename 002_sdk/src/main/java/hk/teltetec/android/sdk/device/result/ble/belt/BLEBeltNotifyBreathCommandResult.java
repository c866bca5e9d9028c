/*
 * Result of switching breath analysis on or off. It holds only success, which its JSON form gives
 * as 1 or 0.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 呼吸分析开关: success when the breath analyzer took the requested state.
 */
public class BLEBeltNotifyBreathCommandResult implements DeviceCommandResult {

    private boolean success;

    /**
     * Leaves success false until it is set.
     */
    public BLEBeltNotifyBreathCommandResult() {
    }

    public BLEBeltNotifyBreathCommandResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        // Puts 1 or 0 under success, replacing the boolean from the bean conversion.
        result.put("success", isSuccess() ? 1 : 0);
        return result;
    }
}
