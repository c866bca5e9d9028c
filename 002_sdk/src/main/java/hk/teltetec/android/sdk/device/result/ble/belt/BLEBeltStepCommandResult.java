/*
 * Command result holding daily step totals. Each BeltStep gives a month and a day with walk and
 * run steps and seconds, and the JSON carries them as a steps array of objects.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 腰带总步数: one entry per day.
 */
public class BLEBeltStepCommandResult implements DeviceCommandResult {

    /**
     * Empty at creation; the getter returns this live list, so entries added through it appear in
     * the JSON.
     */
    private List<BeltStep> steps = new ArrayList<BeltStep>();

    public List<BeltStep> getSteps() {
        return steps;
    }

    public void setSteps(List<BeltStep> steps) {
        this.steps = steps;
    }

    public static class BeltStep {
        /**
         * An entry has only a month and a day, no year, so placing it on a calendar needs a year
         * from elsewhere.
         */
        private short month;
        private short day;
        /**
         * Carries seconds beside each step count, which the per-section BeltStep lacks.
         */
        private int walkSteps;
        private int walkSeconds;
        private int runSteps;
        private int runSeconds;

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

        public int getWalkSteps() {
            return walkSteps;
        }

        public void setWalkSteps(int walkSteps) {
            this.walkSteps = walkSteps;
        }

        public int getWalkSeconds() {
            return walkSeconds;
        }

        public void setWalkSeconds(int walkSeconds) {
            this.walkSeconds = walkSeconds;
        }

        public int getRunSteps() {
            return runSteps;
        }

        public void setRunSteps(int runSteps) {
            this.runSteps = runSteps;
        }

        public int getRunSeconds() {
            return runSeconds;
        }

        public void setRunSeconds(int runSeconds) {
            this.runSeconds = runSeconds;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // No field is reshaped; nested entries are converted through their own getters.
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
