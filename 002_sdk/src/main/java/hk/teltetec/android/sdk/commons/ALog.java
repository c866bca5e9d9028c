/*
 * Logs to Logcat and also writes a copy of each line to every writer registered with begin, until
 * end detaches that writer. Each copied line has the form "yyyy-MM-dd HH:mm:ss.SSS/tag/message"
 * followed by a newline. Copies are written only while the SDK config's debug flag is on. Debug
 * messages also skip Logcat when that flag is off, whereas info and error messages always reach
 * Logcat.
 */
package hk.teltetec.android.sdk.commons;

import android.util.Log;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自定义Log
 * 使用ALog将会将日志记录到提供的Writer中。
 */
public class ALog {
	/**
	 * Every registered writer receives each line until end removes and closes it. The list and the
	 * shared date format are used only under the class lock.
	 */
	private static final List<Writer> writerList = new ArrayList<Writer>();
	private static final SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * A null writer is ignored, and registering the same writer twice makes it receive each line
	 * twice.
	 */
	public static synchronized void begin(Writer writer) {
		if (writer == null) {
			return;
		}

		writerList.add(writer);
	}

	/**
	 * The writer is closed even when flush throws, and an IOException from either step is rethrown
	 * as a RuntimeException after the writer has left the list.
	 */
	public static synchronized void end(Writer writer) {
		if (writer == null) {
			return;
		}

        writerList.remove(writer);

		try {
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
            try {
                writer.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

	private static synchronized void output(Date date, String tag, String message) {
		if(writerList.isEmpty()) {
			return;
		}

		// For tag "BLE" and message "ok" this builds the timestamp, then "/BLE/ok", then a
		// newline.
		String text = String.format("%s/%s/%s\n", simpleDateFormat.format(date), tag, message);
		for(Writer writer : writerList){
			try {
				writer.write(text);
			} catch (IOException e) {
				// A writer that fails is logged and skipped, so the remaining writers still
				// receive the line.
				Log.e("ALog", "output", e);
			}
		}
	}

	private static synchronized void output(Date date, String tag, Exception exception) {
		if(writerList.isEmpty()) {
			return;
		}

		String text = String.format("%s/%s/%s\n",simpleDateFormat.format(date),tag, getErrorInfoFromException(exception));
		for(Writer writer : writerList){
			try {
				writer.write(text);
			} catch (IOException e) {
				Log.e("ALog", "output", e);
			}
		}
	}

	/**
	 * Unlike i and e, this also skips Logcat when the debug flag is off.
	 */
	public static void d(String tag, String msg) {
		if (TeltetecAndroidSDK.getConfig().isDebugLog()) {
			Log.d(tag, msg);
			output(new Date(), tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);

		if(TeltetecAndroidSDK.getConfig().isDebugLog()){
			output(new Date(), tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);

		if(TeltetecAndroidSDK.getConfig().isDebugLog()){
			output(new Date(), tag, msg);
		}
	}

	/**
	 * Always prints the stack trace to standard error, and copies it to the writers only when
	 * debug logging is on.
	 */
	public static synchronized void e(String tag, Exception e) {
		e.printStackTrace();

		if(TeltetecAndroidSDK.getConfig().isDebugLog()){
			output(new Date(), tag, e);
		}
	}

	public static String getErrorInfoFromException(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// The trace is wrapped in CRLF before and after, so it starts on its own line after
			// the tag.
			return "\r\n" + sw.toString() + "\r\n";
		} catch (Exception e2) {
			return "bad getErrorInfoFromException";
		}
	}
}
