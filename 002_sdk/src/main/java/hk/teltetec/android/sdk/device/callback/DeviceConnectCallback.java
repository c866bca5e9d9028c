/*
 * Receives the outcome of connecting a device: onSucceed with the typed connect result, or onError
 * with the failure.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceConnectResult;

public interface DeviceConnectCallback<T extends DeviceConnectResult> {
    public void onSucceed(Device baseDevice, T result);

    public void onError(Device baseDevice, DeviceCallbackException error);
}
