/*
 * Holds per-day step values from the trousers and serializes them with fastjson alone. Each Steps
 * entry keeps the device's year, month and day, which the annotations hide. fastjson instead calls
 * getDate while converting, and writes the result as date beside the step array, inside the datas
 * list.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * No custom steps in toJSONObject: the JSON shape comes entirely from the getters and the field
 * annotations.
 */
public class BLETrousersStepCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Steps> datas = new ArrayList<Steps>();

    public List<Steps> getDatas() {
        return datas;
    }

    public void setDatas(List<Steps> datas) {
        this.datas = datas;
    }

    /**
     * One entry per day: the device's date, kept out of the JSON and sent as "date" through
     * getDate, plus that day's step values.
     */
    public static class Steps {
        @JSONField(serialize = false)
        private short year;
        @JSONField(serialize = false)
        private short month;
        @JSONField(serialize = false)
        private short day;
        /**
         * One day's step values as received. It is null until setStep is called, and fastjson then
         * leaves the key out by default.
         */
        private short[] step;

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

        public short[] getStep() {
            return step;
        }

        public void setStep(short[] step) {
            this.step = step;
        }

        /**
         * Midnight, local time zone, on the device's date. The month is 1-based on the device.
         */
        public Date getDate() {
            // getInstance starts from the current moment, and every field from year down to
            // millisecond is overwritten below, so only the device date survives.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, getYear());
            // Calendar.MONTH counts from 0, so a device month of 1 maps to 0, January. Calendar is
            // lenient by default, so a day past the month's end rolls forward into the next month.
            c.set(Calendar.MONTH, getMonth() - 1);
            c.set(Calendar.DAY_OF_MONTH, getDay());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // The date key is computed at conversion time from the current default time zone, so the
        // same entry can give different values on devices in different zones.
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }
}
