/*
 * Holds the sedentary records returned by the device, each an hour, minute and second plus a
 * duration, and serializes them under datas. The records carry no date of their own, so
 * Sedentary.getDate takes a start time from the caller to place each one on a calendar day.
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

public class BLETrousersSedentaryCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Sedentary> datas = new ArrayList<Sedentary>();

    public List<Sedentary> getDatas() {
        return datas;
    }

    public void setDatas(List<Sedentary> datas) {
        this.datas = datas;
    }


    public static class Sedentary {
        private short hour;
        private short minute;
        private short second;
        /**
         * The duration is stored as set; no unit is applied or checked here.
         */
        private short duration;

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

        public short getDuration() {
            return duration;
        }

        public void setDuration(short duration) {
            this.duration = duration;
        }

        public Date getDate(long startTime) {
            Calendar calendar = Calendar.getInstance();
            // The day comes from startTime in the default time zone and only the time of day is
            // overwritten, e.g. a start time of 08:15:30.250 with 14, 5, 9 yields 14:05:09.000 on
            // that same day, even when that is earlier than startTime.
            calendar.setTimeInMillis(startTime);
            calendar.set(Calendar.HOUR_OF_DAY, getHour());
            calendar.set(Calendar.MINUTE, getMinute());
            calendar.set(Calendar.SECOND, getSecond());
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }
}
