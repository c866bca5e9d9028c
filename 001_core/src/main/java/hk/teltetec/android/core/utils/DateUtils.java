/*
 * Finds local-midnight boundaries for timestamps and formats times, either in the default time
 * zone with a caller's pattern or as a fixed UTC string. getNextDay builds on getStartOfDay, so
 * both follow the device's default zone.
 */
package hk.teltetec.android.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * UTC时间格式
	 */
	public static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * 获取当天开始时间（本地时区）
	 * 
	 * @param time 时间戳
	 * @return 当天0点的时间戳
	 */
	public static long getStartOfDay(long time) {
		// Calendar.getInstance uses the default time zone, so zeroing the fields gives local
		// midnight rather than UTC midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 获取下一天开始时间
	 * 
	 * @param time 时间戳
	 * @return 下一天0点的时间戳
	 */
	public static long getNextDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getStartOfDay(time));
		// Adding one calendar day, rather than 86,400,000 ms, keeps the result at midnight across
		// days that are 23 or 25 hours long.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis();
	}

	/**
	 * 格式化时间（本地时区）
	 */
	public static String formatDate(long time, String pattern) {
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/**
	 * 格式化为UTC时间
	 */
	public static String formatDateToUTC(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
