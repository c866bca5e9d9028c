/*
 * Holds one block of ECG samples as ten int AD values and ten double values, both arrays
 * zero-filled at start and replaced by reference through the setters; nothing here links the two.
 * fastjson serializes both through the getters.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

public class BLEHeartShirtEcgEventResult  implements DeviceEventResult {
	private int[] ecgAdDatas=new int[10];
	private double[] ecgDatas=new double[10];


	public int[] getEcgAdDatas() {
		return ecgAdDatas;
	}

	public void setEcgAdDatas(int[] ecgAdDatas) {
		this.ecgAdDatas = ecgAdDatas;
	}

	public double[] getEcgDatas() {
		return ecgDatas;
	}

	public void setEcgDatas(double[] ecgDatas) {
		this.ecgDatas = ecgDatas;
	}

	@Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }

}
