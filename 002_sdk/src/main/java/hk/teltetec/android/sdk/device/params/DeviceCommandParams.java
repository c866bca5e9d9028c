package hk.teltetec.android.sdk.device.params;

/**
 *Device指令参数基类
 */
public interface DeviceCommandParams {

    /**
     * 参数转换成byte数组
     * @return byte[]
     */
    public byte[] toBytes();
}
