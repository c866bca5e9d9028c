package hk.teltetec.android.sdk.algorithm.shirt;

import hk.teltetec.android.sdk.algorithm.MovingAverageState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "SHIRT_AlgLib" (not in the project and not to be had): a Robolectric
 * shadow of BLEShirtAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * Each InitRespShirtAlgLib gives a new handle (from 1) with its own state until
 * ReleaseRespShirtAlgLib; an unknown handle takes nothing and gives 0 / an empty array. Sent FSS
 * samples are queued (the acceleration arrays are taken but not used); StartCalculationOfRespShirtAlgLib
 * filters every queued sample (mean of it and the 4 samples before it, across sends) and gives the count
 * of filtered samples not yet received; RecvResultDataFrmRespShirtAlgLib(instance, size) hands out at
 * most size of them, oldest first.
 */
@Implements(BLEShirtAlg.class)
public class ShadowSHIRTAlgLib {

    private int lastHandle;
    private final Map<Integer, Resp> resps = new HashMap<>();

    private static class Resp {
        final List<Double> sent = new ArrayList<>();
        final ArrayDeque<Double> window = new ArrayDeque<>();
        final ArrayDeque<Double> ready = new ArrayDeque<>();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int InitRespShirtAlgLib() {
        resps.put(++lastHandle, new Resp());
        return lastHandle;
    }

    @Implementation
    protected void SendRawRDataToRespShirtAlgLib(int instance, double[] fssDataArray, double[] xDataArray,
                                                 double[] yDataArray, double[] zDataArray) {
        Resp resp = resps.get(instance);
        if (resp == null || fssDataArray == null) {
            return;
        }
        for (double v : fssDataArray) {
            resp.sent.add(v);
        }
    }

    @Implementation
    protected int StartCalculationOfRespShirtAlgLib(int instance) {
        Resp resp = resps.get(instance);
        if (resp == null) {
            return 0;
        }
        for (double v : resp.sent) {
            resp.ready.addLast(MovingAverageState.filter(resp.window, v));
        }
        resp.sent.clear();
        return resp.ready.size();
    }

    @Implementation
    protected double[] RecvResultDataFrmRespShirtAlgLib(int instance, int size) {
        Resp resp = resps.get(instance);
        if (resp == null) {
            return new double[0];
        }
        double[] out = new double[Math.max(0, Math.min(size, resp.ready.size()))];
        for (int i = 0; i < out.length; i++) {
            out[i] = resp.ready.removeFirst();
        }
        return out;
    }

    @Implementation
    protected void ReleaseRespShirtAlgLib(int instance) {
        resps.remove(instance);
    }
}
