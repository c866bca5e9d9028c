/*
 * Delivers connect outcomes to subclass code on the UI thread through UIUtils.runOnUiThread. The
 * callback classes that use a Handler post to it directly instead.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.core.utils.UIUtils;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceConnectResult;

public abstract class MainThreadDeviceConnectCallback<T extends DeviceConnectResult> implements DeviceConnectCallback<T> {

    /**
     * Not final: a subclass that overrides this without calling super receives the result on the
     * caller's thread.
     */
    @Override
    public void onSucceed(final Device baseDevice, final T result) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadSucceed(baseDevice, result);
            }
        });
    }

    /**
     * Captures the device and error so that the Runnable can pass them to onMainThreadError.
     */
    @Override
    public void onError(final Device baseDevice, final DeviceCallbackException error) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadError(baseDevice, error);
            }
        });
    }

    /**
     * 进入主线程后续执行方法
     */
    public abstract void onMainThreadSucceed(Device baseDevice, T result);

    public abstract void onMainThreadError(Device baseDevice, DeviceCallbackException error);
}
