/*
 * Wraps the corset's live step count in a bean that fastjson turns into a JSON object with a
 * single "step" key.
 */
package hk.teltetec.android.sdk.device.result.ble.corset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 收托内衣实时数据: the step count of the live activity record.
 */
public class BLECorsetRealDataEventResult implements DeviceEventResult {

    /**
     * Defaults to 0 until set, and no range is checked.
     */
    private int step;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
