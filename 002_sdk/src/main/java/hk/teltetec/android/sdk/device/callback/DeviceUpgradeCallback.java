package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * @description 升级回调
 */

public interface DeviceUpgradeCallback<T extends DeviceCommandResult> {
    /**
     * 升级成功回调
     *
     * @param baseDevice 设备对象
     */
    public void onSuccess(Device baseDevice, T result);

    /**
     * 升级进度回调
     *
     * @param baseDevice 设备对象
     * @param total      总进度
     * @param progress   已完成进度
     */
    public void onProgress(Device baseDevice, long total, long progress);

    /**
     * 错误回调
     *
     * @param baseDevice 设备对象
     * @param error      异常信息
     */
    public void onError(Device baseDevice, DeviceCallbackException error);
}
