/*
 * Builds a heartbeat command carrying the current local date, time and time-zone value, through a
 * static method rather than the params interface.
 */
package hk.teltetec.android.sdk.device.params.ble.trousers;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;

public class BLETrousersHeartbeatCommandParams {
    /**
     * Reads the clock on each call, so repeated calls carry different timestamps.
     */
    public static byte[] buildHeartbeatCommand() {
        Calendar c = Calendar.getInstance();
        return BLEProtocolBuildAlg.buildTrousersHeartbeatCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND));
    }
}
