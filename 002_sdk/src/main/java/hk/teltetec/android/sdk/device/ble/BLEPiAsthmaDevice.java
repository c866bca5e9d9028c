/*
 * A BLETeltetecPiDevice variant that declares two history-record command keys and refuses six
 * inherited command keys before anything is sent.
 */
package hk.teltetec.android.sdk.device.ble;

import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

public class BLEPiAsthmaDevice extends BLETeltetecPiDevice {

    //步骤记录历史数据命令
    public final static String CMD_PI_GET_STEP_RECORD = "gsrd";
    //活跃时间历史数据命令
    public final static String CMD_PI_GET_DURATION_RECORD = "gdrd";

    /**
     * Example: key "sr" reports ERROR_FUNCTION_NOT_SUPPORT with "key=sr" to cb and skips the
     * parent; any other key, including gsrd and gdrd, goes to the parent's command unchanged.
     */
    @Override
    public synchronized void command(String key, DeviceCommandParams params, int timeOut, DeviceCommandCallback cb) {
        // 该设备不支持的命令直接返回错误
        if ("sr".equals(key) || "gr".equals(key) || "srd".equals(key)
                || "grd".equals(key) || "ssa".equals(key) || "gsa".equals(key)) {
            cb.onError(this, new DeviceCallbackException(ERROR_FUNCTION_NOT_SUPPORT, "key=" + key));
            return;
        }
        super.command(key, params, timeOut, cb);
    }

}
