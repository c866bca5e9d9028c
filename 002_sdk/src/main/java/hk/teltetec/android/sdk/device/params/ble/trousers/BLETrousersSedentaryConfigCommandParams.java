/*
 * Carries the three sedentary-reminder settings and passes them, through their getters, to
 * BLEProtocolBuildAlg to build the config command bytes.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLETrousersSedentaryConfigCommandParams implements DeviceCommandParams {
    private short type;//  type,       0：取消久坐提醒 1：设置久坐提醒
    private short nActDuration;//非运动阈值时间，单位 分钟
    private short actDuration;//久坐提醒检测窗口时间，单位 分钟

    /**
     * Values are stored as given with no range check; per the field notes durations are minutes
     * and type is 0 or 1.
     */
    public BLETrousersSedentaryConfigCommandParams(short type, short nActDuration, short actDuration) {
        this.type = type;
        this.nActDuration = nActDuration;
        this.actDuration = actDuration;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getnActDuration() {
        return nActDuration;
    }

    public void setnActDuration(short nActDuration) {
        this.nActDuration = nActDuration;
    }

    public short getActDuration() {
        return actDuration;
    }

    public void setActDuration(short actDuration) {
        this.actDuration = actDuration;
    }

    @Override
    public byte[] toBytes() {
        // Argument order is type, then non-activity threshold, then detection window; both
        // durations are short, so swapping them would still compile.
        return BLEProtocolBuildAlg.buildTrousersSedentaryConfigCommand(getType(), getnActDuration(), getActDuration());
    }
}
