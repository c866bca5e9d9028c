/*
 * Holds the outcome of a clear-all command on the trousers device, a success flag and a short
 * code, and renders it as a fastjson object for callers.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BLETrousersClearAllCommandResult implements DeviceCommandResult {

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
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        // Replaces the boolean entry that fastjson produced from isSuccess with 1 or 0, so the
        // output reads success as 1 or 0.
        jb.put("success", isSuccess() ? 1 : 0);
        return jb;
    }

}
