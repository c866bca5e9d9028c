/*
 * Receives the outcome of a device command. onSuccess gets the typed result and onError gets the
 * DeviceCallbackException; each is told which device it concerns.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * @description 设备命令类回调
 */

public interface DeviceCommandCallback<T extends DeviceCommandResult> {
    public void onSuccess(Device baseDevice, T result);

    public void onError(Device baseDevice, DeviceCallbackException error);
}
