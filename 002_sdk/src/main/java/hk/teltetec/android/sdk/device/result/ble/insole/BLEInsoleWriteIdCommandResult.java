package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * Result of the insole write-id command: a success flag.
 */
public class BLEInsoleWriteIdCommandResult implements DeviceCommandResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * JSON.toJSON writes "success" as a boolean through isSuccess. The put replaces it with 1 or
     * 0.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        jsonObject.put("success", isSuccess() ? 1 : 0);
        return jsonObject;
    }
}
