/*
 * Checks that getSSND returns the population standard deviation of every interval fed so far, and
 * that reset starts the series over.
 */
package hk.teltetec.android.sdk.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SDNNAlgTest {

    @Test
    public void getSSNDIsTheDeviationOfTheIntervalsSoFar() {
        SDNNAlg alg = new SDNNAlg();
        assertEquals(0, alg.getSSND(800), 0);
        assertEquals(50, alg.getSSND(900), 1e-9);
        // For 800, 900 and 1000 the mean is 900, and the squared deviations sum to 20000. Dividing
        // by 3, not 2, gives the population variance.
        assertEquals(Math.sqrt(20000 / 3.0), alg.getSSND(1000), 1e-9);
        alg.reset();
        assertEquals(0, alg.getSSND(700), 0);
        // a day of beats
        alg.reset();
        double sdnn = 0;
        for (int beat = 0; beat < 100000; beat++) {
            sdnn = alg.getSSND(beat % 2 == 0 ? 850 : 950);
        }
        // Alternating 850 and 950 over 100000 calls must still give exactly 50, so long runs must
        // not drift.
        assertEquals(50, sdnn, 1e-6);
    }
}
