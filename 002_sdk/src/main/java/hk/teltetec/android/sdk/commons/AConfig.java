/*
 * Holds a single debug-logging flag that is true until it is set otherwise.
 */
package hk.teltetec.android.sdk.commons;

/**
 * SDK配置类
 * 已弃用，TeltetecAndroidSDK.getConfig() 代替。
 */
@Deprecated
public class AConfig {
	private boolean debugLog = true;

	public boolean isDebugLog() {
		return debugLog;
	}

	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}
}
