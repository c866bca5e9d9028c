package hk.teltetec.android.sdk.device.params.ble.belt;

import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

/**
 * Belt呼吸通知指令参数
 */
public class BLEBeltNotifyBreathCommandParams implements DeviceCommandParams {

    private boolean enable;

    public BLEBeltNotifyBreathCommandParams() {
    }

    public BLEBeltNotifyBreathCommandParams(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * BLEBeltDevice handles this command with its breath analyzer and sends nothing, so there is no
     * frame.
     */
    @Override
    public byte[] toBytes() {
        return new byte[0];
    }
}
