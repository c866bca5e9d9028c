/*
 * Collects the outcome of connecting several devices: connected Device objects go in a list, and
 * failures are keyed by address with their exception. Both collections start empty, not null, and
 * the setters replace a whole collection.
 */
package hk.teltetec.android.sdk.device.result;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量连接结果：连接成功的设备，以及连接失败的地址和对应错误
 */
public class BatchDeviceConnectResult {
    /**
     * 连接成功的设备
     */
    private List<Device> devices = new ArrayList<Device>();
    /**
     * 连接失败的设备地址 -> 错误
     */
    private Map<String, DeviceCallbackException> errors = new HashMap<String, DeviceCallbackException>();

    public BatchDeviceConnectResult() {
    }

    public List<Device> getDevices() {
        // Returns the live list, so changes made through it alter this result.
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public Map<String, DeviceCallbackException> getErrors() {
        return errors;
    }

    public void setErrors(Map<String, DeviceCallbackException> errors) {
        // Passing null here makes getErrors return null.
        this.errors = errors;
    }
}
