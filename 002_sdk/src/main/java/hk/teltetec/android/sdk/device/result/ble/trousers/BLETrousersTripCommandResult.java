package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

import java.util.ArrayList;
import java.util.List;

/*
 * 行程结果: the trips the device holds, all of them or those asked for by date.
 */
public class BLETrousersTripCommandResult implements DeviceCommandResult {

    @JSONField(name = "datas")
    private List<Trip> datas = new ArrayList<Trip>();

    public List<Trip> getDatas() {
        return datas;
    }

    public void setDatas(List<Trip> datas) {
        this.datas = datas;
    }

    /**
     * One trip: its start and end in epoch milliseconds, as the trip history params send them.
     */
    public static class Trip {
        private long startDate;
        private long endDate;

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }
}
