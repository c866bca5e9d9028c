package hk.teltetec.android.sdk.device.params.ble.belt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

import java.util.Calendar;

/**
 * Belt开始存储指令参数
 */
public class BLEBeltStorageStartCommandParams implements DeviceCommandParams {

    /**
     * 存储时长
     */
    private short duration;

    public BLEBeltStorageStartCommandParams() {
    }

    public BLEBeltStorageStartCommandParams(short duration) {
        this.duration = duration;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    /**
     * Start time is the moment of the call in the default time zone, sent as year, month (1 to
     * 12), day, hour, minute, second, then the duration, the order of
     * BLEBeltProtocol.buildStorageStartCommand.
     */
    @Override
    public byte[] toBytes() {
        Calendar c = Calendar.getInstance();
        return BLEProtocolBuildAlg.buildBeltStorageStartCommand((short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND), getDuration());
    }
}
