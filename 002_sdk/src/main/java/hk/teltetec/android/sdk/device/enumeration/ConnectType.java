/*
 * Lists the three link kinds a device can use, each with a fixed code from 1 to 3.
 */
package hk.teltetec.android.sdk.device.enumeration;

/**
 * 连接类型
 */
public enum ConnectType {
    BLE(1), //蓝牙
    WIFI(2), //Wifi连接
    GPS(3); //GPS

    private int value;

    ConnectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
