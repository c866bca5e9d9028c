/*
 * Holds one day's raw gait record from an insole: a month, a day, a length and a list of
 * per-section entries with minute, gait, type, impact, touchdown and foot-type values.
 * toJSONObject uses fastjson's getter-based conversion, so only the section list appears, under
 * the key datas, with each entry as a nested object. Month, day, length and the derived date are
 * all excluded by annotations. getDate gives midnight of that month and day.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BLEInsoleRawGaitCommandResult implements DeviceCommandResult {

    @JSONField(serialize = false)
    private short month;
    @JSONField(serialize = false)
    private short day;
    /**
     * Kept as parsed; this class never compares it with sections.size().
     */
    @JSONField(serialize = false)
    private int length;

    /**
     * The name override makes the JSON key datas while Java code uses getSections and setSections.
     */
    @JSONField(name = "datas")
    private List<BLEInsoleRawGaitSection> sections = new ArrayList<>();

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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<BLEInsoleRawGaitSection> getSections() {
        return sections;
    }

    public void setSections(List<BLEInsoleRawGaitSection> sections) {
        this.sections = sections;
    }

    /**
     * The annotation sits on the getter because getDate has no backing field; without it, fastjson
     * would add a date property.
     */
    @JSONField(serialize = false)
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // No YEAR is set, so the current year is kept. The month is shifted from 1-based to
        // Calendar's 0-based index, so month 1 becomes index 0.
        calendar.set(Calendar.MONTH, getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static class BLEInsoleRawGaitSection {

        private short section;
        private short minute;
        private short gait;
        private short type;
        private short impact;
        private short touchdown;
        private short footType;

        public short getSection() {
            return section;
        }

        public void setSection(short section) {
            this.section = section;
        }

        public short getMinute() {
            return minute;
        }

        public void setMinute(short minute) {
            this.minute = minute;
        }

        public short getGait() {
            return gait;
        }

        public void setGait(short gait) {
            this.gait = gait;
        }

        public short getType() {
            return type;
        }

        public void setType(short type) {
            this.type = type;
        }

        public short getImpact() {
            return impact;
        }

        public void setImpact(short impact) {
            this.impact = impact;
        }

        public short getTouchdown() {
            return touchdown;
        }

        public void setTouchdown(short touchdown) {
            this.touchdown = touchdown;
        }

        public short getFootType() {
            return footType;
        }

        public void setFootType(short footType) {
            this.footType = footType;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
