/*
 * Carries the app context, debug flag and auth string that TeltetecCore hands to the rest of the
 * library; the setters return this so calls can be chained.
 */
package hk.teltetec.android.core.config;

import android.content.Context;

public class TeltetecCoreConfig {
	private boolean isDebug;
	private Context mContext;
	private String auth;
	public TeltetecCoreConfig(Context mContext,boolean isDebug,String auth)
	{
		this.mContext=mContext;
		this.isDebug=isDebug;
		this.auth=auth;
	}
	/**
	 * Leaves auth null.
	 */
	public TeltetecCoreConfig(Context mContext,boolean isDebug)
	{
		this.mContext=mContext;
		this.isDebug=isDebug;
	}
	/**
	 * Leaves isDebug false and auth null, so logging runs in release mode.
	 */
	public TeltetecCoreConfig(Context mContext)
	{
		this.mContext=mContext;
	}
	public Context getmContext() {
		return mContext;
	}
	public TeltetecCoreConfig setmContext(Context mContext) {
		this.mContext = mContext;
		return this;
	}
	public String getAuth() {
		return auth;
	}
	public TeltetecCoreConfig setAuth(String auth) {
		this.auth = auth;
		return this;
	}
	public TeltetecCoreConfig setDebug(boolean debug) {
		isDebug = debug;
		return this;
	}
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * Returns the same context as getmContext; nothing here converts it to the application
	 * context.
	 */
	public Context getAppContext() {
		return mContext;
	}
}
