/*
 * Start command for the Pi device that records its values in fastjson-named fields and also
 * appends them as key=value entries to the inherited params list. The parent's toBytes renders
 * those entries, after the number and key set through the parent's setters. Only constructors,
 * put, setDuration and setMode add entries, so the other setters change the fields alone.
 */
package hk.teltetec.android.sdk.device.params.ble.pi;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BLETeltetecPiStartParams extends BLETeltetecPiCommandParams {

	@JSONField(name = "f")
	private String fileName;

	@JSONField(name = "t")
	private String time;


	@JSONField(name = "d")
	private int duration;

	@JSONField(name = "m")
	private String mode;

	/**
	 * Stored as an int, 1 or 0, so the int getter and setter carry it in JSON while the boolean
	 * accessors are excluded.
	 */
	private int enableSPS;

	private List<Integer> spsIndexs;

	public BLETeltetecPiStartParams(String fileName, String time){
		this.fileName = fileName;
		this.time = time;

		this.params.add("f=" + fileName);
		this.params.add("t=" + time);
	}
	public BLETeltetecPiStartParams(String fileName, String time, boolean enableSPS){
		this.fileName = fileName;
		this.time = time;
		this.enableSPS = enableSPS ? 1 : 0;

		this.params.add("f=" + fileName);
		this.params.add("t=" + time);
	}

	public BLETeltetecPiStartParams(){

	}

	public void put(String key,String value){
		this.params.add(key + "=" + value);
	}

	/**
	 * Each call appends a new entry, so calling it twice puts two d= parameters on the line.
	 */
	public void setDuration(int duration){
		this.duration = duration;
		this.params.add("d=" + duration);
	}

	public void setMode(String mode){
		this.mode = mode;
		this.params.add("m=" + mode);
	}

	public int getDuration() {
		return duration;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTime() {
		return time;
	}

	public String getMode() {
		return mode;
	}
	@JSONField(serialize = false)
	public void setEnableSPS(boolean enableSPS) {
		this.enableSPS = enableSPS ? 1 : 0;
	}
	@JSONField(serialize = false)
	public boolean isEnableSPS() {
		return enableSPS == 1;
	}
	public void setEnableSPS(int enableSPS) {
		this.enableSPS = enableSPS;
	}

	public int getEnableSPS() {
		return enableSPS;
	}

	public List<Integer> getSpsIndexs() {
		return spsIndexs;
	}

	public void setSpsIndexs(List<Integer> spsIndexs) {
		this.spsIndexs = spsIndexs;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
