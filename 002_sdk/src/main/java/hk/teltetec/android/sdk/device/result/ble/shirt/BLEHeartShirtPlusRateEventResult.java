/*
 * Holds one report: a time split into six short fields, hr, two integer words alert and tips, and
 * a boolean for each single alert or tip. The six time fields are hidden from JSON by their
 * annotations, so toJSONObject emits hr, alert, tips and the nine booleans. Nothing in the class
 * links the booleans to alert or tips, so the code that fills it must set both forms and keep them
 * consistent.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

public class BLEHeartShirtPlusRateEventResult  implements DeviceEventResult {
    /**
     * Each time part is a separate short with no range check, stored as given; because all six are
     * left out, a consumer of toJSONObject gets no time at all.
     */
    @JSONField(serialize=false)
    private short year;
    @JSONField(serialize=false)
    private short month;
    @JSONField(serialize=false)
    private short day;
    @JSONField(serialize=false)
    private short hour;
    @JSONField(serialize=false)
    private short minute;
    @JSONField(serialize=false)
    private short second;

    /**
     * hr and alert default to 0 when never set and still appear in the JSON with that value.
     */
    private int hr;
	private int alert;

    /**
     * All alert flags default to false, so an object whose setters were never called reports no
     * alert.
     */
    private boolean disconnectAlert;
    private boolean lackWaterAlert;
    private boolean electricityAlert;
    private boolean rateTooFastAlert;
    private boolean rateToolSlowAlert;

    /**
     * tips starts at 0 and the tip flags at false, each set on its own.
     */
    private int tips;
    private boolean electricityTips;
    private boolean storageSpaceTips;
    private boolean electrodePositionTips;
    private boolean unsyncTimeTips;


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

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public boolean isDisconnectAlert() {
        return disconnectAlert;
    }

    public void setDisconnectAlert(boolean disconnectAlert) {
        this.disconnectAlert = disconnectAlert;
    }

    public boolean isLackWaterAlert() {
        return lackWaterAlert;
    }

    public void setLackWaterAlert(boolean lackWaterAlert) {
        this.lackWaterAlert = lackWaterAlert;
    }

    public boolean isElectricityAlert() {
        return electricityAlert;
    }

    public void setElectricityAlert(boolean electricityAlert) {
        this.electricityAlert = electricityAlert;
    }

    public boolean isRateTooFastAlert() {
        return rateTooFastAlert;
    }

    public void setRateTooFastAlert(boolean rateTooFastAlert) {
        this.rateTooFastAlert = rateTooFastAlert;
    }

    public boolean isRateToolSlowAlert() {
        return rateToolSlowAlert;
    }

    public void setRateToolSlowAlert(boolean rateToolSlowAlert) {
        this.rateToolSlowAlert = rateToolSlowAlert;
    }

    public boolean isElectricityTips() {
        return electricityTips;
    }

    public void setElectricityTips(boolean electricityTips) {
        this.electricityTips = electricityTips;
    }

    public boolean isStorageSpaceTips() {
        return storageSpaceTips;
    }

    public void setStorageSpaceTips(boolean storageSpaceTips) {
        this.storageSpaceTips = storageSpaceTips;
    }

    public boolean isElectrodePositionTips() {
        return electrodePositionTips;
    }

    public void setElectrodePositionTips(boolean electrodePositionTips) {
        this.electrodePositionTips = electrodePositionTips;
    }

    public boolean isUnsyncTimeTips() {
        return unsyncTimeTips;
    }

    public void setUnsyncTimeTips(boolean unsyncTimeTips) {
        this.unsyncTimeTips = unsyncTimeTips;
    }

    /**
     * fastjson maps each isX getter to the key x and each getX getter to x, so isRateToolSlowAlert
     * yields rateToolSlowAlert and getHr yields hr; renaming a getter changes the key consumers
     * read.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }

}
