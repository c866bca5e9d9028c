/*
 * Real-time sensor event from the belt: one sample time, the resister and acceleration ranges, and
 * four channels (sensor and acceleration X, Y and Z). Each channel is held as raw bytes, integer
 * values and double values. The ten-slot arrays are allocated with the object, so filling code can
 * write by index without creating them. toJSONObject then emits range, accRange, dataTime and the
 * eight numeric arrays.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Date;

/**
 * 腰带实时传感器数据. The raw byte arrays are kept out of the JSON.
 */
public class BLEBeltRealSensorEventResult implements DeviceEventResult {

    /**
     * range and accRange here mirror the values that BLEBeltRangeResult reports.
     */
    private int range;
    private int accRange;
    /**
     * Null until set; no default time is filled in.
     */
    private Date dataTime;

    /**
     * Each raw byte array starts null, unlike the numeric arrays, which never start null.
     */
    @JSONField(serialize = false)
    private byte[] sensorRawData;
    @JSONField(serialize = false)
    private byte[] accXRawData;
    @JSONField(serialize = false)
    private byte[] accYRawData;
    @JSONField(serialize = false)
    private byte[] accZRawData;

    /**
     * Created up front with 10 entries: BLEBeltProtocol writes into them by index.
     */
    private int[] sensorAdData = new int[10];
    /**
     * All eight numeric arrays share the fixed length of 10, indexes 0 to 9.
     */
    private int[] accXAdData = new int[10];
    private int[] accYAdData = new int[10];
    private int[] accZAdData = new int[10];

    /**
     * The double arrays are filled apart from the int arrays; nothing in this class derives one
     * from the other.
     */
    private double[] sensorData = new double[10];
    private double[] accXData = new double[10];
    private double[] accYData = new double[10];
    private double[] accZData = new double[10];

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getAccRange() {
        return accRange;
    }

    public void setAccRange(int accRange) {
        this.accRange = accRange;
    }

    public Date getDataTime() {
        return dataTime;
    }

    public void setDataTime(Date dataTime) {
        this.dataTime = dataTime;
    }

    public byte[] getSensorRawData() {
        return sensorRawData;
    }

    public void setSensorRawData(byte[] sensorRawData) {
        this.sensorRawData = sensorRawData;
    }

    public byte[] getAccXRawData() {
        return accXRawData;
    }

    public void setAccXRawData(byte[] accXRawData) {
        this.accXRawData = accXRawData;
    }

    public byte[] getAccYRawData() {
        return accYRawData;
    }

    public void setAccYRawData(byte[] accYRawData) {
        this.accYRawData = accYRawData;
    }

    public byte[] getAccZRawData() {
        return accZRawData;
    }

    public void setAccZRawData(byte[] accZRawData) {
        this.accZRawData = accZRawData;
    }

    public int[] getSensorAdData() {
        return sensorAdData;
    }

    public void setSensorAdData(int[] sensorAdData) {
        // Setters store the given array as is, of any length; index writes up to 9 only fit when
        // it has ten slots.
        this.sensorAdData = sensorAdData;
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

    public double[] getSensorData() {
        // Getters hand out the live arrays, so writes through them change this result and its
        // later JSON.
        return sensorData;
    }

    public void setSensorData(double[] sensorData) {
        this.sensorData = sensorData;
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
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
