/*
 * Holds the reply to a time sync: a length value and a list of storage log entries, each naming a
 * year, month and day. toJSONObject does not use bean serialization. It turns every entry into the
 * millisecond timestamp of that day's local midnight and returns them under datas.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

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
public class BLETrousersSyncTimeCommandResult implements DeviceCommandResult {
    /**
     * Kept only on the object; the JSON built below never includes it.
     */
    @JSONField(serialize = false)
    private short length;

    private List<BLETrousersStorageLog> datas = new ArrayList<BLETrousersStorageLog>();

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public List<BLETrousersStorageLog> getDatas() {
        return datas;
    }

    public void setDatas(List<BLETrousersStorageLog> datas) {
        this.datas = datas;
    }

    public static class BLETrousersStorageLog {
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
            Calendar c = Calendar.getInstance();
            // Month is 1-based here and is shifted down for Calendar, so month 5 becomes
            // Calendar.MONTH 4; the lenient calendar rolls out-of-range values over.
            c.set(Calendar.YEAR, getYear());
            c.set(Calendar.MONTH, getMonth() - 1);
            c.set(Calendar.DAY_OF_MONTH, getDay());
            // Clearing the time fields pins each entry to 00:00:00.000 in the default time zone,
            // so equal days map to equal timestamps.
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTime();
        }

    }

    @Override
    public JSONObject toJSONObject() {
        // Keeps the list order; an empty list gives datas as an empty array.
        List<Long> dates = new ArrayList<Long>();
        for (int i = 0; i < datas.size(); i++) {
            dates.add(datas.get(i).getDate().getTime());
        }
        JSONObject jb = new JSONObject();
        jb.put("datas", dates);
        return jb;
    }
}
