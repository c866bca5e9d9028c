package hk.teltetec.android.sdk.algorithm.sps;

import hk.teltetec.android.sdk.algorithm.MovingAverageState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "SPS_AlgLib" (not in the project and not to be had): a Robolectric
 * shadow of BLESpsAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * State is per BLESpsAlg object and only while open (OpenAlgLib to ClearAlgLib; closed, nothing is
 * taken and nothing given). SendADRawDataToAlgLib queues one sample per channel, the array position
 * being the channel; StartSpsDataProcess filters every queued sample within its own channel (mean of
 * it and that channel's 4 samples before it, across sends), in the order sent, and gives the count of
 * filtered samples not yet received; RcvResultDataFrmAlgLib(size) hands out at most size of them,
 * oldest first.
 */
@Implements(BLESpsAlg.class)
public class ShadowSPSAlgLib {

    private boolean open;
    private final List<double[]> sent = new ArrayList<>();
    private final List<ArrayDeque<Double>> windows = new ArrayList<>();
    private final ArrayDeque<Double> ready = new ArrayDeque<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void OpenAlgLib() {
        ClearAlgLib();
        open = true;
    }

    @Implementation
    protected void SendADRawDataToAlgLib(double[] spsDataArray) {
        if (!open || spsDataArray == null) {
            return;
        }
        sent.add(spsDataArray.clone());
    }

    @Implementation
    protected int StartSpsDataProcess() {
        for (double[] sample : sent) {
            for (int channel = 0; channel < sample.length; channel++) {
                if (windows.size() <= channel) {
                    windows.add(new ArrayDeque<>());
                }
                ready.addLast(MovingAverageState.filter(windows.get(channel), sample[channel]));
            }
        }
        sent.clear();
        return ready.size();
    }

    @Implementation
    protected double[] RcvResultDataFrmAlgLib(int size) {
        double[] out = new double[Math.max(0, Math.min(size, ready.size()))];
        for (int i = 0; i < out.length; i++) {
            out[i] = ready.removeFirst();
        }
        return out;
    }

    @Implementation
    protected void ClearAlgLib() {
        open = false;
        sent.clear();
        windows.clear();
        ready.clear();
    }
}
