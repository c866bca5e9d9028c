/*
 * Holds a collection status and a rate reported by an insole. Both can be set through the
 * two-argument constructor or the setters, and they are written to JSON as-is.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BLEInsoleCollectStatusCommandResult implements DeviceCommandResult {

    private int status;
    private int rate;

    public BLEInsoleCollectStatusCommandResult(int status, int rate) {
        this.status = status;
        this.rate = rate;
    }

    /**
     * Leaves both values at 0 until a parser fills them through the setters.
     */
    public BLEInsoleCollectStatusCommandResult() {

    }

    public int getStatus() {
        return status;
    }

    public int getRate() {
        return rate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public JSONObject toJSONObject() {
        // Getter-based conversion yields just status and rate, as numbers.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
