/*
 * Keeps a moment as epoch milliseconds and turns it into the zone, year, month and day that the
 * sedentary frame needs; hour and smaller fields are dropped. The Date and long constructors and
 * setDate all set the same field, and the no-arg constructor leaves it at 0.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 久坐记录: the sedentary records of the given day.
 */
public class BLETrousersSedentaryCommandParams implements DeviceCommandParams {
    private long date;

    public BLETrousersSedentaryCommandParams() {
    }

    public BLETrousersSedentaryCommandParams(Date date) {
        // Throws NullPointerException on a null Date.
        this.date = date.getTime();
    }

    public BLETrousersSedentaryCommandParams(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    /**
     * Sent as zone, year, month (1 to 12) and day in the default time zone.
     */
    @Override
    public byte[] toBytes() {
        Calendar c = Calendar.getInstance();
        // The fields below come from the default time zone. Calendar.MONTH counts from 0, so March
        // reads as 2 and is sent as 3.
        c.setTimeInMillis(getDate());
        // The zone value comes from CommonUtils at call time, not from the stored milliseconds.
        return BLEProtocolBuildAlg.buildTrousersSedentaryCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE));
    }
}
