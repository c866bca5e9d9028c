/*
 * Wraps a list of breathing sections for a section-breath command reply, each a section number
 * with an array of short values; toJSONObject hands the bean to fastjson, which writes the list
 * under datas.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

public class BLETrousersSectionBreathCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Breaths> datas = new ArrayList<Breaths>();

    public List<Breaths> getDatas() {
        return datas;
    }

    public void setDatas(List<Breaths> datas) {
        this.datas = datas;
    }

    public static class Breaths {
        int section;
        /**
         * Reached through getBreathe and setBreathe, which store and return the array reference
         * itself, so bean serialization sees this property as breathe.
         */
        private short breath[];


        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public short[] getBreathe() {
            return breath;
        }

        public void setBreathe(short[] breathe) {
            this.breath = breathe;
        }

    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }
}
