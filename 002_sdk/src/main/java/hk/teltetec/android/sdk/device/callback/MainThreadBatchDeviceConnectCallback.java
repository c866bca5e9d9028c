/*
 * Adapts batch-connect notifications so that subclass code runs on the UI thread. Each interface
 * method wraps its arguments in a Runnable, hands it to UIUtils.runOnUiThread, and the Runnable
 * calls the matching onMainThread method.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.core.utils.UIUtils;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;

/**
 * @description 批量连接结果回调(主线程)
 */
public abstract class MainThreadBatchDeviceConnectCallback<T extends BatchDeviceConnectResult> implements BatchDeviceConnectCallback<T> {
    /**
     * 设备连接对象创建
     *
     * @param deviceConnection
     * @param baseDevice
     */
    public abstract void onMainThreadCreated(DeviceManager.DeviceConnection deviceConnection, Device baseDevice);

    /**
     * 单个设备连接成功
     *
     * @param deviceConnection
     * @param baseDevice
     */
    public abstract void onMainThreadConnectSuccess(DeviceManager.DeviceConnection deviceConnection, Device baseDevice);

    /**
     * 批量连接完成
     *
     * @param result
     */
    public abstract void onMainThreadFinish(T result);

    /**
     * 批量连接错误
     *
     * @param error
     */
    public abstract void onMainThreadError(DeviceCallbackException error);

    /**
     * Marked final so that a subclass cannot skip the thread switch. The parameters are final
     * because the anonymous Runnable captures them.
     */
    @Override
    public final void onCreated(final DeviceManager.DeviceConnection deviceConnection, final Device baseDevice) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadCreated(deviceConnection, baseDevice);
            }
        });
    }

    /**
     * Each single-device success is handed off separately, so one batch may produce several
     * onMainThreadConnectSuccess calls.
     */
    @Override
    public final void onConnectSuccess(final DeviceManager.DeviceConnection deviceConnection, final Device baseDevice) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadConnectSuccess(deviceConnection, baseDevice);
            }
        });
    }

    /**
     * The whole batch result object is passed through unchanged to onMainThreadFinish.
     */
    @Override
    public final void onFinish(final T result) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadFinish(result);
            }
        });
    }

    /**
     * The error is forwarded as received; its code stays available through getCode.
     */
    @Override
    public final void onError(final DeviceCallbackException error) {
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMainThreadError(error);
            }
        });
    }
}
