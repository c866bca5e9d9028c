/*
 * Holds a sedentary event from the device: an index and level, a sedentary flag, a reminder clock
 * time, and active and inactive durations, each split into hours, minutes and seconds.
 * getRemindDate turns the reminder time into a full Date against the phone's clock. The two split
 * durations are folded into total seconds, and toJSONObject serializes the bean through its
 * getters.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Calendar;
import java.util.Date;

public class BLETrousersSedentaryEventResult implements DeviceEventResult {

    /**
     * Values are stored exactly as set; nothing here checks ranges such as minutes under 60.
     */
    private short ARIndex;
    private short ARLevel;
    private short sedentaryFlag;
    private short remindHour;
    private short remindMinute;
    private short remindSecond;
    private short actHour;
    private short actMinute;
    private short actSecond;
    private short nActHour;
    private short nActMinute;
    private short nActSecond;

    public short getARIndex() {
        return ARIndex;
    }

    public void setARIndex(short ARIndex) {
        this.ARIndex = ARIndex;
    }

    public short getARLevel() {
        return ARLevel;
    }

    public void setARLevel(short ARLevel) {
        this.ARLevel = ARLevel;
    }

    public short getSedentaryFlag() {
        return sedentaryFlag;
    }

    public void setSedentaryFlag(short sedentaryFlag) {
        this.sedentaryFlag = sedentaryFlag;
    }

    public short getRemindHour() {
        return remindHour;
    }

    public void setRemindHour(short remindHour) {
        this.remindHour = remindHour;
    }

    public short getRemindMinute() {
        return remindMinute;
    }

    public void setRemindMinute(short remindMinute) {
        this.remindMinute = remindMinute;
    }

    public short getRemindSecond() {
        return remindSecond;
    }

    public void setRemindSecond(short remindSecond) {
        this.remindSecond = remindSecond;
    }

    public short getActHour() {
        return actHour;
    }

    public void setActHour(short actHour) {
        this.actHour = actHour;
    }

    public short getActMinute() {
        return actMinute;
    }

    public void setActMinute(short actMinute) {
        this.actMinute = actMinute;
    }

    public short getActSecond() {
        return actSecond;
    }

    public void setActSecond(short actSecond) {
        this.actSecond = actSecond;
    }

    public short getnActHour() {
        return nActHour;
    }

    public void setnActHour(short nActHour) {
        this.nActHour = nActHour;
    }

    public short getnActMinute() {
        return nActMinute;
    }

    public void setnActMinute(short nActMinute) {
        this.nActMinute = nActMinute;
    }

    public short getnActSecond() {
        return nActSecond;
    }

    public void setnActSecond(short nActSecond) {
        this.nActSecond = nActSecond;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }

    public Date getRemindDate() {
        // 提醒时间与当前时间跨越午夜时，先调整一小时以得到正确的日期
        Calendar cCurrent = Calendar.getInstance();
        // Example: a phone at 23:58 with reminder 00:00:10 moves forward an hour into the next
        // day, then the set calls give 00:00:10 of that day; a phone at 00:01 with reminder
        // 23:59:40 gives 23:59:40 of the previous day.
        if (cCurrent.get(Calendar.HOUR_OF_DAY) == 23 && getRemindHour() == 0) {
            cCurrent.setTimeInMillis(cCurrent.getTimeInMillis() + 3600000);
        } else if (cCurrent.get(Calendar.HOUR_OF_DAY) == 0 && getRemindHour() == 23) {
            cCurrent.setTimeInMillis(cCurrent.getTimeInMillis() - 3600000);
        }

        // Unlike the real-data event, the hour is also taken from the device, so only the date
        // comes from the phone.
        cCurrent.set(Calendar.HOUR_OF_DAY, getRemindHour());
        cCurrent.set(Calendar.MINUTE, getRemindMinute());
        cCurrent.set(Calendar.SECOND, getRemindSecond());
        cCurrent.set(Calendar.MILLISECOND, 0);
        return cCurrent.getTime();
    }

    public int getActDuration() {
        // Sums the parts in int arithmetic, e.g. 1 h, 2 min and 3 s give 3723 seconds; even the
        // largest shorts stay below the int limit.
        return getActHour() * 3600 + getActMinute() * 60 + getActSecond();
    }

    /**
     * Same sum for the inactive parts, read through the getn-prefixed getters.
     */
    public int getNactDuration() {
        return getnActHour() * 3600 + getnActMinute() * 60 + getnActSecond();
    }
}
