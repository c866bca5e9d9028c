/*
 * Feeds two respiration-shirt events into the shared BLEShirtAlg instance, each carrying two
 * samples on channel A and two on channel B. It then runs the A and B calculations separately and
 * reads each channel's results back. The expected outputs equal the running mean of that channel's
 * samples so far, e.g. for B (1000 + 3000 + 5000) / 3 = 3000, so values from one channel never
 * leak into the other.
 */
package hk.teltetec.android.sdk.algorithm.shirt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import hk.teltetec.android.sdk.device.result.ble.shirt.BLEBreathShirtFssAccEventResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEShirtAlgTest {

    /**
     * Builds an event holding only the two-sample FSS A and B arrays that the algorithm reads.
     */
    private static BLEBreathShirtFssAccEventResult event(double a1, double a2, double b1, double b2) {
        BLEBreathShirtFssAccEventResult event = new BLEBreathShirtFssAccEventResult();
        event.setFssAData(new double[]{a1, a2});
        event.setFssBData(new double[]{b1, b2});
        return event;
    }

    @Test
    public void channelsAAndBAreFilteredApart() {
        BLEShirtAlg alg = BLEShirtAlg.getInstance();
        alg.init();
        alg.sendRawRDataToRespShirtAlgLib(event(100, 200, 1000, 3000));
        alg.sendRawRDataToRespShirtAlgLib(event(300, 400, 5000, 7000));
        assertEquals(4, alg.startCalculationAOfRespShirtAlgLib());
        assertEquals(4, alg.startCalculationBOfRespShirtAlgLib());
        assertArrayEquals(new double[]{100, 150, 200, 250}, alg.recvResultADataFrmRespShirtAlgLib(4), 1e-9);
        assertArrayEquals(new double[]{1000, 2000}, alg.recvResultBDataFrmRespShirtAlgLib(2), 1e-9);
        // This call with 4 returns only the two remaining values, so the argument counts results
        // read so far, not results per call.
        assertArrayEquals(new double[]{3000, 4000}, alg.recvResultBDataFrmRespShirtAlgLib(4), 1e-9);
        alg.close();
    }
}
