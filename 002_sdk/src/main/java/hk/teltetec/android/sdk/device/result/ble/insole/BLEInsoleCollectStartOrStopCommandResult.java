/*
 * Holds the outcome of an insole collection start or stop command and turns it into a fastjson
 * object in which success appears as the number 1 or 0 rather than as a boolean.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * Result of starting or stopping collection: a success flag and the raw byte as the code.
 */
public class BLEInsoleCollectStartOrStopCommandResult implements DeviceCommandResult {

    private boolean success;
    private byte code;

    public BLEInsoleCollectStartOrStopCommandResult(boolean success, byte code) {
        this.success = success;
        this.code = code;
    }

    /**
     * Leaves success false and code 0, the Java defaults, until the setters are called.
     */
    public BLEInsoleCollectStartOrStopCommandResult() {

    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        // JSON.toJSON has already written "success" as a boolean through isSuccess; this put
        // overwrites that key with 1 or 0.
        jsonObject.put("success", isSuccess() ? 1 : 0);
        return jsonObject;
    }
}
