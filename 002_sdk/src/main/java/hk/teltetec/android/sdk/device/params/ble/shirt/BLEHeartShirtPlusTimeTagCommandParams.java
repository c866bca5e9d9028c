/*
 * Time-tag command that carries an epoch-millisecond instant and a short flag. toBytes splits the
 * instant into year, month, day, hour, minute and second in the default time zone. It passes them
 * with the flag and the current zone value to BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;
import java.util.Date;

public class BLEHeartShirtPlusTimeTagCommandParams implements DeviceCommandParams {

    /**
     * Milliseconds since the epoch; the no-arg constructor leaves it 0, which encodes as the epoch
     * instant in local time.
     */
    private long date;

    /**
     * Defaults to 0 when a constructor without a flag is used.
     */
    private short flag;

    public BLEHeartShirtPlusTimeTagCommandParams(Date date){
        this.date = date.getTime();
    }

    public BLEHeartShirtPlusTimeTagCommandParams(long date){
        this.date = date;
    }

    public BLEHeartShirtPlusTimeTagCommandParams(Date date,short flag){
        this.date = date.getTime();
        this.flag = flag;
    }

    public BLEHeartShirtPlusTimeTagCommandParams(long date,short flag){
        this.date = date;
        this.flag = flag;
    }

    public BLEHeartShirtPlusTimeTagCommandParams(){}

    public short getFlag() {
        return flag;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = time;
    }

    /**
     * The zone value comes from the current default, not from the instant, so the sent offset and
     * the local fields are taken independently.
     */
    @Override
    public byte[] toBytes() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDate());
        return BLEProtocolBuildAlg.buildHeartShirtPlusTimeTagCommand(
                getFlag(),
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
