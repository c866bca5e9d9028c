/*
 * Holds a network-status event from a BLE device: an IPv4 address packed in an int, plus net
 * status, wifi and error code values. The address is only ever read back as a dotted string, which
 * is also what the JSON form carries.
 */
package hk.teltetec.android.sdk.device.result.ble.umapbase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

public class BLEUmapBaseNetworkStatusEventResult implements DeviceEventResult {
    /**
     * Packed address; getIpAddress converts it, so callers never see this raw int.
     */
    private int ipAddress;
    private short netStatus;
    private short wifi;
    private short errorcode;

    public short getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(short netStatus) {
        this.netStatus = netStatus;
    }

    public short getWifi() {
        return wifi;
    }

    public void setWifi(short wifi) {
        this.wifi = wifi;
    }

    public short getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(short errorcode) {
        this.errorcode = errorcode;
    }

    public String getIpAddress() {
        return int2Ip(ipAddress);
    }

    public void setIpAddress(int ipAddress) {
        this.ipAddress = ipAddress;
    }

    // Builds a dotted address from the lowest byte upwards, prepending each octet
    public final String int2Ip (int ip) {
        long[] mask = {0x000000FF,0x0000FF00,0x00FF0000,0xFF000000L};
        StringBuilder ipAddress = new StringBuilder();

        for (int i=0; i<mask.length; i++) {
            // ip is widened to long with sign extension, and the long top mask keeps the fourth
            // octet within 0..255 even for a negative ip.
            ipAddress.insert(0, (ip & mask[i]) >> (i * 8));
            if (i < mask.length-1) {
                ipAddress.insert(0, ".");
            }
        }

        return ipAddress.toString();
    }

    @Override
    public JSONObject toJSONObject() {
        // fastjson reads bean getters, so ipAddress is output as the dotted string.
        JSONObject object = (JSONObject) JSON.toJSON(this);
        return object;
    }
}
