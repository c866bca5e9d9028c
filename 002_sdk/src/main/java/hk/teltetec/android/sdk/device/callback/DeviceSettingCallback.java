/*
 * Receives the outcome of changing a device setting: onSuccess with the typed setting result, or
 * onError with the failure.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;

public interface DeviceSettingCallback<T extends DeviceSettingResult> {
    public void onSuccess(Device baseDevice, T result);

    public void onError(Device baseDevice, DeviceCallbackException error);
}
