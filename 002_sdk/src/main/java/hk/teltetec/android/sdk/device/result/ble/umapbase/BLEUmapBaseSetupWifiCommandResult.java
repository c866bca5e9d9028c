/*
 * Carries the reply to a WiFi setup command, a boolean outcome plus a short code, and converts it
 * to JSON. fastjson first writes both getters, then the boolean success is replaced with 1 or 0
 * while code keeps its value as set.
 */
package hk.teltetec.android.sdk.device.result.ble.umapbase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 设置WiFi命令回复: a success flag and a code.
 */
public class BLEUmapBaseSetupWifiCommandResult implements DeviceCommandResult {
    private boolean success;
    private short code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = (JSONObject) JSON.toJSON(this);
        object.put("success", isSuccess() ? 1 : 0);
        return object;
    }
}
