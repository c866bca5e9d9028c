/*
 * Holds one process-wide TeltetecCoreConfig in a static field and exposes its context and debug
 * flag. Initialise it before any class that reads the app context.
 */
package hk.teltetec.android.core;

import android.content.Context;

import hk.teltetec.android.core.config.TeltetecCoreConfig;

public class TeltetecCore {
	/**
	 * 配置
	 */
	private static TeltetecCoreConfig config;
	private static TeltetecCore core = new TeltetecCore();

	public static void initWithConfig(TeltetecCoreConfig config) {
		// Ignores null, so this cannot clear an existing config, but setConfig(null) can.
		if (config != null) {
			setConfig(config);
		}
	}

	public static void setConfig(TeltetecCoreConfig config) {
		TeltetecCore.config = config;
	}

	public static Context getAppContext() {
		// Returns null instead of throwing when no config is set; ALogger's constructor checks for
		// this null.
		if (config == null) {
			return null;
		}
		return config.getAppContext();
	}

	public static TeltetecCoreConfig getConfig() {
		return config;
	}

	public static TeltetecCore getCore() {
		return core;
	}

	public static boolean isDebug() {
		if(config!=null){
			return config.isDebug();
		}
		return false;
	}
}
