/*
 * Acknowledges an insole enable-acc command. It carries no data and always serializes as success
 * 1.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BLEInsoleEnableAccCommandResult implements DeviceCommandResult {

    public boolean isSuccess() {
        // Constant true, because no reply field is read.
        return true;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        jsonObject.put("success", isSuccess() ? 1 : 0);
        return jsonObject;
    }
}
