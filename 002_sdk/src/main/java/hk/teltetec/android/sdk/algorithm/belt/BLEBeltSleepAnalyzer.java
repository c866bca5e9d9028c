package hk.teltetec.android.sdk.algorithm.belt;

import java.util.Calendar;
import java.util.Date;

/**
 * The sleep analyser for the BLE belt
 */
public class BLEBeltSleepAnalyzer {
    private Date startTime;
    private boolean enable;
    private long inst;

    /**
     * Init the sleep analyser, see {@link BLEBeltAlg#InitSleepAnalyzer()}
     *
     * @throws Exception
     */
    public void init() throws Exception {
        // Native handle owned by this instance and released by exit().
        this.inst = BLEBeltAlg.InitSleepAnalyzer();
        this.enable = true;
        // Captured at init; poll() reports against this hour.
        this.startTime = new Date();
    }

    /**
     * {@link BLEBeltAlg#SendDataToSleepAnalyzer(long, double, double, double)}
     *
     * @param accx the accelerometer x
     * @param accy the accelerometer y
     * @param accz the accelerometer z
     * @return true is successful,false is other way
     */
    public boolean push(double accx, double accy, double accz) {
        boolean ret = false;
        int ec = BLEBeltAlg.SendDataToSleepAnalyzer(inst, accx, accy, accz);

        if (ec == BLEBeltAlg.ErrorCode_Success) {
            ret = true;
        }
        return ret;
    }

    /**
     * {@link BLEBeltAlg#RcvDataFrmSleepAnalyzer(long, int, BLEBeltAlg.SleepAnalyzerOut)},
     * using the hour of the start time as the start hour
     *
     * @return {@link BLEBeltAlg.SleepAnalyzerOut}, null if the analyser returns an error
     */
    public BLEBeltAlg.SleepAnalyzerOut poll() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartTime());
        // Hour 0-23 in the default time zone; calling poll before init passes a null date to
        // setTime, which throws.
        int hourStart = calendar.get(Calendar.HOUR_OF_DAY);

        // A new output object per call.
        BLEBeltAlg.SleepAnalyzerOut out = new BLEBeltAlg.SleepAnalyzerOut();
        int ec = BLEBeltAlg.RcvDataFrmSleepAnalyzer(inst, hourStart, out);
        // Any code other than success gives null.
        if (ec != BLEBeltAlg.ErrorCode_Success) {
            out = null;
        }
        return out;
    }

    /**
     * {@link BLEBeltAlg#ExitSleepAnalyzer(long)}
     *
     * @throws Exception
     */
    public void exit() throws Exception {
        BLEBeltAlg.ExitSleepAnalyzer(inst);
        // startTime is kept after exit.
        this.enable = false;
    }

    /**
     * @return true is enable after {@link BLEBeltSleepAnalyzer#init()}
     * and before {@link BLEBeltSleepAnalyzer#exit()}
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * @return the start time of the sleep if {@link BLEBeltSleepAnalyzer#init()} is called
     */
    public Date getStartTime() {
        return startTime;
    }

}
