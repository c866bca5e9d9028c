/*
 * Result of writing the device ID, shaped like the other success-and-code results: the JSON
 * carries code as a number and success as 1 or 0.
 */
package hk.teltetec.android.sdk.device.result.ble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 写入设备ID结果
 */
public class BLEWriteDeviceIdCommandResult implements DeviceCommandResult {

    private boolean success;
    private short code;

    public BLEWriteDeviceIdCommandResult() {
    }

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
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        // This runs after the bean conversion, which first writes success as true or false.
        jb.put("success", isSuccess() ? 1 : 0);
        return jb;
    }
}
