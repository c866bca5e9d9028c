package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;

/**
 * @description 批量连接结果回调
 */

public interface BatchDeviceConnectCallback<T extends BatchDeviceConnectResult> {
    /**
     * 设备连接对象创建
     * @param deviceConnection
     * @param baseDevice
     */
    public void onCreated(DeviceManager.DeviceConnection deviceConnection, Device baseDevice);

    /**
     * 单个设备连接成功
     * @param deviceConnection
     * @param baseDevice
     */
    public void onConnectSuccess(DeviceManager.DeviceConnection deviceConnection, Device baseDevice);

    /**
     * 批量连接完成
     * @param result
     */
    public void onFinish(T result);

    /**
     * 批量连接错误
     * @param error
     */
    public void onError(DeviceCallbackException error);
}
