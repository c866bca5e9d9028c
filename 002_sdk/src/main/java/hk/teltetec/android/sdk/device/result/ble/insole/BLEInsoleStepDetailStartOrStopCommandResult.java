/*
 * Wraps the status code an insole returns for a step-detail start or stop command, where 0 means
 * success.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BLEInsoleStepDetailStartOrStopCommandResult implements DeviceCommandResult {

    private short success;

    public short getSuccess() {
        return success;
    }

    public void setSuccess(short success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success == 0;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        // Puts the raw code under success, so in this JSON 0 means success, unlike the 1/0 flags
        // of the clear results.
        jsonObject.put("success", getSuccess());
        return jsonObject;
    }
}
