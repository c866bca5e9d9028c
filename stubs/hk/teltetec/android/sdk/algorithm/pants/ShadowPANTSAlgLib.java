package hk.teltetec.android.sdk.algorithm.pants;

import hk.teltetec.android.sdk.algorithm.MovingAverageState;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "PANTS_AlgLib" (not in the project and not to be had): a Robolectric
 * shadow of BLEPantsAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * State is per BLEPantsAlg object and only while open (OpenAlgLib to ClearAlgLib; closed, nothing is
 * taken and nothing given). Sent resistance samples are numbered from 0 since open; each comes back
 * once as (index, raw, index, filtered), the filtered value being the mean of that sample and the 4
 * before it.
 */
@Implements(BLEPantsAlg.class)
public class ShadowPANTSAlgLib {

    private boolean open;
    private long index;
    private final ArrayDeque<Double> window = new ArrayDeque<>();
    private final ArrayDeque<BLEPantsAlg.SHRData> ready = new ArrayDeque<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void OpenAlgLib() {
        ClearAlgLib();
        open = true;
    }

    @Implementation
    protected int SendRRawDataToAlgLib(double[] rawData) {
        if (!open || rawData == null) {
            return 0;
        }
        for (double v : rawData) {
            ready.addLast(new BLEPantsAlg.SHRData(index, v, index, MovingAverageState.filter(window, v)));
            index++;
        }
        return rawData.length;
    }

    @Implementation
    protected ArrayList<BLEPantsAlg.SHRData> RcvFilterData(int filterLen) {
        ArrayList<BLEPantsAlg.SHRData> out = new ArrayList<>();
        while (out.size() < filterLen && !ready.isEmpty()) {
            out.add(ready.removeFirst());
        }
        return out;
    }

    @Implementation
    protected void ClearAlgLib() {
        open = false;
        index = 0;
        window.clear();
        ready.clear();
    }
}
