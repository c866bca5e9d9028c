/*
 * Wraps one raw data file of type r1 or r2 for a user and appends lines of a UTC time followed by
 * tab-separated fields. The static factories validate input and call the private constructor,
 * which fixes the path once and creates the user's folder. Every later put and log call appends to
 * that same path through FileUtils.
 */
package hk.teltetec.android.core.raw;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.utils.DateUtils;
import hk.teltetec.android.core.utils.FileUtils;
import hk.teltetec.android.core.utils.SystemUtils;

import java.io.File;
import java.util.Date;

public class RawDataFile {

	/**
	 * R1文件
	 */
	public static final String TYPE_R1 = "r1";
	/**
	 * R2文件
	 */
	public static final String TYPE_R2 = "r2";
	/**
	 * 文件路径
	 */
	public static final String RAW_FILE_DIR = "/raw";

	/**
	 * 文件类型
	 */
	private final String type;
	/**
	 * 文件名称
	 */
	private final String name;
	/**
	 * 用户标示ID
	 */
	private final String userId;
	/**
	 * 日志标示时间
	 */
	private final Date fileTime;

	/**
	 * 文件工具
	 */
	private FileUtils fileUtils;

	private String filePath;

	public static RawDataFile getR1(String name, String userId, Date time) {
		// Returns null rather than throwing when name or userId is null or empty, or time is null,
		// so callers must check the result.
		if (name == null || name.isEmpty() || userId == null || userId.isEmpty() || time == null) {
			return null;
		}
		return new RawDataFile(TYPE_R1, name, userId, time);
	}

	public static RawDataFile getR2(String name, String userId, Date time) {
		if (name == null || name.isEmpty() || userId == null || userId.isEmpty() || time == null) {
			return null;
		}
		return new RawDataFile(TYPE_R2, name, userId, time);
	}

	private RawDataFile(String type, String name, String userId, Date time) {
		this.type = type;
		this.name = name;
		this.userId = userId;
		this.fileTime = time;
		this.filePath = formatFilePath(type, name, userId, time);
		this.fileUtils = new FileUtils();
	}

	protected String formatFilePath(String type, String name, String userId, Date time) {
		// Builds <external files dir>/raw/<userId>/<name>-<millis>.<type>; for example, name "hr",
		// millis 1000 and r1 give hr-1000.r1.
		String fileName = name + "-" + time.getTime() + "." + type;
		String dirPath = SystemUtils.getExternalFilesDir(TeltetecCore.getAppContext()) + RAW_FILE_DIR + "/" + userId;

		File dir = new File(dirPath);
		// The folder is created here at construction, so later appends only need to create the
		// file itself.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dirPath + "/" + fileName;
	}

	/**
	 * 记录日志
	 * 
	 * @param time 日志时间
	 * @param data 日志内容，格式（key1,value1,key2,value2）
	 */
	public boolean put(Date time, String... data) {
		return log(time, data);
	}

	/**
	 * 记录日志
	 * 
	 * @param data 日志内容，格式（key1,value1,key2,value2）
	 */
	public boolean put(String... data) {
		return log(data);
	}

	/**
	 * 记录日志
	 * 
	 * @param data 日志内容，格式（key1,value1,key2,value2）
	 */
	public boolean log(String... data) {

		return log(new Date(), data);
	}

	/**
	 * 记录日志内容
	 * 
	 * @param time 日志记录时间
	 * @param data 日志内容
	 */
	public boolean log(Date time, String... data) {
		StringBuffer sb = new StringBuffer();

		// Writes one line per call: ("a","b") gives the UTC time, tab, a, tab, b, newline; with no
		// fields only the time is written.
		sb.append(DateUtils.formatDateToUTC(time));
		for (String s : data) {
			sb.append("\t" + s);
		}
		sb.append("\n");
		return this.fileUtils.write(sb.toString(), this.filePath);
	}

	public String getFileName() {
		return this.fileUtils.getAbsolutePath();
	}

	/**
	 * 获取文件路径
	 * 
	 * @return 文件路径
	 */
	public String getAbsolutePath() {
		return this.fileUtils.getAbsolutePath();
	}
}
