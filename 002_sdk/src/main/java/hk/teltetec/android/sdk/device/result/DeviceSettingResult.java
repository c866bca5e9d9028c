package hk.teltetec.android.sdk.device.result;

/**
 * 设备设置结果
 */
public interface DeviceSettingResult {
}
