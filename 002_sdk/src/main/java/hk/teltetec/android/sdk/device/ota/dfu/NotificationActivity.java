/*
 * Used as the DFU notification target; it finishes in onCreate, so tapping shows nothing.
 */
package hk.teltetec.android.sdk.device.ota.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
