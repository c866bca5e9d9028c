/*
 * Real-time step event from the belt: a timestamp split into six short fields, plus separate walk
 * and run counters for steps and seconds. All of them pass to JSON unchanged under their field
 * names.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 腰带实时步数: the belt's time and its walk/run counters.
 */
public class BLEBeltNotifyStepEventResult implements DeviceEventResult {

    /**
     * The time parts are stored as the belt sent them. Unlike
     * BLEBeltStorageQueryCommandResult.getStartDate, nothing here turns them into a Date or shifts
     * the month to Calendar's zero-based form.
     */
    private short year;
    private short month;
    private short day;
    private short hour;
    private short minute;
    private short second;
    /**
     * Walk and run counters are kept apart and nothing in this class sums them, so any total is
     * the caller's to compute: for example, 1200 walk steps plus 300 run steps gives 1500.
     */
    private int walkSteps;
    private int walkSeconds;
    private int runSteps;
    private int runSeconds;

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

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }

    public int getWalkSeconds() {
        return walkSeconds;
    }

    public void setWalkSeconds(int walkSeconds) {
        this.walkSeconds = walkSeconds;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public int getRunSeconds() {
        return runSeconds;
    }

    public void setRunSeconds(int runSeconds) {
        this.runSeconds = runSeconds;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
