/*
 * Delivers scan notifications on the UI thread. It implements the raw DeviceManagerScanCallback
 * type, so onScanning receives a plain DeviceScanResult.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.core.utils.UIUtils;
import hk.teltetec.android.sdk.device.result.DeviceScanResult;

public abstract class MainThreadDeviceManagerScanCallback<T extends DeviceScanResult> implements DeviceManagerScanCallback {

    /**
     * 扫描到设备回调
     *
     * @param msg 设备扫描结果
     */
    protected abstract void onMainThreadScanning(T msg);

    protected abstract void onMainThreadStop();

    protected abstract void onMainThreadError(DeviceCallbackException error);

    /**
     * The cast to T is unchecked because of erasure. A result of another subtype therefore fails
     * only inside the subclass's onMainThreadScanning.
     */
    @Override
    public void onScanning(final DeviceScanResult msg) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadScanning((T) msg);
            }
        });
    }

    /**
     * onMainThreadStop takes no arguments, so nothing needs to be captured.
     */
    @Override
    public void onStop() {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadStop();
            }
        });
    }

    /**
     * The abstract targets are protected, so these public methods are the only way for outside
     * callers to reach them.
     */
    @Override
    public void onError(final DeviceCallbackException error) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadError(error);
            }
        });
    }
}
