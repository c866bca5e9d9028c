/*
 * Holds one read or notification from a device: the service and characteristic as plain ints, plus
 * the raw bytes. The public fields and the getters and setters read and write the same state.
 */
package hk.teltetec.android.sdk.device.ota.teltetec;

/**
 * 一次读取或通知的数据：服务、特征值（16位短 UUID）和数据
 */
public class BLEData {
    public int service;
    public int characteristic;
    public byte[] value;

    /**
     * Leaves service and characteristic at 0 and value null.
     */
    public BLEData() {
    }

    public BLEData(int service, int characteristic, byte[] value) {
        this.service = service;
        this.characteristic = characteristic;
        // The array is kept by reference, so later changes made by the caller show through
        // getValue.
        this.value = value;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(int characteristic) {
        this.characteristic = characteristic;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
