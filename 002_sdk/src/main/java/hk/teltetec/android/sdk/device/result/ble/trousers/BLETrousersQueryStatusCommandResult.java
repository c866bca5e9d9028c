/*
 * Holds the device's status answer: a device clock split into year, month, day, hour, minute and
 * second, plus sampling rates, an acceleration range, an r0 value and two status codes.
 * toJSONObject serializes the bean as it stands, while getDate rebuilds the split clock fields
 * into a Date on the phone's default calendar.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.Calendar;
import java.util.Date;

public class BLETrousersQueryStatusCommandResult implements DeviceCommandResult {

    /**
     * getDate reads month as 1-based and hour on a 24-hour scale.
     */
    private short year;
    private short month;
    private short day;
    private short hour;
    private short minute;
    private short second;
    private int r0;
    private short fssRate;
    private short accRange;
    private short accRate;
    private short collectSendStatus;
    private short stepStatus;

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

    public int getR0() {
        return r0;
    }

    public void setR0(int r0) {
        this.r0 = r0;
    }

    public short getFssRate() {
        return fssRate;
    }

    public void setFssRate(short fssRate) {
        this.fssRate = fssRate;
    }

    public short getAccRange() {
        return accRange;
    }

    public void setAccRange(short accRange) {
        this.accRange = accRange;
    }

    public short getAccRate() {
        return accRate;
    }

    public void setAccRate(short accRate) {
        this.accRate = accRate;
    }

    public short getCollectSendStatus() {
        return collectSendStatus;
    }

    public void setCollectSendStatus(short collectSendStatus) {
        this.collectSendStatus = collectSendStatus;
    }

    public short getStepStatus() {
        return stepStatus;
    }

    public void setStepStatus(short stepStatus) {
        this.stepStatus = stepStatus;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }


    public Date getDate() {
        // Starts from the current instant, so any field not set below keeps today's value; the
        // default lenient calendar rolls out-of-range values over, e.g. month 0 becomes -1,
        // December of the previous year.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, getYear());
        // Calendar months start at 0, so a stored month of 3 becomes Calendar.MONTH 2, which is
        // March.
        c.set(Calendar.MONTH, getMonth() - 1);
        c.set(Calendar.DAY_OF_MONTH, getDay());
        c.set(Calendar.HOUR_OF_DAY, getHour());
        c.set(Calendar.MINUTE, getMinute());
        c.set(Calendar.SECOND, getSecond());
        // Zeroing the milliseconds makes two results with the same device clock give equal Dates.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
