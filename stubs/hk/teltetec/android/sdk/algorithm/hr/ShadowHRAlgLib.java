package hk.teltetec.android.sdk.algorithm.hr;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hk.teltetec.android.sdk.algorithm.MovingAverageState;

/**
 * Stand-in for the native library "HR_AlgLib" (not in the project and not to be had): a Robolectric
 * shadow of HRAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * State is per HRAlg object and only while open (OpenHRAlgLib to ClearHRAlgLib; closed, nothing is
 * taken and nothing given). Sent samples are numbered from 0 since open; each comes back once as
 * (index, raw, index, filtered), the filtered value being the mean of that sample and the 4 before it
 * (kept by MovingAverageState, shared with the ECG stand-in).
 */
@Implements(HRAlg.class)
public class ShadowHRAlgLib {

    private final MovingAverageState<HRAlg.SHRData> state =
            new MovingAverageState<>((index, raw, filtered) -> new HRAlg.SHRData(index, raw, index, filtered));

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void OpenHRAlgLib() {
        state.open();
    }

    @Implementation
    protected int SendHRAdcDataToAlgLib(int[] adcData) {
        return state.send(adcData);
    }

    @Implementation
    protected ArrayList<HRAlg.SHRData> RcvHROrgDataAndFtData(int ftDataLen) {
        return state.receive(ftDataLen);
    }

    @Implementation
    protected void ClearHRAlgLib() {
        state.clear();
    }
}
