/*
 * Filters scan results before the caller sees them. The final onScanning forwards a result to
 * onFilterScanning only when onFilter returns true; subclasses also implement onStop and onError.
 */
package hk.teltetec.android.sdk.device.callback;

import hk.teltetec.android.sdk.device.result.DeviceScanResult;

/**
 * @description 添加过滤接口
 */

public abstract class DeviceManagerScanFilterCallback<T extends DeviceScanResult> implements DeviceManagerScanCallback<T> {
    @Override
    public final void onScanning(T msg) {
        if (onFilter(msg)) {
            onFilterScanning(msg);
        }
    }

    public abstract boolean onFilter(T msg);

    public abstract void onFilterScanning(T msg);
}
