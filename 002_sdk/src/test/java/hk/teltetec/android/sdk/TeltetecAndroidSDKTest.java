/*
 * Robolectric tests of SDK start-up. They check that init hands the application to both the SDK
 * and the core, that the config passed in decides the core's debug flag, and that device managers
 * are cached per class. The core config is cleared before each init so that the SDK's own config
 * is applied afresh.
 */
package hk.teltetec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.sdk.commons.AConfig;
import hk.teltetec.android.sdk.device.ble.BLEDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeltetecAndroidSDKTest {

    @Test
    public void initSetsUpCoreConfigAndManagers() {
        Application app = RuntimeEnvironment.getApplication();
        TeltetecCore.setConfig(null);
        TeltetecAndroidSDK.setConfig(new AConfig());
        TeltetecAndroidSDK.init(app);
        assertSame(app, TeltetecAndroidSDK.getAppContext());
        assertSame(app, TeltetecCore.getAppContext());
        // A fresh AConfig is expected to leave debug on, so its debug-log default must be true.
        assertTrue(TeltetecCore.isDebug());

        AConfig config = new AConfig();
        config.setDebugLog(false);
        TeltetecCore.setConfig(null);
        TeltetecAndroidSDK.init(app, config);
        assertFalse(TeltetecCore.isDebug());
        assertSame(config, TeltetecAndroidSDK.getConfig());
        // The SDK store directory is expected to be the app's external files directory.
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), TeltetecAndroidSDK.getAppSoreDir());

        BLEDeviceManager manager = TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class);
        assertNotNull(manager);
        // A second lookup of the same manager class must return the same instance, not a new
        // manager.
        assertSame(manager, TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class));
    }

    @Test
    public void appContextFallsBackToCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Here the core is set up first with debug off, and the SDK is given no context. The test
        // expects getAppContext to fall back to the core's application and the SDK config's debug
        // log to read false, matching the core.
        TeltetecCore.initWithConfig(new TeltetecCoreConfig(app, false));
        TeltetecAndroidSDK.init(null, new AConfig());
        assertSame(app, TeltetecAndroidSDK.getAppContext());
        assertFalse(TeltetecAndroidSDK.getConfig().isDebugLog());
    }
}
