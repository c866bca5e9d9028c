/*
 * Carries one FSS and accelerometer event: raw byte buffers for the FSS channel and the X, Y and Z
 * axes, next to decoded int arrays for the same four channels. The date and the four raw buffers
 * are marked serialize = false, so toJSONObject hands fastjson the bean and gets back mainly the
 * four int arrays.
 */
package hk.teltetec.android.sdk.device.result.ble.trousers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Date;

public class BLETrousersFssAccEventResult implements DeviceEventResult {

    /**
     * The event time is kept as a plain Date reference and, like the raw buffers, is left out of
     * the JSON output.
     */
    @JSONField(serialize = false)
    private Date date;
    @JSONField(serialize = false)
    public byte[] fssRawData;

    @JSONField(serialize = false)
    public byte[] accXRawData;

    @JSONField(serialize = false)
    public byte[] accYRawData;

    @JSONField(serialize = false)
    public byte[] accZRawData;

    /**
     * Each decoded array starts as ten zeros; the setters below store the caller's array reference
     * itself, without copying it or checking its length.
     */
    private int[] fssAdData = new int[10];
    private int[] accXAdData = new int[10];
    private int[] accYAdData = new int[10];
    private int[] accZAdData = new int[10];

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    public byte[] getFssRawData() {
        return fssRawData;
    }

    public void setFssRawData(byte[] fssRawData) {
        this.fssRawData = fssRawData;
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

    public int[] getFssAdData() {
        return fssAdData;
    }

    public void setFssAdData(int[] fssAdData) {
        this.fssAdData = fssAdData;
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

    @Override
    public JSONObject toJSONObject() {
        // fastjson builds the object from the bean's getters and applies the serialize = false
        // marks on the fields above.
        JSONObject jb = (JSONObject) JSON.toJSON(this);
        return jb;
    }
}
