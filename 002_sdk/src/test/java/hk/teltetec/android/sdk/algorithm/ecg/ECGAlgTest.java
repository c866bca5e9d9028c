/*
 * Checks that getECGData returns one record per input sample, pairing each raw value with a
 * filtered one under matching indexes that count from 0. It also checks that both the numbering
 * and the filter state carry over between calls until close.
 */
package hk.teltetec.android.sdk.algorithm.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ECGAlgTest {

    @Test
    public void getECGDataPairsRawAndFilteredSamples() {
        ECGAlg alg = ECGAlg.getInstance();
        alg.open();
        assertTrue(alg.isOpen());
        ArrayList<ECGAlg.SHRData> first = alg.getECGData(new int[]{10, 20, 30, 40, 50, 60});
        assertEquals(6, first.size());
        assertEquals(5, first.get(5).getOrgDatasDtIndex());
        assertEquals(60, first.get(5).getOrgDatasSnsrRwD(), 0);
        assertEquals(5, first.get(5).getFltDatasDtIndex());
        // For a ramp rising 10 per sample, the filtered value at index 5 trails the raw value of
        // 60 by 20.
        assertEquals(40, first.get(5).getFltDatasSnsrRwD(), 1e-9);

        // the numbering and the filter run on across calls
        ArrayList<ECGAlg.SHRData> next = alg.getECGData(new int[]{70});
        assertEquals(1, next.size());
        // The index continues from 6 instead of restarting at 0, so callers can join batches end
        // to end.
        assertEquals(6, next.get(0).getOrgDatasDtIndex());
        // The filtered 50 again trails the raw 70 by 20, which only holds if the earlier samples
        // are still in the filter.
        assertEquals(50, next.get(0).getFltDatasSnsrRwD(), 1e-9);

        alg.close();
        assertFalse(alg.isOpen());
    }
}
