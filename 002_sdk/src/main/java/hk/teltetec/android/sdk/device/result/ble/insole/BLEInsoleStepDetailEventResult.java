/*
 * Holds one step-detail event from an insole: four sensor values, three intervals, a touchdown
 * time and a total time, each a short set by a parser. toJSONObject emits all nine values through
 * fastjson's getter-based conversion under their field names. toString gives the same nine values
 * as text.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

public class BLEInsoleStepDetailEventResult implements DeviceEventResult {

    /**
     * The four sensor values are stored and emitted as separate numbers, and this class does not
     * relate them to each other.
     */
    private short firstSensor;
    private short secondSensor;
    private short thirdSensor;
    private short fourthSensor;
    /**
     * This class stores the intervals without checking their order or their sum against
     * touchdownTime or totalTime.
     */
    private short firstInterval;
    private short secondInterval;
    private short thirdInterval;
    private short touchdownTime;
    private short totalTime;

    public short getFirstSensor() {
        return firstSensor;
    }

    public void setFirstSensor(short firstSensor) {
        this.firstSensor = firstSensor;
    }

    public short getSecondSensor() {
        return secondSensor;
    }

    public void setSecondSensor(short secondSensor) {
        this.secondSensor = secondSensor;
    }

    public short getThirdSensor() {
        return thirdSensor;
    }

    public void setThirdSensor(short thirdSensor) {
        this.thirdSensor = thirdSensor;
    }

    public short getFourthSensor() {
        return fourthSensor;
    }

    public void setFourthSensor(short fourthSensor) {
        this.fourthSensor = fourthSensor;
    }

    public short getFirstInterval() {
        return firstInterval;
    }

    public void setFirstInterval(short firstInterval) {
        this.firstInterval = firstInterval;
    }

    public short getSecondInterval() {
        return secondInterval;
    }

    public void setSecondInterval(short secondInterval) {
        this.secondInterval = secondInterval;
    }

    public short getThirdInterval() {
        return thirdInterval;
    }

    public void setThirdInterval(short thirdInterval) {
        this.thirdInterval = thirdInterval;
    }

    public short getTouchdownTime() {
        return touchdownTime;
    }

    public void setTouchdownTime(short touchdownTime) {
        this.touchdownTime = touchdownTime;
    }

    public short getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(short totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public JSONObject toJSONObject() {
        // Nothing is excluded or renamed, so the JSON keys match the field names exactly, for
        // example firstSensor and totalTime.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order; a field added to the class must be added here by
        // hand to appear.
        return "BLEInsoleStepDetailEventResult{" +
                "firstSensor=" + firstSensor +
                ", secondSensor=" + secondSensor +
                ", thirdSensor=" + thirdSensor +
                ", fourthSensor=" + fourthSensor +
                ", firstInterval=" + firstInterval +
                ", secondInterval=" + secondInterval +
                ", thirdInterval=" + thirdInterval +
                ", touchdownTime=" + touchdownTime +
                ", totalTime=" + totalTime +
                '}';
    }
}
