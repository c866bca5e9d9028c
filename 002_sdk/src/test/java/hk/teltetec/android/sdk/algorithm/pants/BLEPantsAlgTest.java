/*
 * Pushes seven rising raw samples into the shared BLEPantsAlg instance, then reads back exactly as
 * many paired records as the send call reports. The last record holds raw value 1600 at index 6,
 * and the filtered half of that record carries 1400 at the same index, so both halves stay
 * aligned. The instance is closed afterwards.
 */
package hk.teltetec.android.sdk.algorithm.pants;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEPantsAlgTest {

    @Test
    public void filterDataPairsRawAndFilteredSamples() {
        BLEPantsAlg alg = BLEPantsAlg.getInstance();
        double[] raw = {1000, 1100, 1200, 1300, 1400, 1500, 1600};
        int len = alg.SendRRawDataToAlgLib(raw);
        assertEquals(raw.length, len);
        ArrayList<BLEPantsAlg.SHRData> data = alg.RcvFilterData(len);
        assertEquals(raw.length, data.size());
        BLEPantsAlg.SHRData last = data.get(6);
        assertEquals(6, last.orgDatasDtIndex);
        assertEquals(1600, last.orgDatasSnsrRwD, 0);
        assertEquals(6, last.fltDatasDtIndex);
        assertEquals(1400, last.fltDatasSnsrRwD, 1e-9);
        alg.close();
    }
}
