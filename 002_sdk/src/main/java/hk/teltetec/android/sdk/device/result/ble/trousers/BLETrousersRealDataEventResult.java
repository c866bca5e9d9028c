/*
 * Holds one real-time reading from the trousers device: step count, trip status, total time,
 * breathing, oxygen and sedentary values, plus a device hour, minute and second. The time fields
 * are kept out of the JSON; getDate instead combines them with the phone's current clock to
 * produce a full timestamp. getBreatheRate maps the breathing value 255 to 0 before it reaches
 * callers or the JSON view.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Calendar;
import java.util.Date;

public class BLETrousersRealDataEventResult implements DeviceEventResult {

    /**
     * Only minute and second are copied into getDate; the hour only tells it whether the reading
     * lies on the other side of midnight from the phone.
     */
    @JSONField(serialize = false)
    private short hour;
    @JSONField(serialize = false)
    private short minute;
    @JSONField(serialize = false)
    private short second;
    private int step;
    private short tripStatus;
    private int totalTime;
    private short breatheRate;
    private short breathSecond;
    private short oxygenGrade;
    private short averageRate;
    private short breathCount;
    private short sedentaryFlag;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public short getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(short tripStatus) {
        this.tripStatus = tripStatus;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public short getBreatheRate() {
        // 255 is turned into 0 here, so callers and the fastjson output, which reads this getter,
        // never see 255.
        if (breatheRate == 255) {
            return 0;
        }
        return breatheRate;
    }

    public void setBreatheRate(short breatheRate) {
        this.breatheRate = breatheRate;
    }

    public short getBreathSecond() {
        return breathSecond;
    }

    public void setBreathSecond(short breathSecond) {
        this.breathSecond = breathSecond;
    }

    public short getOxygenGrade() {
        return oxygenGrade;
    }

    public void setOxygenGrade(short oxygenGrade) {
        this.oxygenGrade = oxygenGrade;
    }

    public short getAverageRate() {
        return averageRate;
    }

    public void setAverageRate(short averageRate) {
        this.averageRate = averageRate;
    }

    public short getBreathCount() {
        return breathCount;
    }

    public void setBreathCount(short breathCount) {
        this.breathCount = breathCount;
    }

    public short getSedentaryFlag() {
        return sedentaryFlag;
    }

    public void setSedentaryFlag(short sedentaryFlag) {
        this.sedentaryFlag = sedentaryFlag;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }

    @JSONField(serialize = false)
    public Date getDate() {
        // Starts from the phone's clock, so the hour and the date come from it unless the midnight
        // check below moves it.
        Calendar c = Calendar.getInstance();
        // 当前小时与设备小时跨越午夜时先前后调整一小时，小时取当前时间，分和秒取设备时间
        if (c.get(Calendar.HOUR_OF_DAY) == 23 && getHour() == 0) {
            c.setTimeInMillis(c.getTimeInMillis() + 3600000);
        } else if (c.get(Calendar.HOUR_OF_DAY) == 0 && getHour() == 23) {
            c.setTimeInMillis(c.getTimeInMillis() - 3600000);
        }
        // Example: a phone at 23:59:50 with device time 00:00:05 adds an hour to reach 00:59:50 on
        // the next day, then minute 0 and second 5 give 00:00:05 of that day; a phone at 10:30
        // with device hour 11 keeps hour 10.
        c.set(Calendar.MINUTE, getMinute());
        c.set(Calendar.SECOND, getSecond());
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
