/*
 * Holds one day's gait history from an insole: forefoot, sole, heel, varus and ectropion counts,
 * with a month and day but no year. getNormal derives a figure from the counts, and getDate builds
 * a midnight Date. toJSONObject converts through getters, so these derived values appear next to
 * the counts, while month and day are excluded.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.Calendar;
import java.util.Date;

public class BLEInsoleHistoryGaitCommandResult implements DeviceCommandResult {

    @JSONField(serialize = false)
    private short month;
    @JSONField(serialize = false)
    private short day;

    private short forefoot;
    private short sole;
    private short heel;
    private short varus;
    private short ectropion;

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

    public short getEctropion() {
        return ectropion;
    }

    public void setEctropion(short ectropion) {
        this.ectropion = ectropion;
    }

    public int getNormal() {
        // Adds sole, heel and forefoot and subtracts ectropion and varus. The shorts are promoted
        // to int, so the sum cannot overflow a short; for example, 40 + 30 + 30 - 5 - 10 gives 85.
        // The result can be negative.
        return (getSole() + getHeel() + getForefoot() - getEctropion() - getVarus());
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // No YEAR is set, so the year comes from the current time when this is called. The month
        // is shifted from 1-based to Calendar's 0-based index.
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
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
