/*
 * Holds the stored-log dates a shirt reports after a time sync and emits them as epoch
 * milliseconds. Each nested log keeps a year, month and day from the device. getDate turns those
 * into local midnight. toJSONObject visits the logs in list order, calling getDate on each, and
 * builds a JSON object whose only key is datas.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * 同步时间结果
 */
public class BLEHeartShirtSyncTimeCommandResult implements DeviceCommandResult {
    /**
     * The length is kept out of the JSON. toJSONObject builds its output by hand and sends only
     * the dates.
     */
    @JSONField(serialize = false)
    private short length;

    /**
     * Starts as an empty list, so toJSONObject yields an empty datas array when nothing was added.
     * After setDatas(null), toJSONObject would throw on datas.size().
     */
    private List<BLEHeartShirtStorageLog> datas = new ArrayList<BLEHeartShirtStorageLog>();

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public List<BLEHeartShirtStorageLog> getDatas() {
        return datas;
    }

    public void setDatas(List<BLEHeartShirtStorageLog> datas) {
        this.datas = datas;
    }

    /**
     * One stored log, identified only by its calendar date; no time of day is kept.
     */
    public static class BLEHeartShirtStorageLog {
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
         * Midnight, local time zone, on the device's date. The month is 1-based on the device.
         */
        public Date getDate() {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, getYear());
            // Calendar.MONTH counts from 0, so a device month of 12 becomes 11, December. Calendar
            // is lenient by default, so an out-of-range day such as 0 rolls into the previous
            // month instead of failing.
            c.set(Calendar.MONTH, getMonth() - 1);
            c.set(Calendar.DAY_OF_MONTH, getDay());
            // getInstance starts from the current moment. Without clearing these four fields, the
            // result would carry the time of the call rather than midnight.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }

    }

    @Override
    public JSONObject toJSONObject() {
        // "datas" holds one epoch-millisecond number per log, in list order.
        List<Long> dates = new ArrayList<Long>();
        for (int i = 0; i < datas.size(); i++) {
            // The millis are those of local midnight, so the same device date gives different
            // numbers under different default time zones.
            dates.add(datas.get(i).getDate().getTime());
        }
        JSONObject result = new JSONObject();
        result.put("datas", dates);
        return result;
    }
}
