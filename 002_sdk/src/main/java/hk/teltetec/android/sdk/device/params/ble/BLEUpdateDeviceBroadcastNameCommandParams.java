/*
 * Holds an advertisement name and writes it as the raw bytes of a fixed-length frame.
 */
package hk.teltetec.android.sdk.device.params.ble;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

import java.nio.ByteBuffer;

/**
 * 更新设备Advertisement名称命令
 */
public class BLEUpdateDeviceBroadcastNameCommandParams implements DeviceCommandParams {

    private String name;

    public BLEUpdateDeviceBroadcastNameCommandParams(String name) {
        this.name = name;
    }

    public BLEUpdateDeviceBroadcastNameCommandParams() {
    }

    @Override
    public byte[] toBytes() {
        // The buffer is always 6 bytes, so "ABC" gives 3 name bytes followed by 3 zero bytes; a
        // name longer than 6 bytes throws BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(6);
        byteBuffer.put(name.getBytes());
        return byteBuffer.array();
    }
}
