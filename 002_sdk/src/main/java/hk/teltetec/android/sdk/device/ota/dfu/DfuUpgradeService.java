/*
 * A DFU service that sends notification taps to NotificationActivity. It enables library debug
 * logging only when the SDK config turns on debug logs.
 */
package hk.teltetec.android.sdk.device.ota.dfu;

import android.app.Activity;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuUpgradeService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // NotificationActivity closes itself right after it is opened
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return TeltetecAndroidSDK.getConfig().isDebugLog();
    }
}
