/*
 * Holds the two sedentary configuration durations read back from the device and converts them to a
 * fastjson object.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class BLETrousersSedentaryConfigCommandResult implements DeviceCommandResult {

    /**
     * Both fields are package-private shorts, reached from outside through the getters and setters
     * below; no unit is applied here.
     */
    short nActDuration;
    short actDuration;

    public short getnActDuration() {
        return nActDuration;
    }

    public void setnActDuration(short nActDuration) {
        this.nActDuration = nActDuration;
    }

    public short getActDuration() {
        return actDuration;
    }

    public void setActDuration(short actDuration) {
        this.actDuration = actDuration;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }

}
