/*
 * Carries one real-time acceleration reading from the insole's three sensors as nine short fields
 * and serializes them with fastjson, one key per getter.
 */
package hk.teltetec.android.sdk.device.result.ble.insole;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * Raw acceleration of the three sensors A, B and C, one raw short per axis.
 */
public class BLEInsoleRealAccEventResult implements DeviceEventResult {

    /**
     * Values are kept raw, with no scaling or unit conversion, unlike the mg doubles of the
     * collected-data result. As shorts, each is limited to -32768..32767.
     */
    private short ax;
    private short ay;
    private short az;
    /**
     * fastjson derives keys from the getters, so getBy becomes key "by". The rest follow the same
     * pattern of two lowercase letters, sensor then axis.
     */
    private short bx;
    private short by;
    private short bz;
    private short cx;
    private short cy;
    private short cz;

    public short getAx() {
        return ax;
    }

    public void setAx(short ax) {
        this.ax = ax;
    }

    public short getAy() {
        return ay;
    }

    public void setAy(short ay) {
        this.ay = ay;
    }

    public short getAz() {
        return az;
    }

    public void setAz(short az) {
        this.az = az;
    }

    public short getBx() {
        return bx;
    }

    public void setBx(short bx) {
        this.bx = bx;
    }

    public short getBy() {
        return by;
    }

    public void setBy(short by) {
        this.by = by;
    }

    public short getBz() {
        return bz;
    }

    public void setBz(short bz) {
        this.bz = bz;
    }

    public short getCx() {
        return cx;
    }

    public void setCx(short cx) {
        this.cx = cx;
    }

    public short getCy() {
        return cy;
    }

    public void setCy(short cy) {
        this.cy = cy;
    }

    public short getCz() {
        return cz;
    }

    public void setCz(short cz) {
        this.cz = cz;
    }

    @Override
    public JSONObject toJSONObject() {
        // The JSONObject cast holds because fastjson returns one for a plain bean.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(this);
        return jsonObject;
    }
}
