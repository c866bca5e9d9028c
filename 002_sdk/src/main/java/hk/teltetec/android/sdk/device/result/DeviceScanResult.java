package hk.teltetec.android.sdk.device.result;

/**
 * 扫描结果
 */
public interface DeviceScanResult {
}
