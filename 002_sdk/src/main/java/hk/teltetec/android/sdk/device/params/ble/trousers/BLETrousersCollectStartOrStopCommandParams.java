/*
 * Describes a command that starts or stops collection and turns it into bytes stamped with a time.
 * The factories capture the current moment with enable 1 or 0. toBytes splits the stored timestamp
 * into local calendar fields and passes them, with the time-zone value from CommonUtils, to
 * BLEProtocolBuildAlg.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;

public class BLETrousersCollectStartOrStopCommandParams implements DeviceCommandParams {
    public static BLETrousersCollectStartOrStopCommandParams buildStartCommandParams() {
        return new BLETrousersCollectStartOrStopCommandParams(System.currentTimeMillis(), 1);
    }

    public static BLETrousersCollectStartOrStopCommandParams buildStopCommandParams() {
        return new BLETrousersCollectStartOrStopCommandParams(System.currentTimeMillis(), 0);
    }

    /**
     * toBytes sends any value other than 1 as 0, so enable 2 or -1 both mean stop.
     */
    private int enable;
    private long date;

    /**
     * Leaves date at 0, so unless setDate is called, toBytes encodes the epoch moment as seen in
     * the default time zone.
     */
    public BLETrousersCollectStartOrStopCommandParams() {
    }

    public BLETrousersCollectStartOrStopCommandParams(long date, int enable) {
        this.date = date;
        this.enable = enable;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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
        // first argument: 1 starts collecting, 0 stops it
        return BLEProtocolBuildAlg.buildTrousersCollectStartOrStopCommand((short) (enable == 1 ? 1 : 0), (short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND));
    }
}
