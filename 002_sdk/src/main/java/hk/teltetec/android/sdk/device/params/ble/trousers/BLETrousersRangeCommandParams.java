/*
 * Wraps a timestamp for the range command and encodes it as local year, month, day, hour, minute
 * and second plus the time-zone value. A zero date means now: getDate fills it in lazily, and
 * toBytes reads the date only through getDate.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class BLETrousersRangeCommandParams implements DeviceCommandParams {
    private long date;

    public BLETrousersRangeCommandParams(Date date) {
        this.date = date.getTime();
    }

    public BLETrousersRangeCommandParams(long date) {
        this.date = date;
    }

    public BLETrousersRangeCommandParams() {
    }

    /**
     * Stores the substituted time, so once read, later calls and toBytes return the same moment;
     * setDate(0) makes the next read take the clock again.
     */
    public long getDate() {
        if (date == 0L)
            date = System.currentTimeMillis();
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    @Override
    public byte[] toBytes() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDate());
        return BLEProtocolBuildAlg.buildTrousersRangeCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND));
    }
}
