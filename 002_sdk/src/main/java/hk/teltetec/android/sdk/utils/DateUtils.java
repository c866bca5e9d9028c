/*
 * Two static date helpers: one rolls a moment back to midnight in the default time zone, the other
 * prints a moment in UTC with a pattern the caller chooses.
 */
package hk.teltetec.android.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当天0点（本地时区）
     */
    public static Calendar getStartOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * 按指定格式输出UTC时间
     */
    public static String formatDateToUTC(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // A new format is built on each call, so no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps month and day names in English whatever the device locale.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
