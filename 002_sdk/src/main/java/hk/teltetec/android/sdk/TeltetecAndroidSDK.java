package hk.teltetec.android.sdk;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.core.utils.SystemUtils;
import hk.teltetec.android.sdk.commons.AConfig;
import hk.teltetec.android.sdk.device.DeviceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Teltetec Android SDK
 */
public class TeltetecAndroidSDK {

	/** sdk settings */
	private static AConfig AppConfig = new AConfig();
	/** the application context */
	private static Context AppContext = null;
	/** the mapping of managers */
	private final static Map<Class<?>, Object> MANAGER_INSTANCES = new HashMap<Class<?>, Object>();

	/**
	 * Init the SDK
	 *
	 * @param context {@link android.app.Application#getApplicationContext} is recommended
	 */
	public static void init(Context context) {
		// Stored even when null; getAppContext() then falls back to the core's context.
		AppContext = context;

		// init the TeltetecCore if not already init
		if (TeltetecCore.getConfig() == null) {
			// Reads back the context just stored and the debug flag of the config held at this
			// point.
			TeltetecCoreConfig coreConfig = new TeltetecCoreConfig(TeltetecAndroidSDK.getAppContext(), TeltetecAndroidSDK.getConfig().isDebugLog());
			// Runs only for the first caller; later init calls do not pass a new context or debug
			// flag to the core.
			TeltetecCore.initWithConfig(coreConfig);
		}
	}

	/**
	 * Init the SDK
	 *
	 * @param context {@link android.app.Application#getApplicationContext} is recommended
	 * @param config  the SDK config
	 */
	public static void init(Context context, AConfig config) {
		// The new config is stored first, so the core takes its debug flag.
		AppConfig = config;
		init(context);
	}

	/**
	 * Get the device manager instance by the manager interface
	 *
	 * @param managerInterface interface extends {@link DeviceManager}
	 * @param <T>              class implement the {@link DeviceManager}
	 * @return the device manager instance
	 * @throws java.lang.RuntimeException can not create the instance by the interface
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static <T extends DeviceManager> T getDeviceManager(Class<T> managerInterface) {
		try {
			@SuppressWarnings("unchecked")
			T manager = (T) MANAGER_INSTANCES.get(managerInterface);
			// One instance per class key: init() runs only when the manager is first created, and
			// later calls return the cached one.
			if (manager == null) {
				// Needs a concrete class with an accessible no-argument constructor; an interface
				// type fails here and is rethrown as RuntimeException.
				manager = managerInterface.newInstance();
				manager.init(TeltetecAndroidSDK.getAppContext());
				MANAGER_INSTANCES.put(managerInterface, manager);
			}
			return manager;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the application context
	 */
	public static Context getAppContext() {
		//use the TeltetecCore getAppContext if not set
		if (AppContext == null) {
			// Fallback when init was not called; it also replaces the current config's debug flag
			// with the core's.
			AppContext = TeltetecCore.getAppContext();
			//take the debug flag from TeltetecCore
			getConfig().setDebugLog(TeltetecCore.isDebug());
		}
		return AppContext;
	}

	/**
	 * @return the app's storage folder: its external files dir (the internal files dir when
	 *         there is none); sdk raw files go under it
	 */
	public static String getAppSoreDir() {
		return SystemUtils.getExternalFilesDir(getAppContext());
	}

	/**
	 * For internal classes configuration only, the
	 * {@link TeltetecAndroidSDK#init(Context, AConfig)} is recommended.
	 *
	 * @param config the config instance
	 */
	public static void setConfig(AConfig config) {
		AppConfig = config;
	}

	/**
	 * @return the config instance
	 */
	public static AConfig getConfig() {
		return AppConfig;
	}

}
