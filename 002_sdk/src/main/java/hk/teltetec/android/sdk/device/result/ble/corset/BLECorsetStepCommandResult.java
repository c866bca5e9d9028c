/*
 * Collects per-day step records from the corset as a list of Steps entries and serializes them
 * with fastjson. Each entry hides its year, month and day from the JSON and exposes them only
 * through getDate. As a result, each day's output is the computed date plus the step array.
 */
package hk.teltetec.android.sdk.device.result.ble.corset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 总步数: step values per day. The list is serialized under the key "datas".
 */
public class BLECorsetStepCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Steps> datas = new ArrayList<>();

    public List<Steps> getDatas() {
        return datas;
    }

    public void setDatas(List<Steps> datas) {
        this.datas = datas;
    }

    /**
     * One day: its date, sent as "date" through getDate, and that day's step values.
     */
    public static class Steps {

        @JSONField(serialize = false)
        private short year;
        @JSONField(serialize = false)
        private short month;
        @JSONField(serialize = false)
        private short day;
        /**
         * The step array is kept by reference, and its length is not checked against anything.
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
         * Midnight of the day in the default time zone. The month is 1-based on the device.
         */
        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, getYear());
            // Device months are 1-based and Calendar months 0-based, so month 6 becomes 5 (June).
            // The lenient Calendar rolls bad values over, so month 2 with day 30 in a 28-day
            // February gives 2 March.
            calendar.set(Calendar.MONTH, getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, getDay());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
