/*
 * Result of the real-time step notify command, giving the notify state and a success flag.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 腰带实时步数通知指令: the notify state the belt took and a success flag.
 */
public class BLEBeltNotifyStepCommandResult implements DeviceCommandResult {

    private boolean enable;
    private boolean success;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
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
        // Only success is turned into 1 or 0; enable stays a JSON boolean, so readers see the two
        // flags in different forms.
        result.put("success", isSuccess() ? 1 : 0);
        return result;
    }
}
