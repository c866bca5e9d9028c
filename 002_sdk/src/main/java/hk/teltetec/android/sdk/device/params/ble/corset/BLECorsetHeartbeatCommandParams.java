package hk.teltetec.android.sdk.device.params.ble.corset;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.util.Calendar;

/**
 * Keeps no state: each call stamps the current time in the default time zone, as the trousers
 * heartbeat does.
 */
public class BLECorsetHeartbeatCommandParams {
    public static byte[] buildHeartbeatCommand() {
        Calendar c = Calendar.getInstance();
        return BLEProtocolBuildAlg.buildCorsetHeartbeatCommand((short) CommonUtils.getCurrentTimeZone(), (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1), (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE), (short) c.get(Calendar.SECOND));
    }
}
