/*
 * Models a text command for the Pi device: a number, a key and a list of key=value parameters.
 * toBytes joins them with spaces into one line that ends in a newline, logs it and returns its
 * bytes in the platform default charset. Subclasses add their own entries to the protected params
 * list before toBytes runs.
 */
package hk.teltetec.android.sdk.device.params.ble.pi;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BLETeltetecPiCommandParams implements DeviceCommandParams {

	private short number;

	private String key;

	protected List<String> params = new ArrayList<>();
	/**
	 * Parameter order follows the map's iteration order, so a HashMap gives no fixed order on the
	 * line.
	 */
	public BLETeltetecPiCommandParams(Map<String,String> params){
		for(String k : params.keySet()){
			this.params.add(String.format("%s=%s", k,
					params.get(k)));
		}
	}

	public BLETeltetecPiCommandParams(List<String> params){
		this.params.addAll(params);
	}

	public BLETeltetecPiCommandParams(String... params){
		this.params.addAll(Arrays.asList(params));
	}

	public BLETeltetecPiCommandParams(){

	}

	public void setCmdNumber(short number){
		this.number = number;
	}

	public void setKey(String key){
		this.key = key;
	}

	public List<String> getParams(){
		return params;
	}

	/**
	 * For example, number 3, key start and params [f=a, t=b] give "3 start f=a t=b\n", and an
	 * empty list gives "3 start \n".
	 */
	@Override
	public byte[] toBytes() {
		StringBuffer sb = new StringBuffer(String.valueOf(number)).append(" ").append(key).append(" ")
				.append(StringUtils.join(getParams().toArray(), " ")).append("\n");
		ALog.d("BLETeltetecPiDevice", "send：" + sb.toString());
		return sb.toString().getBytes();
	}

    public short getNumber() {
        return number;
    }

    public void setNumber(short number) {
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    /**
     * This replaces the list reference, so later subclass adds go into the caller's list.
     */
    public void setParams(List<String> params) {
        this.params = params;
    }
}
