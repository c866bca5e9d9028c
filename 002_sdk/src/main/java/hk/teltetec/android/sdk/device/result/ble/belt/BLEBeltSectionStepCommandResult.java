/*
 * Command result listing step counts per section. Each BeltStep holds a section number with its
 * walk and run steps, and the JSON gives them as a steps array.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 腰带区间步数: one entry per section.
 */
public class BLEBeltSectionStepCommandResult implements DeviceCommandResult {

    /**
     * This starts as an empty list, so getSteps never returns null unless setSteps is given null;
     * callers add entries straight into it.
     */
    private List<BeltStep> steps = new ArrayList<BeltStep>();

    public List<BeltStep> getSteps() {
        return steps;
    }

    public void setSteps(List<BeltStep> steps) {
        this.steps = steps;
    }

    /**
     * This is distinct from BLEBeltStepCommandResult.BeltStep despite the shared simple name; the
     * two are not interchangeable.
     */
    public static class BeltStep {
        private int section;
        private int walkSteps;
        private int runSteps;

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public int getWalkSteps() {
            return walkSteps;
        }

        public void setWalkSteps(int walkSteps) {
            this.walkSteps = walkSteps;
        }

        public int getRunSteps() {
            return runSteps;
        }

        public void setRunSteps(int runSteps) {
            this.runSteps = runSteps;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
