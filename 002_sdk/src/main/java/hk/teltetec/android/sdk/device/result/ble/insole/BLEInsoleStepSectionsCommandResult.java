package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Walk and run steps per section for one month and day. Only the sections reach the JSON, under
 * the key "datas".
 */
public class BLEInsoleStepSectionsCommandResult implements DeviceCommandResult {

    @JSONField(serialize = false)
    private short month;
    @JSONField(serialize = false)
    private short day;
    @JSONField(serialize = false)
    private int length;

    @JSONField(name = "datas")
    private List<BLEInsoleStepSection> sections = new ArrayList<>();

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

    public List<BLEInsoleStepSection> getSections() {
        return sections;
    }

    public void setSections(List<BLEInsoleStepSection> sections) {
        this.sections = sections;
    }

    /**
     * Kept out of the JSON like month and day. The year comes from the current clock because none
     * is stored. Month is 1-based.
     */
    @JSONField(serialize = false)
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, getDay());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * One section's number and its walk and run steps.
     */
    public static class BLEInsoleStepSection {

        private short section;
        private short walkStep;
        private short runStep;

        public short getSection() {
            return section;
        }

        public void setSection(short section) {
            this.section = section;
        }

        public short getWalkStep() {
            return walkStep;
        }

        public void setWalkStep(short walkStep) {
            this.walkStep = walkStep;
        }

        public short getRunStep() {
            return runStep;
        }

        public void setRunStep(short runStep) {
            this.runStep = runStep;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
