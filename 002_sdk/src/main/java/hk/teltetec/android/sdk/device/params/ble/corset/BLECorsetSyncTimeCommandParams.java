package hk.teltetec.android.sdk.device.params.ble.corset;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 同步时间: the device clock is set to the given date.
 */
public class BLECorsetSyncTimeCommandParams implements DeviceCommandParams {
    private long date;

    public BLECorsetSyncTimeCommandParams() {
    }

    public BLECorsetSyncTimeCommandParams(Date date) {
        this.date = date.getTime();
    }

    public BLECorsetSyncTimeCommandParams(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    /**
     * Sent as zone, year, month (1 to 12), day, hour, minute and second in the default time zone,
     * as the heartbeat.
     */
    @Override
    public byte[] toBytes() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDate());
        return BLEProtocolBuildAlg.buildCorsetSyncTimeCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND));
    }
}
