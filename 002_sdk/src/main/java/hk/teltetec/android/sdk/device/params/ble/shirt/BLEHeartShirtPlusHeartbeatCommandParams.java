/*
 * Builds the shirt-plus heartbeat, stamping it with the current local date and time and the time
 * zone from CommonUtils.
 */
package hk.teltetec.android.sdk.device.params.ble.shirt;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;

public class BLEHeartShirtPlusHeartbeatCommandParams {

    public static byte[] buildHeartbeatCommand() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March reads 2 and is sent as 3; the other fields are
        // sent as read.
        return BLEProtocolBuildAlg.buildHeartShirtPlusHeartbeatCommand(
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
