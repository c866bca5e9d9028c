/*
 * Result of clearing all stored belt data: success and a short code, with success rendered in JSON
 * as 1 or 0.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 腰带清除所有存储数据: a success flag and a code.
 */
public class BLEBeltStorageClearCommandResult implements DeviceCommandResult {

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
        JSONObject result = (JSONObject) JSON.toJSON(this);
        // Replaces the boolean fastjson wrote under success with the integer form; code is left as
        // it is.
        result.put("success", isSuccess() ? 1 : 0);
        return result;
    }
}
