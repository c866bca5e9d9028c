package hk.teltetec.android.sdk.algorithm.sps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLESpsAlgTest {

    @Test
    public void processedSamplesAreFilteredAndHandedOutInOrder() {
        // the library is one shared instance: start from a reopened one and leave a reopened one
        BLESpsAlg alg = BLESpsAlg.getInstance();
        alg.close();
        alg.init();
        // one sample per channel in each array: each channel is filtered on its own
        alg.SendADRawDataToAlgLib(new double[]{1, 10});
        alg.SendADRawDataToAlgLib(new double[]{3, 30});
        assertEquals(4, alg.StartSpsDataProcess());
        assertArrayEquals(new double[]{1, 10, 2}, alg.RcvResultDataFrmAlgLib(3), 1e-9);
        assertArrayEquals(new double[]{20}, alg.RcvResultDataFrmAlgLib(10), 1e-9);
        alg.close();
        alg.init();
    }
}
