/*
 * Holds the list of stored-data days the insole reports after a time sync, and builds its JSON by
 * hand instead of through fastjson's bean mapping. Each log keeps only year, month and day.
 * toJSONObject asks each log for its getDate and emits the epoch milliseconds, so the JSON holds
 * numbers rather than calendar fields.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 同步时间结果: the days the insole holds stored data for.
 */
public class BLEInsoleSyncTimeCommandResult implements DeviceCommandResult {

    /**
     * length is kept out of the JSON. toJSONObject takes the count from logs.size(), so the two
     * are not required to match.
     */
    @JSONField(serialize = false)
    private short length;

    private List<BLEInsoleStorageLog> logs = new ArrayList<>();

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public List<BLEInsoleStorageLog> getLogs() {
        return logs;
    }

    public void setLogs(List<BLEInsoleStorageLog> logs) {
        this.logs = logs;
    }

    public static class BLEInsoleStorageLog {

        @JSONField(serialize = false)
        private short year;
        @JSONField(serialize = false)
        private short month;
        @JSONField(serialize = false)
        private short day;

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

        /**
         * Midnight of the stored day in the default time zone. Month is 1-based here.
         */
        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            // A 1-based month of 1 becomes Calendar.MONTH 0 (January). The time fields below are
            // zeroed because getInstance carries the current clock time.
            calendar.set(Calendar.YEAR, getYear());
            calendar.set(Calendar.MONTH, getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, getDay());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
    }

    /**
     * Built by hand like the trousers and corset sync-time results: "datas" holds one epoch
     * millisecond value per log, in list order.
     */
    @Override
    public JSONObject toJSONObject() {
        List<Long> dates = new ArrayList<>();

        // Each getDate call builds a fresh Calendar, so the values follow the phone's default time
        // zone at call time. An empty list yields an empty "datas" array.
        for (int i = 0; i < logs.size(); i++) {
            dates.add(logs.get(i).getDate().getTime());
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("datas", dates);
        return jsonObject;
    }
}
