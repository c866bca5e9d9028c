package hk.teltetec.android.sdk.device.ota;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;

/**
 * 设备固件升级回调
 */
public interface DeviceFirmwareUpgradeCallback
{
    /**
     * 开始升级
     *
     * @param device  设备
     */
    void start(Device device);

    /**
     * 升级状态发生变化
     *
     * @param device 设备
     * @param status 状态
     */
    void onStatusChange(Device device, int status);

    /**
     * 升级进度，用于升级过程中的文件传输阶段
     *
     * @param totalSize  总共文件大小
     * @param sendCount  已经发送的数量
     */
    void onProgress(Device device, long totalSize, long sendCount);

    /**
     * 升级完成
     *
     * @param device    设备
     */
    void onSuccess(Device device);

    /**
     * 升级错误
     *
     * @param device    设备
     * @param error     错误信息
     */
    void onError(Device device, DeviceCallbackException error);
}
