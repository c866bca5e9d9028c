/*
 * Lazily creates one shared main-looper Handler and runs work on the main thread, at once when the
 * caller is already on it, otherwise posted to its queue.
 */
package hk.teltetec.android.core.utils;

import android.os.Handler;
import android.os.Looper;

public class UIUtils {

	private static Handler handler;

	/**
	 * 主线程Handler
	 */
	public static synchronized Handler getUIHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	/**
	 * 在主线程执行
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			getUIHandler().post(runnable);
		}
	}
}
