/*
 * Holds heart rates the shirt reports grouped by section, each group being a section number with
 * an array of short values. toJSONObject hands the whole object to fastjson's getter-based
 * mapping, so datas becomes a list of objects with section and rate keys.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率衣区间心率: heart rates reported per section, serialized under the key "datas".
 */
public class BLEHeartShirtSectionRateCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Rates> datas = new ArrayList<Rates>();

    public List<Rates> getDatas() {
        return datas;
    }

    public void setDatas(List<Rates> datas) {
        this.datas = datas;
    }

    /**
     * One section number and its heart rate values.
     */
    public static class Rates {
        private int section;
        /**
         * Stays null until setRate is called; by default fastjson leaves null values out, so such
         * an entry has no rate key.
         */
        private short[] rate;

        public int getSection() {
            return section;
        }

        public void setSection(int section) {
            this.section = section;
        }

        public short[] getRate() {
            return rate;
        }

        public void setRate(short[] rate) {
            this.rate = rate;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }
}
