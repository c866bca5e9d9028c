/*
 * Plain data holder for one breath event from the belt: per-breath measurements, sample buffers
 * and running totals are filled through setters and read back through getters or as JSON.
 * toJSONObject hands the whole bean to fastjson, which builds the object from every public getter,
 * so each field appears under its getter's property name and none is hidden or renamed. Nothing is
 * computed or checked in this class. Every average and total holds exactly what the caller set,
 * with numeric fields at 0 and the dates and arrays at null until set.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

import java.util.Date;

/**
 * 呼吸事件: the stats of one breath and the totals so far, as the breath analyzer gives them
 * (see BLEBeltAlg.SmartBelt_TSBreathStats).
 */
public class BleBeltNotifyBreathEventResult implements DeviceEventResult {

    // 单次呼吸
    private long breathSN;
    /**
     * The three sample indices are stored as given; no code here keeps them ordered or within the
     * length of the buffers below.
     */
    private long preTroughIndex;
    private long peakIndex;
    private long postTroughIndex;
    private double inspiratoryTime;
    private double exspiratoryTime;
    /**
     * The ratio is stored apart from inspiratoryTime and exspiratoryTime and is never recomputed
     * from them, so calling one setter does not update the others.
     */
    private double rtoOfIns2Exs;
    private double brthTime;
    private double amplitude;
    private double instantFreq;
    /**
     * startTime, endTime and spanTime are independent Date references. spanTime is a Date like the
     * others, not a number, and none of the three is derived from another here.
     */
    private Date startTime;
    private Date endTime;
    private Date spanTime;
    /**
     * The buffer setters keep the caller's array itself, so later writes by the caller into that
     * array show up in the getters and in any JSON built afterwards. fastjson turns each array
     * into a JSON array.
     */
    private double[] perDataBuf;
    /**
     * postureBuf holds ints while the other buffers hold doubles, and no length relation between
     * it and the acceleration arrays is enforced.
     */
    private int[] postureBuf;
    private double[] accX;
    private double[] accY;
    private double[] accZ;

    // 总体统计
    private long totalBrthCnt;
    /**
     * Totals and averages have no link: avgBrthTime is not computed from totalBrthTime and
     * totalBrthCnt, so a caller that sets only the totals gets averages of 0.
     */
    private double totalBrthTime;
    private double avgBrthTime;
    private double totalInsTime;
    private double avgInsTime;
    private double totalExsTime;
    private double avgExsTime;
    private double totalRtoOfIns2Exs;
    private double avgRtoOfIns2Exs;
    /**
     * Unlike the other statistics, breath frequency has only an average and no total field.
     */
    private double avgBrthFreq;
    private double totalBrthAmp;
    private double avgBrthAmp;

    public long getBreathSN() {
        return breathSN;
    }

    public void setBreathSN(long breathSN) {
        this.breathSN = breathSN;
    }

    public long getPreTroughIndex() {
        return preTroughIndex;
    }

    public void setPreTroughIndex(long preTroughIndex) {
        this.preTroughIndex = preTroughIndex;
    }

    public long getPeakIndex() {
        return peakIndex;
    }

    public void setPeakIndex(long peakIndex) {
        this.peakIndex = peakIndex;
    }

    public long getPostTroughIndex() {
        return postTroughIndex;
    }

    public void setPostTroughIndex(long postTroughIndex) {
        this.postTroughIndex = postTroughIndex;
    }

    public double getInspiratoryTime() {
        return inspiratoryTime;
    }

    public void setInspiratoryTime(double inspiratoryTime) {
        this.inspiratoryTime = inspiratoryTime;
    }

    public double getExspiratoryTime() {
        return exspiratoryTime;
    }

    public void setExspiratoryTime(double exspiratoryTime) {
        this.exspiratoryTime = exspiratoryTime;
    }

    public double getRtoOfIns2Exs() {
        return rtoOfIns2Exs;
    }

    public void setRtoOfIns2Exs(double rtoOfIns2Exs) {
        this.rtoOfIns2Exs = rtoOfIns2Exs;
    }

    public double getBrthTime() {
        return brthTime;
    }

    public void setBrthTime(double brthTime) {
        this.brthTime = brthTime;
    }

    public double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    public double getInstantFreq() {
        return instantFreq;
    }

    public void setInstantFreq(double instantFreq) {
        this.instantFreq = instantFreq;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getSpanTime() {
        return spanTime;
    }

    public void setSpanTime(Date spanTime) {
        this.spanTime = spanTime;
    }

    public double[] getPerDataBuf() {
        return perDataBuf;
    }

    public void setPerDataBuf(double[] perDataBuf) {
        this.perDataBuf = perDataBuf;
    }

    public int[] getPostureBuf() {
        return postureBuf;
    }

    public void setPostureBuf(int[] postureBuf) {
        this.postureBuf = postureBuf;
    }

    public double[] getAccX() {
        return accX;
    }

    public void setAccX(double[] accX) {
        this.accX = accX;
    }

    public double[] getAccY() {
        return accY;
    }

    public void setAccY(double[] accY) {
        this.accY = accY;
    }

    public double[] getAccZ() {
        return accZ;
    }

    public void setAccZ(double[] accZ) {
        this.accZ = accZ;
    }

    public long getTotalBrthCnt() {
        return totalBrthCnt;
    }

    public void setTotalBrthCnt(long totalBrthCnt) {
        this.totalBrthCnt = totalBrthCnt;
    }

    public double getTotalBrthTime() {
        return totalBrthTime;
    }

    public void setTotalBrthTime(double totalBrthTime) {
        this.totalBrthTime = totalBrthTime;
    }

    public double getAvgBrthTime() {
        return avgBrthTime;
    }

    public void setAvgBrthTime(double avgBrthTime) {
        this.avgBrthTime = avgBrthTime;
    }

    public double getTotalInsTime() {
        return totalInsTime;
    }

    public void setTotalInsTime(double totalInsTime) {
        this.totalInsTime = totalInsTime;
    }

    public double getAvgInsTime() {
        return avgInsTime;
    }

    public void setAvgInsTime(double avgInsTime) {
        this.avgInsTime = avgInsTime;
    }

    public double getTotalExsTime() {
        return totalExsTime;
    }

    public void setTotalExsTime(double totalExsTime) {
        this.totalExsTime = totalExsTime;
    }

    public double getAvgExsTime() {
        return avgExsTime;
    }

    public void setAvgExsTime(double avgExsTime) {
        this.avgExsTime = avgExsTime;
    }

    public double getTotalRtoOfIns2Exs() {
        return totalRtoOfIns2Exs;
    }

    public void setTotalRtoOfIns2Exs(double totalRtoOfIns2Exs) {
        this.totalRtoOfIns2Exs = totalRtoOfIns2Exs;
    }

    public double getAvgRtoOfIns2Exs() {
        return avgRtoOfIns2Exs;
    }

    public void setAvgRtoOfIns2Exs(double avgRtoOfIns2Exs) {
        this.avgRtoOfIns2Exs = avgRtoOfIns2Exs;
    }

    public double getAvgBrthFreq() {
        return avgBrthFreq;
    }

    public void setAvgBrthFreq(double avgBrthFreq) {
        this.avgBrthFreq = avgBrthFreq;
    }

    public double getTotalBrthAmp() {
        return totalBrthAmp;
    }

    public void setTotalBrthAmp(double totalBrthAmp) {
        this.totalBrthAmp = totalBrthAmp;
    }

    public double getAvgBrthAmp() {
        return avgBrthAmp;
    }

    public void setAvgBrthAmp(double avgBrthAmp) {
        this.avgBrthAmp = avgBrthAmp;
    }

    @Override
    public JSONObject toJSONObject() {
        // Every getter becomes a key, so adding a getter to this class also adds a key to the JSON
        // event. The cast holds because fastjson returns a JSONObject for a bean.
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
