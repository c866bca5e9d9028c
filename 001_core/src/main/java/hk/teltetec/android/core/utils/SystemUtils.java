/*
 * Picks a folder path for app files and reports whether the active network is Wi-Fi, using only
 * the given Context.
 */
package hk.teltetec.android.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class SystemUtils {

	/**
	 * 获取外部文件目录，不可用时使用内部文件目录
	 */
	public static String getExternalFilesDir(Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// folder is then used, so callers always get a path.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 当前网络是否为WIFI
	 */
	public static boolean isCurrentNetworkWIFI(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
