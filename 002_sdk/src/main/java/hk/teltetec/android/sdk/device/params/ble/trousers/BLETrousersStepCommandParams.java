package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 历史步数: the days of steps the device holds from the given date and hour on.
 */
public class BLETrousersStepCommandParams implements DeviceCommandParams {
    private long date;

    public BLETrousersStepCommandParams() {
    }

    public BLETrousersStepCommandParams(Date date) {
        this.date = date.getTime();
    }

    public BLETrousersStepCommandParams(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    /**
     * Sent as zone, year, month (1 to 12), day and hour in the default time zone.
     */
    @Override
    public byte[] toBytes() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDate());
        return BLEProtocolBuildAlg.buildTrousersStepCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY));
    }
}
