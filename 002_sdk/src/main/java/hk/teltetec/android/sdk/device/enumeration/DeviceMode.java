/*
 * Tells whether a device runs its normal application (0) or upgrade bootloader (1).
 */
package hk.teltetec.android.sdk.device.enumeration;

/**
 * 设备模式
 */
public enum DeviceMode {
    Application(0), //应用程序模式
    BootLoader(1); //升级模式

    private int value;

    DeviceMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
