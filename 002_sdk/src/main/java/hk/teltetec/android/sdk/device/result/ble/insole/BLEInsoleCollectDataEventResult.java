/*
 * Holds one packet of insole samples as a list of CollectData entries and serializes the whole
 * packet with fastjson. The output is a "datas" array with one object per sample, in list order.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One packet of collected samples, each a gait value and three acceleration axes in mg.
 */
public class BLEInsoleCollectDataEventResult implements DeviceEventResult {

    /**
     * Initialised empty, so a packet with no samples still serializes as an empty list.
     */
    private List<CollectData> datas = new ArrayList<>();

    public List<CollectData> getDatas() {
        return datas;
    }

    public void setDatas(List<CollectData> datas) {
        this.datas = datas;
    }

    public static class CollectData {

        /**
         * The gait value is an int while the axes are doubles. Nothing here converts or validates
         * them; they hold what the parser set.
         */
        private int gait;
        private double accX;
        private double accY;
        private double accZ;

        public int getGait() {
            return gait;
        }

        public void setGait(int gait) {
            this.gait = gait;
        }

        public double getAccX() {
            return accX;
        }

        public void setAccX(double accX) {
            this.accX = accX;
        }

        public double getAccY() {
            return accY;
        }

        public void setAccY(double accY) {
            this.accY = accY;
        }

        public double getAccZ() {
            return accZ;
        }

        public void setAccZ(double accZ) {
            this.accZ = accZ;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
