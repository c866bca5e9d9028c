/*
 * Carries a device's connection state change as an event result. The device reference stays on the
 * Java side, while toJSONObject hands the two numbers to fastjson.
 */
package hk.teltetec.android.sdk.device.result.ble;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 连接状态改变结果。state 为 BLEDevice.BLE_CONNECT_STATE_*，status 为系统回调的 GATT 状态码
 */
public class BLEConnectStateChangeResult implements DeviceEventResult {
    /**
     * The device is kept out of the JSON; only state and status go out.
     */
    @JSONField(serialize = false)
    private Device device;
    private int state;
    private int status;

    public BLEConnectStateChangeResult() {
    }

    /**
     * Status keeps its default 0 here; use the three-argument form when a GATT status is at hand.
     */
    public BLEConnectStateChangeResult(Device device, int state) {
        this.device = device;
        this.state = state;
    }

    public BLEConnectStateChangeResult(Device device, int state, int status) {
        this.device = device;
        this.state = state;
        this.status = status;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public JSONObject toJSONObject() {
        // fastjson builds the object from the bean getters, so renaming a getter renames its JSON
        // key.
        return (JSONObject) JSON.toJSON(this);
    }
}
