/*
 * Receives the outcome of disconnecting a device: onSucceed or onError.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;

public interface DeviceDisconnectCallback {
    public void onSucceed(Device baseDevice);

    public void onError(Device baseDevice, DeviceCallbackException error);
}
