/*
 * Builds a trip history request chosen by a flag, with a start and an end timestamp. The factories
 * set flag 5 to read all trips, or flag 4 with a date range. toBytes turns each timestamp into
 * local calendar fields and sends both sets, after the flag and time-zone value, to
 * BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;

public class BLETrousersTripHistoryCommandParams implements DeviceCommandParams {
    /**
     * Both dates stay 0, so the request still carries two copies of the epoch moment in the
     * default time zone, for example 1970-01-01 00:00:00 under UTC.
     */
    public static BLETrousersTripHistoryCommandParams buildReadAllTrip() {
        BLETrousersTripHistoryCommandParams params = new BLETrousersTripHistoryCommandParams();
        params.setFlag(5);
        return params;
    }

    /**
     * Dates are epoch milliseconds; start is not checked to come before end.
     */
    public static BLETrousersTripHistoryCommandParams buildReadTripByDate(long startDate, long endDate) {
        BLETrousersTripHistoryCommandParams params = new BLETrousersTripHistoryCommandParams();
        params.setFlag(4);
        params.setStartDate(startDate);
        params.setEndDate(endDate);
        return params;
    }


    private int flag;
    private long startDate;
    private long endDate;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    @Override
    public byte[] toBytes() {
        // Each Calendar holds one timestamp; sharing one would make both field sets show the end
        // date.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getStartDate());
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(getEndDate());
        return BLEProtocolBuildAlg.buildTrousersTripHistoryCommand((short) flag, (short) CommonUtils.getCurrentTimeZone(),
                (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND),
                (short) c2.get(Calendar.YEAR), (short) (c2.get(Calendar.MONTH) + 1), (short) c2.get(Calendar.DATE), (short) c2.get(Calendar.HOUR_OF_DAY), (short) c2.get(Calendar.MINUTE), (short) c2.get(Calendar.SECOND));
    }
}
