/*
 * Wraps one quality-check packet as an event result and hands its bytes to fastjson under the key
 * data.
 */
package hk.teltetec.android.sdk.device.result.ble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 质检数据：管道通道收到的一整包数据（以 \n 结尾）
 */
public class BLESendStartQCCommandResult implements DeviceEventResult {

    private byte[] data;

    public BLESendStartQCCommandResult() {
    }

    public BLESendStartQCCommandResult(byte[] data) {
        // Stores the caller's array as is, so later changes to that array show in this result.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public JSONObject toJSONObject() {
        return (JSONObject) JSON.toJSON(this);
    }
}
