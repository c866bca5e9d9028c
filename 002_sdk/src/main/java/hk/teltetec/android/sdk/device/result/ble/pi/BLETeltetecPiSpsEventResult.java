/*
 * Holds one event's sps data as two integer lists, indexes and values, stored by reference from
 * the constructor or setters; nothing checks that their sizes agree. toJSONObject lets fastjson
 * build the keys spsIndexs and spsValues from the getters.
 */
package hk.teltetec.android.sdk.device.result.ble.pi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.List;

public class BLETeltetecPiSpsEventResult implements DeviceEventResult {

    public BLETeltetecPiSpsEventResult(List<Integer> spsIndexs, List<Integer> spsValues) {
        this.spsIndexs = spsIndexs;
        this.spsValues = spsValues;
    }

    private List<Integer> spsIndexs;

    private List<Integer> spsValues;

    public List<Integer> getSpsIndexs() {
        return spsIndexs;
    }

    public void setSpsIndexs(List<Integer> spsIndexs) {
        this.spsIndexs = spsIndexs;
    }

    public List<Integer> getSpsValues() {
        return spsValues;
    }

    public void setSpsValues(List<Integer> spsValues) {
        this.spsValues = spsValues;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result=(JSONObject)JSON.toJSON(this);
        return result;
    }
}
