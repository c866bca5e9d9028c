/*
 * Receives pushed device events; onData is given the source device and the typed event result.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * @description 设备事件
 */

public interface DeviceEventCallback<T extends DeviceEventResult> {
    public void onData(Device baseDevice, T msg);
}
