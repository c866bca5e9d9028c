/*
 * Holds the moment to set on the device and encodes it for the time sync command as local calendar
 * fields plus the time-zone value from CommonUtils.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class BLETrousersSyncTimeCommandParams implements DeviceCommandParams {
    private long date;

    /**
     * Copies the Date's millisecond value, so later changes to that Date object do not affect this
     * command; a null Date throws NullPointerException.
     */
    public BLETrousersSyncTimeCommandParams(Date date) {
        this.date = date.getTime();
    }

    public BLETrousersSyncTimeCommandParams(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    @Override
    public byte[] toBytes() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getDate());
        // Calendar months start at 0, so the +1 sends March as 3.
        return BLEProtocolBuildAlg.buildTrousersSyncTimeCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND));
    }
}
