package hk.teltetec.android.sdk.device.ota;

import android.content.Context;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;

import java.io.File;

/**
 * 设备固件升级
 */
public interface DeviceFirmwareUpgrade
{
    /**
     * Codes are passed unchanged to DeviceFirmwareUpgradeCallback.onStatusChange. They are not the
     * "s" log steps; STATUS_RECONNECTED (5), for example, logs step 2 or 5. BLEFirmwareUpgradeBase
     * itself raises PREPARE_UPGRADE, BLE_SCAN, RECONNECTED, TRANSMIT_START and TRANSMIT_COMPLETE.
     */
    int STATUS_PREPARE_UPGRADE = 1; //开始升级
    int STATUS_INTO_BOOTLOADER = 2; //进入bootloader状态
    int STATUS_OUT_BOOTLOADER = 3; //退出bootloader状态
    int STATUS_DISCONNECTED = 4; //连接断开
    int STATUS_RECONNECTED = 5; //重新连接完成
    int STATUS_BLE_SCAN = 6; //蓝牙扫描
    int STATUS_TRANSMIT_START = 7; //固件传输开始
    int STATUS_TRANSMIT_COMPLETE = 8; //固件传输完成

    /**
     * 开始升级
     *
     * @param context  android上下文
     * @param device   目标设备
     * @param file     升级固件
     * @param callback 回调
     */
    void start(Context context, Device device, File file, DeviceFirmwareUpgradeCallback callback);

    /**
     * 准备升级
     */
    void prepareUpgrade();

    /**
     * 当升级操作状态发生变化
     *
     * @param status 状态码
     */
    void onStatusChange(int status);

    /**
     * 当提交进度
     *
     * @param totalSize   文件总大小
     * @param sucessCount 成功大小
     */
    void onTransmitProgress(long totalSize, long sucessCount);

    /**
     * 成功完成固件数据传输
     */
    void onTransmitComplete();

    /**
     * 当升级成功
     */
    void onUpgradeSuccess();

    /**
     * 当升级期间产生异常
     *
     * @param error 错误信息
     */
    void onUpgradeError(DeviceCallbackException error);

    /**
     * 数据传输状态
     */
    boolean isTransmitSuccess();

    /**
     * 是否传输中
     */
    boolean isTransmiting();
}
