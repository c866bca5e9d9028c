/*
 * Appends tab-separated log lines to per-day folders under the app's external files directory,
 * splits each day into numbered files by line count, and deletes entries beyond a retention count.
 * A lazily created singleton does the work. The static d/i/e helpers format key-value pairs
 * through log, which passes one line to write. write bumps the line counter, picks the file name
 * from that count and appends through FileUtils. The current day and line count are stored in
 * shared preferences so numbering survives restarts. updateFileDirPath reschedules itself on the
 * UI handler each midnight. TeltetecCore must be configured before the first call.
 */
package hk.teltetec.android.core.log;

import android.util.Log;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.utils.DateUtils;
import hk.teltetec.android.core.utils.FileUtils;
import hk.teltetec.android.core.utils.SharedPreferencesUtils;
import hk.teltetec.android.core.utils.SystemUtils;
import hk.teltetec.android.core.utils.UIUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ALogger {

	public static final String TAG = "ALogger";

	public static final String LOG_FILE_DIR = "/logs";

	public static final String TYPE_INFO = "I";
	public static final String TYPE_DEBUG = "D";
	public static final String TYPE_ERROR = "E";

	public static final String KEY_START = "st";
	public static final String KEY_USER_ID = "uid";
	public static final String KEY_ERROR = "err";
	public static final String KEY_URL = "url";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_TYPE = "ty";

	public static final String SP_KEY_LOG_TIMESTAMP = "hk.teltetec.android.core.LOG_TIMESTAMP";
	public static final String SP_KEY_LOG_LINE_COUNT = "hk.teltetec.android.core.LOG_LINE_COUNT";

	/**
	 * Number of entries kept in the logs directory by deleteOutRetainFile; each entry is normally
	 * one day's folder.
	 */
	private int logRetainCount = 7;

	/**
	 * Lines per log file before getFileName moves to the next number; must be above zero because
	 * it is used as a divisor.
	 */
	private int maxLineCount = 60 * 1024;

	/**
	 * 单例对象
	 */
	private static volatile ALogger instance;

	/**
	 * 文件工具
	 */
	private FileUtils fileUtils;

	/**
	 * SharedPreference工具
	 */
	private SharedPreferencesUtils preferencesUtils;

	/**
	 * 当前日志文件对应的时间戳
	 */
	private long timestamp = 0;

	/**
	 * 当前日志文件的当前行数
	 */
	private int lineCount = 0;

	private String fileDirPath;

	/**
	 * Guards timestamp and lineCount, which both writers and the midnight task update.
	 */
	private Object lock = new Object();

	/**
	 * Double-checked locking on the volatile field, so the constructor, with its pruning and
	 * scheduling, runs once.
	 */
	public static ALogger getInstance() {
		if (instance == null) {
			synchronized (ALogger.class) {
				if (instance == null) {
					instance = new ALogger();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置单个日志文件保存最大的行数
	 * 
	 * @param maxLineCount 最大的行数
	 */
	public void setMaxLineCount(int maxLineCount) {
		this.maxLineCount = maxLineCount;
	}

	/**
	 * 设置日志文件保存的个数
	 * 
	 * @param logRetainCount 日志文件保存的个数
	 */
	public void setLogRetainCount(int logRetainCount) {
		this.logRetainCount = logRetainCount;
		// Prunes immediately with the new count instead of waiting for the next start.
		deleteOutRetainFile();
	}

	/**
	 * Fails fast if TeltetecCore has no config, because every path below is built from the app
	 * context.
	 */
	private ALogger() {
		if (TeltetecCore.getAppContext() == null) {
			throw new NullPointerException(
					"'hk.teltetec.android.core.TeltetecCore.getAppContext()' on a null object reference,please init TeltetecCore, 'hk.teltetec.android.core.TeltetecCore.initWithConfig(TeltetecCoreConfig config)' .");
		}
		fileUtils = new FileUtils();
		preferencesUtils = new SharedPreferencesUtils(
				TeltetecCore.getAppContext(), "TeltetecCore");
		deleteOutRetainFile();
		updateFileDirPath();
	}

	/**
	 * 删除超过日志保留个数的文件
	 */
	private void deleteOutRetainFile() {
		String dirPath = SystemUtils
				.getExternalFilesDir(TeltetecCore.getAppContext())
				+ ALogger.LOG_FILE_DIR;

		File dir = new File(dirPath);
		if (dir.exists() && dir.isDirectory()) {
			// Sorting by path name puts the yyyyMMdd folders in date order, so the first
			// deleteCount are the oldest. For example, 9 folders with 7 kept deletes the 2
			// earliest; a zero or negative count deletes nothing.
			List<File> dirList = Arrays.asList(dir.listFiles());
			Collections.sort(dirList);
			int deleteCount = dirList.size() - this.logRetainCount;
			for (int i = 0; i < deleteCount; i++) {
				File delFile = dirList.get(i);
				FileUtils.deleteFolderFile(delFile.getPath(), true);
			}
		}
	}

	/**
	 * 记录调试日志
	 * 
	 * @param name 日志KEY
	 * @param keyValues 日志内容，格式（key1,value1,key2,value2）
	 */
	public static boolean d(String name, Object... keyValues) {
		return getInstance().log(TYPE_DEBUG, name, keyValues);
	}

	/**
	 * 记录信息日志
	 * 
	 * @param name 日志KEY
	 * @param keyValues 日志内容，格式（key1,value1,key2,value2）
	 */
	public static boolean i(String name, Object... keyValues) {
		return getInstance().log(TYPE_INFO, name, keyValues);

	}

	/**
	 * 记录错误日志
	 * 
	 * @param name 日志KEY
	 * @param values 日志内容，格式（key1,value1,key2,value2）
	 */
	public static boolean e(String name, Object... values) {
		return getInstance().log(TYPE_ERROR, name, values);

	}

	/**
	 * 记录日志
	 * 
	 * @param type 日志类型(I、D、E)
	 * @param name 日志KEY
	 * @param keyValues 日志内容，格式（key1,value1,key2,value2）
	 */
	public boolean log(String type, String name, Object... keyValues) {
		StringBuffer sb = new StringBuffer();
		if (keyValues != null && keyValues.length > 0) {
			// Walks the arguments in pairs joined by &, so ("a", 1, "b") becomes "a=1&b", with an
			// odd last item written bare.
			for (int i = 0; i < keyValues.length; i = i + 2) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				if (i + 1 < keyValues.length) {
					sb.append(keyValues[i] + "=" + keyValues[i + 1]);
				} else {
					sb.append(keyValues[i]);
				}
			}
		}
		write(type, name, sb.toString());
		return true;
	}

	/**
	 * 记录日志
	 * 
	 * @param type 日志类型(I、D、E)
	 * @param name 日志KEY
	 * @param keyValues 日志内容数组
	 */
	public boolean log(String type, String name, Map<String, String> keyValues) {
		StringBuffer sb = new StringBuffer();
		if (keyValues != null && keyValues.size() > 0) {
			// Entries come out in the map's own iteration order.
			for (Map.Entry<String, String> e : keyValues.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(e.getKey() + "=" + e.getValue());
			}
		}
		write(type, name, sb.toString());
		return true;
	}

	/**
	 * 判断日志路径是否需要更新
	 */
	private void updateFileDirPath() {
		// On the first call the in-memory values are still 0, so the day and count saved before
		// the last restart are reloaded and file numbering resumes.
		if (this.timestamp == 0) {
			this.timestamp = this.preferencesUtils.getLong(ALogger.SP_KEY_LOG_TIMESTAMP, 0);
			this.lineCount = this.preferencesUtils.getInt(ALogger.SP_KEY_LOG_LINE_COUNT, 0);
		}
		long currentTimestamp = DateUtils.getStartOfDay(System.currentTimeMillis());

		synchronized (lock) {
			// A new day restarts the line count, and therefore file numbering, at 1.
			if (this.timestamp != currentTimestamp) {
				this.lineCount = 0;
			}
			this.timestamp = currentTimestamp;

			this.preferencesUtils.putLong(ALogger.SP_KEY_LOG_TIMESTAMP, this.timestamp);
			this.preferencesUtils.putInt(ALogger.SP_KEY_LOG_LINE_COUNT, this.lineCount);
		}

		this.fileDirPath = SystemUtils.getExternalFilesDir(TeltetecCore.getAppContext()) + ALogger.LOG_FILE_DIR + "/"
				+ DateUtils.formatDate(this.timestamp, "yyyyMMdd");
		// Reschedules itself on the UI handler for the next local midnight, so the folder path
		// moves to the next day.
		UIUtils.getUIHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateFileDirPath();
			}
		}, DateUtils.getNextDay(currentTimestamp) - System.currentTimeMillis());
	}

	/**
	 * 写入日志
	 * 
	 * @param type 日志类型I,D,E
	 * @param name key值
	 * @param value 内容
	 * @return 成功返回true
	 */
	private boolean write(String type, String name, String value) {
		String time = DateUtils.formatDateToUTC(new Date());
		String data = String.format("%s\t%s\t%s\t%s\n", time, type, name, value);
		// type:D,I,E logcat日志级别
		if (TeltetecCore.isDebug()) {
			switch (type) {
			case TYPE_DEBUG:
				Log.d(ALogger.TAG, data);
				break;
			case TYPE_INFO:
				Log.i(ALogger.TAG, data);
				break;
			default:
				Log.e(ALogger.TAG, data);
			}
		}
		if(!TeltetecCore.isDebug() && type.equals(ALogger.TYPE_DEBUG)){
			return true;
		}	

		synchronized (lock) {
			// The counter is bumped and saved before the name is chosen, so the first line of a
			// day has count 1.
			this.lineCount += 1;
			this.preferencesUtils.putInt(ALogger.SP_KEY_LOG_LINE_COUNT, this.lineCount);
		}

		String fileName = this.getFileName();
		String path = this.fileDirPath + "/" + fileName;

		return this.fileUtils.write(data, path);
	}

	/**
	 * 获取文件名
	 */
	private String getFileName() {
		// With the default 61440, counts 1 to 61439 give file 1, and count 61440 gives
		// 61440/61440+1 = 2.
		int num = this.lineCount / this.maxLineCount + 1;
		// The timestamp is the start-of-day millis, the same day the yyyyMMdd folder name is
		// formatted from.
		return String.format("android-%d-%d.log", this.timestamp, num);
	}

	/**
	 * 记录Throwable信息
	 * 
	 * @param ex
	 *            Throwable
	 */
	public static boolean e(Throwable ex) {
		return e(ex, null);
	}

	/**
	 * 记录Throwable信息
	 * 
	 * @param ex
	 *            Throwable
	 * @param infos
	 *            包含额外的信息
	 * @return 处理了该异常返回true,否则false
	 */
	public static boolean e(Throwable ex, Map<String, String> infos) {
		StringBuffer sb = new StringBuffer();
		if (infos != null) {
			for (Map.Entry<String, String> entry : infos.entrySet()) {
				// Extra info goes first, one key=value per line, followed by the stack trace.
				sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace writes the whole cause chain ("Caused by: ...") as well
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		// Calls write directly, skipping the & joining in log, and returns whether FileUtils
		// accepted the text.
		return getInstance().write(ALogger.TYPE_ERROR, "throwable", sb.toString());

	}
}
