/*
 * Holds the device's reply to a corset clear-all command as a success flag and a short code, and
 * turns it into JSON.
 */
package hk.teltetec.android.sdk.device.result.ble.corset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BLECorsetClearAllCommandResult implements DeviceCommandResult {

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
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        // Overwrites the boolean that fastjson's getter-based conversion wrote for success with 1
        // or 0, and leaves code as a number.
        jsonObject.put("success", isSuccess() ? 1 : 0);
        return jsonObject;
    }
}
