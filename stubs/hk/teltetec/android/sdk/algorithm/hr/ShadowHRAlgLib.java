package hk.teltetec.android.sdk.algorithm.hr;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "HR_AlgLib" (not in the project and not to be had): a Robolectric
 * shadow of HRAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * State is per HRAlg object and only while open (OpenHRAlgLib to ClearHRAlgLib; closed, nothing is
 * taken and nothing given). Sent samples are numbered from 0 since open; each comes back once as
 * (index, raw, index, filtered), the filtered value being the mean of that sample and the 4 before it.
 */
@Implements(HRAlg.class)
public class ShadowHRAlgLib {

    private static final int WINDOW = 5;

    private boolean open;
    private long index;
    private final ArrayDeque<Double> window = new ArrayDeque<>();
    private final ArrayDeque<HRAlg.SHRData> ready = new ArrayDeque<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void OpenHRAlgLib() {
        ClearHRAlgLib();
        open = true;
    }

    @Implementation
    protected int SendHRAdcDataToAlgLib(int[] adcData) {
        if (!open || adcData == null) {
            return 0;
        }
        for (int v : adcData) {
            window.addLast((double) v);
            if (window.size() > WINDOW) {
                window.removeFirst();
            }
            double sum = 0;
            for (double w : window) {
                sum += w;
            }
            ready.addLast(new HRAlg.SHRData(index, v, index, sum / window.size()));
            index++;
        }
        return adcData.length;
    }

    @Implementation
    protected ArrayList<HRAlg.SHRData> RcvHROrgDataAndFtData(int ftDataLen) {
        ArrayList<HRAlg.SHRData> out = new ArrayList<>();
        while (out.size() < ftDataLen && !ready.isEmpty()) {
            out.add(ready.removeFirst());
        }
        return out;
    }

    @Implementation
    protected void ClearHRAlgLib() {
        open = false;
        index = 0;
        window.clear();
        ready.clear();
    }
}
