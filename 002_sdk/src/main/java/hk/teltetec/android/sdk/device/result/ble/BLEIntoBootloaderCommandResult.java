/*
 * Result of the bootloader-entry command: a lone success flag that the JSON carries as 1 or 0.
 */
package hk.teltetec.android.sdk.device.result.ble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * 进入升级模式结果
 */
public class BLEIntoBootloaderCommandResult implements DeviceCommandResult {

    private boolean success;

    /**
     * The no-argument form leaves success false.
     */
    public BLEIntoBootloaderCommandResult() {
    }

    public BLEIntoBootloaderCommandResult(boolean success) {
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
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        // Replaces the boolean that fastjson wrote under success with the integer 1 or 0.
        jb.put("success", isSuccess() ? 1 : 0);
        return jb;
    }
}
