/*
 * Carries the insole's reply to the stop-send command, a day plus a last value, and serializes all
 * four shorts with fastjson under their getter names.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

/**
 * Result of the stop-send command: the day it was sent for and the last value the device
 * reports.
 */
public class BLEInsoleStopSendCommandResult implements DeviceCommandResult {

    /**
     * Unlike the other insole results, these calendar fields are not hidden, so year, month and
     * day reach the JSON as raw numbers with no Date built from them.
     */
    private short year;
    private short month;
    private short day;
    private short last;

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

    public short getLast() {
        return last;
    }

    public void setLast(short last) {
        this.last = last;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
