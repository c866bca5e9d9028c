/*
 * Carries per-section step data from a corset reply. Each Steps entry pairs a section number with
 * an array of step values, and the list is written to JSON under the key datas.
 */
package hk.teltetec.android.sdk.device.result.ble.corset;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

public class BLECorsetSectionStepCommandResult implements DeviceCommandResult {

    /**
     * Starts as an empty list, so a result with no parsed sections still converts without a null
     * list.
     */
    @JSONField(name = "datas")
    private List<Steps> datas = new ArrayList<>();

    public List<Steps> getDatas() {
        return datas;
    }

    public void setDatas(List<Steps> datas) {
        this.datas = datas;
    }

    public static class Steps {

        private int section;
        private short[] step;

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public short[] getStep() {
            return step;
        }

        public void setStep(short[] step) {
            this.step = step;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Uses getter-based conversion, so each Steps entry becomes a nested object with section
        // and step.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
