/*
 * Holds an enable flag and an array of doubles named hearts; hearts stays null until setHearts
 * runs, and the setter keeps the caller's array rather than a copy. toJSONObject serializes both
 * through the getters.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

public class BLEShirtECGEventResult  implements DeviceEventResult {
	private boolean enable;
	private double[] hearts;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public double[] getHearts() {
		return hearts;
	}

	public void setHearts(double[] hearts) {
		this.hearts = hearts;
	}

	@Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }

}
