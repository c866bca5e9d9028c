/*
 * Wraps the status an insole returns for a firmware-upgrade protect command; the JSON carries only
 * a 1/0 success flag.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BleInsoleFirmwareUpgradeProtectCommandResult implements DeviceCommandResult {

    private short success;

    public BleInsoleFirmwareUpgradeProtectCommandResult(short success) {
        this.success = success;
    }

    public BleInsoleFirmwareUpgradeProtectCommandResult() {

    }

    public boolean isSuccess() {
        // Only 1 counts as success, the opposite of the start/stop results, where 0 does.
        return success == 1;
    }

    public void setSuccess(short status) {
        this.success = status;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        jsonObject.put("success", isSuccess() ? 1 : 0);
        return jsonObject;
    }
}
