/*
 * Holds one sleep analysis result and serializes it by handing the bean to fastjson, which reads
 * the three getters.
 */
package hk.teltetec.android.sdk.device.result.ble.belt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * 睡眠事件: the sleep graph, the interval between its points and the sleep quality score, as the
 * sleep analyzer gives them (see BLEBeltAlg.SleepAnalyzerOut).
 */
public class BleBeltNotifySleepEventResult implements DeviceEventResult {

    private double[] sleepGraph;
    /**
     * Nothing here ties the interval to the graph's length; both are stored exactly as passed.
     */
    private long intervalOfPoints;
    private long sleepQualityScore;

    /**
     * The no-argument constructor leaves the graph null and both numbers 0, for callers that fill
     * the fields through setters.
     */
    public BleBeltNotifySleepEventResult() {
    }

    public BleBeltNotifySleepEventResult(double[] sleepGraph, long intervalOfPoints, long sleepQualityScore) {
        // The array is kept by reference, not copied, so writes the caller later makes to it
        // change this result too.
        this.sleepGraph = sleepGraph;
        this.intervalOfPoints = intervalOfPoints;
        this.sleepQualityScore = sleepQualityScore;
    }

    public double[] getSleepGraph() {
        return sleepGraph;
    }

    public void setSleepGraph(double[] sleepGraph) {
        this.sleepGraph = sleepGraph;
    }

    public long getIntervalOfPoints() {
        return intervalOfPoints;
    }

    public void setIntervalOfPoints(long intervalOfPoints) {
        this.intervalOfPoints = intervalOfPoints;
    }

    public long getSleepQualityScore() {
        return sleepQualityScore;
    }

    public void setSleepQualityScore(long sleepQualityScore) {
        this.sleepQualityScore = sleepQualityScore;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject result = (JSONObject) JSON.toJSON(this);
        return result;
    }
}
