/*
 * Receives scan progress. onScanning is given each device found, onStop is called when scanning
 * stops, and onError receives a failure.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.result.DeviceScanResult;

public interface DeviceManagerScanCallback<T extends DeviceScanResult> {

    /**
     * 扫描到设备回调
     *
     * @param msg 设备扫描结果
     */
    public void onScanning(T msg);

    /**
     * 扫描停止回调
     */
    public void onStop();

    /**
     * 异常扫描回调
     *
     * @param error
     */
    public void onError(DeviceCallbackException error);
}
