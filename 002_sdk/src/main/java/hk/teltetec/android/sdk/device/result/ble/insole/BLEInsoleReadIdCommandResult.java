/*
 * Carries the id returned by the insole's read-id command and serializes it with fastjson as a
 * single "id" key.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * Result of the insole read-id command: the device id.
 */
public class BLEInsoleReadIdCommandResult implements DeviceCommandResult {

    /**
     * A long that defaults to 0 until the parser sets it.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
