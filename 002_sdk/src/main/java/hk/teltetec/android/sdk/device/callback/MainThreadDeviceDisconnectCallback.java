/*
 * Delivers disconnect outcomes on the UI thread. Each interface method posts a Runnable through
 * UIUtils.runOnUiThread that calls the matching abstract method.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.core.utils.UIUtils;
import hk.teltetec.android.sdk.device.Device;

public abstract class MainThreadDeviceDisconnectCallback implements DeviceDisconnectCallback {

    /**
     * The device is captured as final so the Runnable can hand it to onMainThreadSucceed.
     */
    @Override
    public void onSucceed(final Device baseDevice) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadSucceed(baseDevice);
            }
        });
    }

    /**
     * The error is forwarded unchanged.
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
    public abstract void onMainThreadSucceed(Device baseDevice);

    public abstract void onMainThreadError(Device baseDevice, DeviceCallbackException error);
}
