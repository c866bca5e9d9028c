/*
 * Wraps a list of per-section step data for a section-step command reply, each a section number
 * with an array of short step values, and turns it into a fastjson object keyed datas.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

public class BLETrousersSectionStepCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Steps> datas = new ArrayList<Steps>();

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
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }


}
