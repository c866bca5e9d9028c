/*
 * Holds the belt's reply to the start-storage command as plain short fields filled through
 * setters, and turns it into JSON with fastjson, which reads every public getter. The six date
 * fields are combined only in getStartDate, which builds a local Date from them. Because
 * getStartDate is a public getter, fastjson also writes that Date into the JSON as "startDate"
 * next to the raw fields.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.Calendar;
import java.util.Date;

/**
 * 腰带开始储存数据: the storage status, its start time, the duration and total in minutes, and a
 * code.
 */
public class BLEBeltStorageStartCommandResult implements DeviceCommandResult {

    /**
     * Every field defaults to 0 until the parser sets it, and no setter checks ranges.
     */
    private short status;
    private short year;
    private short month;
    private short day;
    private short hour;
    private short minute;
    private short second;
    private short durationMinute;
    private short totalMinute;
    private short code;

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public short getYear() {
        return year;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public short getMonth() {
        return month;
    }

    public void setMonth(short month) {
        this.month = month;
    }

    public short getDay() {
        return day;
    }

    public void setDay(short day) {
        this.day = day;
    }

    public short getHour() {
        return hour;
    }

    public void setHour(short hour) {
        this.hour = hour;
    }

    public short getMinute() {
        return minute;
    }

    public void setMinute(short minute) {
        this.minute = minute;
    }

    public short getSecond() {
        return second;
    }

    public void setSecond(short second) {
        this.second = second;
    }

    public short getDurationMinute() {
        return durationMinute;
    }

    public void setDurationMinute(short durationMinute) {
        this.durationMinute = durationMinute;
    }

    public short getTotalMinute() {
        return totalMinute;
    }

    public void setTotalMinute(short totalMinute) {
        this.totalMinute = totalMinute;
    }

    public short getCode() {
        return code;
    }

    public void setCode(short code) {
        this.code = code;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }

    /**
     * 存储开始时间, in the phone's time zone. The month is 1-based on the belt.
     */
    public Date getStartDate() {
        // getInstance starts at the current instant, so every field down to milliseconds must be
        // overwritten, or the result would carry leftovers of the current time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, getYear());
        // Calendar months count from 0, so belt month 3 becomes Calendar.MONTH 2 (March). A month
        // of 0 becomes -1, which the lenient Calendar rolls back to December of the year before.
        c.set(Calendar.MONTH, getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, getDay());
        c.set(Calendar.HOUR_OF_DAY, getHour());
        c.set(Calendar.MINUTE, getMinute());
        c.set(Calendar.SECOND, getSecond());
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
