/*
 * Time-sync command for the shirt that holds one epoch-millisecond instant. toBytes breaks the
 * instant into local year, month, day, hour, minute and second and passes them with the current
 * zone value to BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class BLEHeartShirtSyncTimeCommandParams implements DeviceCommandParams {//ble heart -sync time

    private long date;

    public BLEHeartShirtSyncTimeCommandParams(Date date){
        this.date = date.getTime();
    }

    public BLEHeartShirtSyncTimeCommandParams(long date){
        this.date = date;
    }

    /**
     * Leaves date at 0, so unless setDate is called the command carries the epoch instant.
     */
    public BLEHeartShirtSyncTimeCommandParams(){}

    public long getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    @Override
    public byte[] toBytes() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDate());
        // Month is sent 1-based; for example, December reads 11 from Calendar and goes out as 12.
        return BLEProtocolBuildAlg.buildHeartShirtSyncTimeCommand(
                (short) CommonUtils.getCurrentTimeZone(),
                (short) calendar.get(Calendar.YEAR),
                (short) (calendar.get(Calendar.MONTH) + 1),
                (short) calendar.get(Calendar.DAY_OF_MONTH),
                (short) calendar.get(Calendar.HOUR_OF_DAY),
                (short) calendar.get(Calendar.MINUTE),
                (short) calendar.get(Calendar.SECOND)
        );
    }
}
