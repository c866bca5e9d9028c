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
        alg.SendADRawDataToAlgLib(new double[]{1, 2, 3, 4, 5});
        alg.SendADRawDataToAlgLib(new double[]{6, 7, 8, 9, 10});
        assertEquals(10, alg.StartSpsDataProcess());
        assertArrayEquals(new double[]{1, 1.5, 2, 2.5}, alg.RcvResultDataFrmAlgLib(4), 1e-9);
        double[] rest = alg.RcvResultDataFrmAlgLib(10);
        assertEquals(6, rest.length);
        assertEquals(8, rest[5], 1e-9);
        alg.close();
        alg.init();
    }
}
