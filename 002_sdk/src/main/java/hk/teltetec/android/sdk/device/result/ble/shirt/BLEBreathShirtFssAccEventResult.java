/*
 * Holds one sample block of two fss channels, A and B, and three acc axes, each kept both as int
 * AD values and as double values. All ten arrays start with two zero slots and are replaced, not
 * copied, by their setters. toJSONObject serializes through the getters, while dataTime is kept
 * out of the JSON.
 */
package hk.teltetec.android.sdk.device.result.ble.shirt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Date;

public class BLEBreathShirtFssAccEventResult  implements DeviceEventResult {
	/**
	 * Excluded from JSON even though it has a public getter, because fastjson also reads the
	 * field's annotation for the matching property; callers that need the time must call
	 * getDataTime.
	 */
	@JSONField(serialize=false)
	private Date dataTime;
	private int[] fssAAdData = new int[2];
	private int[] fssBAdData = new int[2];
	private int[] accXAdData = new int[2];
	private int[] accYAdData = new int[2];
	private int[] accZAdData = new int[2];

	/**
	 * Nothing here derives the double arrays from the AD arrays, so whoever fills the object must
	 * set both and keep their lengths in step.
	 */
	private double[] fssAData = new double[2];
	private double[] fssBData = new double[2];
	private double[] accXData = new double[2];
	private double[] accYData = new double[2];
	private double[] accZData = new double[2];

	public Date getDataTime() {
		return dataTime;
	}

	public void setDataTime(Date dataTime) {
		this.dataTime = dataTime;
	}

	public int[] getFssAAdData() {
		return fssAAdData;
	}

	public void setFssAAdData(int[] fssAAdData) {
		this.fssAAdData = fssAAdData;
	}

	public int[] getFssBAdData() {
		return fssBAdData;
	}

	public void setFssBAdData(int[] fssBAdData) {
		this.fssBAdData = fssBAdData;
	}

	public int[] getAccXAdData() {
		return accXAdData;
	}

	public void setAccXAdData(int[] accXAdData) {
		this.accXAdData = accXAdData;
	}

	public int[] getAccYAdData() {
		return accYAdData;
	}

	public void setAccYAdData(int[] accYAdData) {
		this.accYAdData = accYAdData;
	}

	public int[] getAccZAdData() {
		return accZAdData;
	}

	public void setAccZAdData(int[] accZAdData) {
		this.accZAdData = accZAdData;
	}

	public double[] getFssAData() {
		return fssAData;
	}

	public void setFssAData(double[] fssAData) {
		this.fssAData = fssAData;
	}

	public double[] getFssBData() {
		return fssBData;
	}

	public void setFssBData(double[] fssBData) {
		this.fssBData = fssBData;
	}

	public double[] getAccXData() {
		return accXData;
	}

	public void setAccXData(double[] accXData) {
		this.accXData = accXData;
	}

	public double[] getAccYData() {
		return accYData;
	}

	public void setAccYData(double[] accYData) {
		this.accYData = accYData;
	}

	public double[] getAccZData() {
		return accZData;
	}

	public void setAccZData(double[] accZData) {
		this.accZData = accZData;
	}

	@Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }
}
