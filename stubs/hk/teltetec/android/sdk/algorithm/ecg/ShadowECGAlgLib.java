package hk.teltetec.android.sdk.algorithm.ecg;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import hk.teltetec.android.sdk.algorithm.MovingAverageState;

/**
 * Stand-in for the native library "ECG_AlgLib" (not in the project and not to be had): a Robolectric
 * shadow of ECGAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * State is per ECGAlg object and only while open (OpenECGAlgLib to ClearECGAlgLib; closed, nothing
 * is taken and nothing given). Sent samples are numbered from 0 since open; each comes back once as
 * (index, raw, index, filtered), the filtered value being the mean of that sample and the 4 before it
 * (kept by MovingAverageState, shared with the HR stand-in).
 */
@Implements(ECGAlg.class)
public class ShadowECGAlgLib {

    private final MovingAverageState<ECGAlg.SHRData> state =
            new MovingAverageState<>((index, raw, filtered) -> new ECGAlg.SHRData(index, raw, index, filtered));

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void OpenECGAlgLib() {
        state.open();
    }

    @Implementation
    protected int SendECGAdcDataToAlgLib(int[] adcData) {
        return state.send(adcData);
    }

    @Implementation
    protected ArrayList<ECGAlg.SHRData> RcvECGOrgDataAndFtData(int ftDataLen) {
        return state.receive(ftDataLen);
    }

    @Implementation
    protected void ClearECGAlgLib() {
        state.clear();
    }
}
