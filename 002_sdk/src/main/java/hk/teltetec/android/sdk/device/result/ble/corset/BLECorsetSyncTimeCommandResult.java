/*
 * Holds the storage-log days a corset reports during time sync, each given as a year, month and
 * day, and exposes them to JSON only as midnight timestamps. BLECorsetStorageLog.getDate turns one
 * entry into a Date in the default time zone. toJSONObject walks the list in order and collects
 * those millisecond values under datas. The length field is kept as parsed but is never written
 * out.
 */
package hk.teltetec.android.sdk.device.result.ble.corset;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BLECorsetSyncTimeCommandResult implements DeviceCommandResult {

    /**
     * Excluded from JSON, and this class never compares it with datas.size().
     */
    @JSONField(serialize = false)
    private short length;
    private List<BLECorsetStorageLog> datas = new ArrayList<>();

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public List<BLECorsetStorageLog> getDatas() {
        return datas;
    }

    public void setDatas(List<BLECorsetStorageLog> datas) {
        this.datas = datas;
    }

    public static class BLECorsetStorageLog {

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

        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, getYear());
            // Device months are 1-based and Calendar months are 0-based, so month 1 maps to index
            // 0. Out-of-range day or month values roll over because Calendar is lenient by
            // default.
            calendar.set(Calendar.MONTH, getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, getDay());
            // Clearing the time of day makes every entry for the same day map to the same
            // millisecond value.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
    }

    @Override
    public JSONObject toJSONObject() {
        List<Long> dates = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            dates.add(datas.get(i).getDate().getTime());
        }

        // Builds a fresh object instead of using getter-based conversion, so only datas appears,
        // each item a long epoch-millisecond value. An empty list gives an empty array, and datas
        // must be non-null for the loop above.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("datas", dates);
        return jsonObject;
    }
}
