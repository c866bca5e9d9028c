/*
 * Section-rate query for the shirt covering a begin and end instant in epoch milliseconds. toBytes
 * converts each instant into six local calendar fields with its own Calendar. It sends the zone
 * value first, then the six begin fields, then the six end fields, to BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class BLEHeartShirtSectionRateCommandParams implements DeviceCommandParams {

    private long beginDate;

    private long endDate;

    /**
     * Date arguments are read immediately through getTime, so a null Date throws here.
     */
    public BLEHeartShirtSectionRateCommandParams(Date beginDate,Date endDate){
        this.beginDate = beginDate.getTime();
        this.endDate = endDate.getTime();
    }

    public BLEHeartShirtSectionRateCommandParams(long beginDate,long endDate){
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * Begin and end are not compared, so an end earlier than the begin is sent unchanged.
     */
    @Override
    public byte[] toBytes() {
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.setTimeInMillis(getBeginDate());

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(getEndDate());
        // Both instants share one zone value; months get +1 because Calendar counts from 0, so 5
        // January is sent as month 1, day 5.
        return BLEProtocolBuildAlg.buildHeartShirtSectionRateCommand(
                (short) CommonUtils.getCurrentTimeZone(),
                (short) beginCalendar.get(Calendar.YEAR),
                (short) (beginCalendar.get(Calendar.MONTH) + 1),
                (short) beginCalendar.get(Calendar.DAY_OF_MONTH),
                (short) beginCalendar.get(Calendar.HOUR_OF_DAY),
                (short) beginCalendar.get(Calendar.MINUTE),
                (short) beginCalendar.get(Calendar.SECOND),

                (short) endCalendar.get(Calendar.YEAR),
                (short) (endCalendar.get(Calendar.MONTH) + 1),
                (short) endCalendar.get(Calendar.DAY_OF_MONTH),
                (short) endCalendar.get(Calendar.HOUR_OF_DAY),
                (short) endCalendar.get(Calendar.MINUTE),
                (short) endCalendar.get(Calendar.SECOND)
        );
    }
}
