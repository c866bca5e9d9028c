/*
 * Holds one real-time step event from the insole, filled field by field through setters, and turns
 * it into JSON with fastjson. fastjson writes every public getter, so getDate puts the combined
 * day into the JSON as "date" in place of the hidden calendar fields. Status, the per-step values
 * and the walk and run counters appear under their own names, and no field is computed from
 * another here.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Calendar;
import java.util.Date;

/**
 * One real-time step event: the step's gait values, the walk and run counters and the day they
 * belong to. Year, month and day are kept out of the JSON.
 */
public class BLEInsoleRealStepEventResult implements DeviceEventResult {

    /**
     * Status is written to the JSON unchanged and is not read by any method here.
     */
    private short status;

    @JSONField(serialize = false)
    private short year;
    @JSONField(serialize = false)
    private short month;
    @JSONField(serialize = false)
    private short day;

    /**
     * The per-step values are ints stored without checks. isRun is an int, not a boolean, so it
     * reaches the JSON as a number.
     */
    private int gait;
    private int isRun;
    private int impact;
    private int footType;
    private int touchdown;
    private int stepDur;

    /**
     * The walk and run counters are stored independently of the per-step values; setting isRun
     * does not change runStep or walkStep.
     */
    private int walkStep;
    private int walkDuration;
    private int runStep;
    private int runDuration;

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

    public int getGait() {
        return gait;
    }

    public void setGait(int gait) {
        this.gait = gait;
    }

    public int getIsRun() {
        return isRun;
    }

    public void setIsRun(int isRun) {
        this.isRun = isRun;
    }

    public int getImpact() {
        return impact;
    }

    public void setImpact(int impact) {
        this.impact = impact;
    }

    public int getFootType() {
        return footType;
    }

    public void setFootType(int footType) {
        this.footType = footType;
    }

    public int getTouchdown() {
        return touchdown;
    }

    public void setTouchdown(int touchdown) {
        this.touchdown = touchdown;
    }

    public int getStepDur() {
        return stepDur;
    }

    public void setStepDur(int stepDur) {
        this.stepDur = stepDur;
    }

    public int getWalkStep() {
        return walkStep;
    }

    public void setWalkStep(int walkStep) {
        this.walkStep = walkStep;
    }

    public int getWalkDuration() {
        return walkDuration;
    }

    public void setWalkDuration(int walkDuration) {
        this.walkDuration = walkDuration;
    }

    public int getRunStep() {
        return runStep;
    }

    public void setRunStep(int runStep) {
        this.runStep = runStep;
    }

    public int getRunDuration() {
        return runDuration;
    }

    public void setRunDuration(int runDuration) {
        this.runDuration = runDuration;
    }

    /**
     * Local midnight of the stored day. Month is 1-based here.
     */
    public Date getDate() {
        // getInstance starts from the current moment, so hours down to milliseconds are zeroed to
        // land on local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYear());
        // With a 1-based month, 12 becomes Calendar.MONTH 11 (December). A stored year of 0, as
        // left when setYear was never called, produces a date about two thousand years back rather
        // than this year.
        calendar.set(Calendar.MONTH, getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    public JSONObject toJSONObject() {
        // Because year, month and day are hidden, only the derived "date" tells consumers which
        // day the counters belong to.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
