package hk.teltetec.android.sdk.device.params;

/**
 * Device配置参数基类
 */
public interface DeviceSettingParams {
}
