/*
 * Holds device info as a string map, used both as a command result and as an event result, and
 * serializes it to JSON under the key info.
 */
package hk.teltetec.android.sdk.device.result.ble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息结果，既是读取信息命令的结果，也是信息/电量事件的结果
 */
public class BLEDeviceInfoResult implements DeviceCommandResult, DeviceEventResult {
    private Map<String, String> info = new HashMap<String, String>();

    public BLEDeviceInfoResult() {
    }

    /**
     * Keeps a copy, so the result does not change when the device updates its own info later.
     */
    public BLEDeviceInfoResult(Map<String, String> info) {
        // A null map makes the HashMap copy constructor throw NullPointerException.
        this.info = new HashMap<String, String>(info);
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public void setInfo(Map<String, String> info) {
        // Unlike the constructor, this keeps the caller's map itself, not a copy.
        this.info = info;
    }

    @Override
    public JSONObject toJSONObject() {
        return (JSONObject) JSON.toJSON(this);
    }
}
