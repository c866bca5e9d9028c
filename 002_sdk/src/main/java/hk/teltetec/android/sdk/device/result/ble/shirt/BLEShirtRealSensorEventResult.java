/*
 * Holds an int range and two double arrays, fss1 and fss2, each null until set and stored by
 * reference; nothing here ties their lengths together or to range. toJSONObject lets fastjson
 * build keys from the getters.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

public class BLEShirtRealSensorEventResult  implements DeviceEventResult {
	private int range;
	private double[] fss1;
	private double[] fss2;

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public double[] getFss1() {
		return fss1;
	}

	public void setFss1(double[] fss1) {
		this.fss1 = fss1;
	}

	public double[] getFss2() {
		return fss2;
	}

	public void setFss2(double[] fss2) {
		this.fss2 = fss2;
	}

	@Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }

}
