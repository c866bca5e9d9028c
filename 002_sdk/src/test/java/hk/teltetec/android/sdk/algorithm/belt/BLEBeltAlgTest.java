/*
 * Drives the belt analyzers with synthetic sensor packets and checks their output against values
 * known from the input. packet builds one second of data: a sine resistance wave with a period of
 * 4 s plus a constant z reading, timed from T0. The breath test pushes 60 packets and polls after
 * each one. The sleep test pushes a quiet stretch followed by a restless one. The last test checks
 * the distance and calorie formulas with fixed numbers.
 */
package hk.teltetec.android.sdk.algorithm.belt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.protocol.BLEBeltProtocol;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BleBeltNotifyBreathEventResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEBeltAlgTest {

    /**
     * A fixed base time, so that event start and end times can be checked as exact offsets from
     * it.
     */
    private static final long T0 = 1700000000000L;

    /** One belt packet: 10 resistance samples of a 15 breaths/min wave at 10 Hz, lying face up (z = 1 g). */
    private static BLEBeltRealSensorEventResult packet(int p) {
        ByteBuffer r = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer z = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        for (int j = 0; j < 10; j++) {
            // Sample times run 0.1 s apart with no gap between packets: packet 0 covers 0.1 s to
            // 1.0 s, and packet 1 covers 1.1 s to 2.0 s.
            double t = (p * 10 + j + 1) * 0.1;
            // The swing of 8000 around 20000 stays inside the short range, from 12000 to 28000. A
            // period of 4 s means 15 cycles a minute, the rate the test later expects.
            r.putShort((short) (20000 + 8000 * Math.sin(2 * Math.PI * t / 4)));
            z.putShort((short) 16384);
        }
        // The two other axis arrays are all zero, so only the z reading decides the posture.
        BLEBeltRealSensorEventResult result = BLEBeltProtocol.buildRealSensorResult(r.array(), new byte[20],
                new byte[20], z.array(), 10000, 2);
        // the packet arrives once its last sample is taken
        result.setDataTime(new Date(T0 + (p + 1) * 1000L));
        return result;
    }

    @Test
    public void breathAnalyzerGivesTheRateOfTheWave() throws Exception {
        BLEBeltBreathAnalyzer analyzer = new BLEBeltBreathAnalyzer();
        analyzer.init();
        assertTrue(analyzer.isEnable());
        BLEBeltAlg.SmartBelt_TSBreathStats last = null;
        int polled = 0;
        // 60 packets give 60 s of wave, enough for about 15 breaths; at least 12 must be reported.
        for (int p = 0; p < 60; p++) {
            assertTrue(analyzer.push(packet(p)));
            BLEBeltAlg.SmartBelt_TSBreathStats stats = analyzer.poll();
            if (stats != null) {
                last = stats;
                polled++;
            }
        }
        assertNotNull(last);
        System.out.println("breath analyzer: " + polled + " breaths, instant " + last.dInstantFreq
                + " /min, average " + last.dAvgBrthFreq + " /min, amplitude " + last.dAmplitude);
        // Each non-null poll counts one breath, so the analyzer's running total must equal the
        // number of polls.
        assertEquals(polled, last.lTotalBrthCnt);
        assertTrue(polled >= 12);
        assertEquals(15, last.dInstantFreq, 0.5);
        assertEquals(15, last.dAvgBrthFreq, 0.5);
        // One breath lasts a full period, 60 s / 15 = 4 s. The sine rises and falls for equal
        // times, so inspiration and expiration are expected in a ratio of 1.
        assertEquals(4, last.dBrthTime, 0.2);
        assertEquals(1, last.dRtoOfIns2Exs, 0.1);
        assertTrue(last.dAmplitude > 0);
        assertEquals(BLEBeltAlg.ESleepPosture.POSTURE_FACEUP, last.eaPostureBuf[0]);

        // troughs of the wave fall at 3 s + 4 s * k
        BleBeltNotifyBreathEventResult event = BLEBeltProtocol.buildBreathEventResult(last);
        // The wave's troughs fall at T0 + 3000 + 4000k ms. Subtracting 1000 and taking the
        // remainder mod 4000 maps every trough to 2000, so the check allows 100 ms either side of
        // any trough.
        assertEquals(0, Math.floorMod(event.getStartTime().getTime() - T0 - 1000, 4000) - 2000, 100);
        // One breath spans exactly one period of the wave, so start to end must be about 4000 ms.
        assertEquals(4000, event.getEndTime().getTime() - event.getStartTime().getTime(), 100);

        analyzer.exit();
        assertFalse(analyzer.isEnable());
    }

    @Test
    public void sleepAnalyzerScoresQuietAndRestlessStretches() throws Exception {
        BLEBeltSleepAnalyzer analyzer = new BLEBeltSleepAnalyzer();
        analyzer.init();
        assertNotNull(analyzer.getStartTime());
        for (int i = 0; i < 60; i++) {
            // In the first 60 samples the second input only alternates between 0 and 0.001 while
            // the third stays at 1, making a nearly still stretch.
            assertTrue(analyzer.push(0, 0.001 * (i % 2), 1));
        }
        for (int i = 0; i < 60; i++) {
            // In the next 60 samples the second and third inputs both flip between 0 and 1 on
            // every sample, making a restless stretch.
            assertTrue(analyzer.push(0, i % 2, 1 - i % 2));
        }
        BLEBeltAlg.SleepAnalyzerOut out = analyzer.poll();
        assertNotNull(out);
        assertEquals(4, out.dSleepGraph.length);
        // The first graph value, from the quiet part, is expected to be below the last, from the
        // restless part.
        assertTrue(out.dSleepGraph[0] < out.dSleepGraph[3]);
        assertEquals(50, out.iSleepQualityScore);
        analyzer.exit();
        assertFalse(analyzer.isEnable());
    }

    @Test
    public void distanceAndCalories() {
        double km = BLEBeltAlg.CalculateDistance(10000, 170, BLEBeltAlg.WALK_FACTOR);
        // 10000 steps at a height of 170 giving 3.825 km works out to 0.3825 m per step. The
        // calories 237.762 equal 3.825 km × 60 kg × 1.036.
        assertEquals(3.825, km, 1e-9);
        assertEquals(237.762, BLEBeltAlg.CalculateCalories(km, 60, BLEBeltAlg.CALORIE_FACOTOR), 1e-9);
        // Zero steps must give zero distance, and a negative weight must give zero calories rather
        // than a negative value.
        assertEquals(0, BLEBeltAlg.CalculateDistance(0, 170, BLEBeltAlg.RUN_FACTOR), 0);
        assertEquals(0, BLEBeltAlg.CalculateCalories(km, -1, BLEBeltAlg.CALORIE_FACOTOR), 0);
    }
}
