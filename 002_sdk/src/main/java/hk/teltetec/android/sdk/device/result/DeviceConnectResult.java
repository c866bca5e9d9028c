package hk.teltetec.android.sdk.device.result;

/**
 * 设备连接结果
 */
public interface DeviceConnectResult {
}
