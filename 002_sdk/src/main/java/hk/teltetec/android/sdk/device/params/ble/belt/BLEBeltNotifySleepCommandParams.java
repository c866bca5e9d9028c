/*
 * Carries whether sleep results should be reported and how often. Because toBytes returns an empty
 * array, no bytes reach the device, and these values matter only to code that reads the getters.
 */
package hk.teltetec.android.sdk.device.params.ble.belt;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * Belt睡眠通知指令参数
 */
public class BLEBeltNotifySleepCommandParams implements DeviceCommandParams {

    /**
     * Defaults to false when the no-arg constructor is used.
     */
    private boolean enable;
    /**
     * 睡眠结果间隔（秒），0及以下不定期输出
     */
    private int interval;

    public BLEBeltNotifySleepCommandParams() {
    }

    public BLEBeltNotifySleepCommandParams(boolean enable, int interval) {
        this.enable = enable;
        this.interval = interval;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * BLEBeltDevice handles this command with its sleep analyzer and sends nothing, so there is no
     * frame.
     */
    @Override
    public byte[] toBytes() {
        // Returns a new zero-length array on each call, never null, so callers can test the length
        // instead of checking for null.
        return new byte[0];
    }
}
