/*
 * Holds one real-time gait event from an insole: four touch flags; impact, forefoot, sole, heel,
 * varus and ectropion values; and the year, month and day the event belongs to. A parser fills it
 * through setters. toJSONObject then serializes it through fastjson's getter-based conversion and
 * rewrites the four touch flags as 1 or 0, while year, month and day are excluded. getDate
 * combines those three into a midnight Date in the default time zone.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Calendar;
import java.util.Date;

public class BLEInsoleRealGaitEventResult implements DeviceEventResult {

    /**
     * Each flag has both a getTouchX and an isTouchX accessor that return the same field;
     * toJSONObject reads the get form.
     */
    private boolean touchA;
    private boolean touchB;
    private boolean touchC;
    private boolean touchD;

    private short impact;
    private short forefoot;
    private short sole;
    private short heel;
    private short varus;
    private short ectropion;

    @JSONField(serialize = false)
    private short year;
    @JSONField(serialize = false)
    private short month;
    @JSONField(serialize = false)
    private short day;

    public boolean getTouchA() {
        return touchA;
    }

    public void setTouchA(boolean touchA) {
        this.touchA = touchA;
    }

    public boolean getTouchB() {
        return touchB;
    }

    public void setTouchB(boolean touchB) {
        this.touchB = touchB;
    }

    public boolean getTouchC() {
        return touchC;
    }

    public void setTouchC(boolean touchC) {
        this.touchC = touchC;
    }

    public boolean getTouchD() {
        return touchD;
    }

    public void setTouchD(boolean touchD) {
        this.touchD = touchD;
    }

    public short getImpact() {
        return impact;
    }

    public void setImpact(short impact) {
        this.impact = impact;
    }

    public short getForefoot() {
        return forefoot;
    }

    public void setForefoot(short forefoot) {
        this.forefoot = forefoot;
    }

    public short getSole() {
        return sole;
    }

    public void setSole(short sole) {
        this.sole = sole;
    }

    public short getHeel() {
        return heel;
    }

    public void setHeel(short heel) {
        this.heel = heel;
    }

    public short getVarus() {
        return varus;
    }

    public void setVarus(short varus) {
        this.varus = varus;
    }

    /**
     * this method was deprecated, use
     * {@link #getEctropion()} instead.
     */
    @Deprecated
    public short getEversion() {
        // Returns the same field as getEctropion. As a public getter it is also seen by fastjson,
        // so the JSON can carry eversion next to ectropion.
        return ectropion;
    }

    public short getEctropion() {
        return ectropion;
    }

    public void setEctropion(short ectropion) {
        this.ectropion = ectropion;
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

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, getYear());
        // Device months are 1-based and Calendar months are 0-based. Because YEAR is set above,
        // this date does not depend on the current year.
        calendar.set(Calendar.MONTH, getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public boolean isTouchA() {
        return touchA;
    }

    public boolean isTouchB() {
        return touchB;
    }

    public boolean isTouchC() {
        return touchC;
    }

    public boolean isTouchD() {
        return touchD;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        // Replaces the booleans fastjson wrote with numbers, so a touched sensor appears as 1 and
        // an untouched one as 0.
        jsonObject.put("touchA", getTouchA() ? 1 : 0);
        jsonObject.put("touchB", getTouchB() ? 1 : 0);
        jsonObject.put("touchC", getTouchC() ? 1 : 0);
        jsonObject.put("touchD", getTouchD() ? 1 : 0);
        return jsonObject;
    }
}
