/*
 * Holds one block of fss and three-axis acc samples with a date, in two forms: raw byte arrays and
 * integer AD arrays. The raw arrays also have getters and setters, but their annotations keep them
 * out of the JSON, so toJSONObject emits only date and the four AD arrays.
 */
package hk.teltetec.android.sdk.device.result.ble.pregnancy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Date;

public class BLEPregnancyFssAccEventResult  implements DeviceEventResult {
    private Date date;
    /**
     * Public as well as reachable through getters, so other code can read or replace these arrays
     * directly.
     */
    @JSONField(serialize=false)
    public byte[] fssRawData;
    @JSONField(serialize=false)
    public byte[] accXRawData;
    @JSONField(serialize=false)
    public byte[] accYRawData;
    @JSONField(serialize=false)
    public byte[] accZRawData;
    /**
     * Each AD array starts as ten zeros, so a consumer sees zeros in slots nobody filled; a setter
     * swaps in the caller's array whatever its length, with no copy.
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
        JSONObject result = (JSONObject)JSON.toJSON(this);
        return result;
    }
}
