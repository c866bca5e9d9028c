package hk.teltetec.android.sdk.algorithm.belt;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native library "ASWearModule" (not in the project and not to be had): a Robolectric
 * shadow of BLEBeltAlg that skips System.loadLibrary and gives its native methods plain Java bodies.
 * <p>
 * Each Init* gives a new handle; its state is kept apart from every other handle's until Exit*.
 * <ul>
 * <li>Sample times: a packet's SPktTime is the time of its last sample, its samples are spread evenly
 * back to the previous packet's time (the first packet waits for the second). A packet whose time is
 * not after the previous one is refused (ErrorCode_InvalidParameters).</li>
 * <li>Breath: the resistance wave is smoothed by a centred moving average of iSmoothOrder samples;
 * a peak or trough counts once the wave has turned back from it by 30% of its range over the last
 * 20 s. Each trough-peak-trough gives one SmartBelt_TSBreathStats, queued for
 * RcvBreathStatsFrmDataProcMdl (ErrorCode_BreathAnalysingFailed while none is queued). Times are in
 * seconds, frequencies in breaths per minute, the amplitude in the wave's unit (peak minus the mean
 * of its troughs). Posture per sample from the gravity direction: y along the body (up: UPWARD,
 * down: UPSIDEDOWN), z out of the chest (FACEUP / FACEDOWN), x to the wearer's left (FACERIGHT /
 * FACELEFT), when that component exceeds dPostureThreshold of |g|. The wave data of each send holds
 * the smoothed samples it completed, their acceleration, and the wave's slope per second in
 * daBrthSlopeVaryRto.</li>
 * <li>Sleep: the analyzer is sent no times, so one point of the graph is the mean movement
 * (|change of the acceleration vector| between samples, in g) of lIntervalOfPoints samples; the score
 * is the share of points quieter than 0.05 g, 0..100. iStartHour is not used.</li>
 * <li>Underwear: daFbrSnsrData is read as a height. A flight starts when the height rises above the
 * first sample by 10% of the highest rise seen and ends when it falls back below that; cruise is
 * where it is within 10% of the flight's top. Each completed flight is handed out once.</li>
 * </ul>
 */
@Implements(BLEBeltAlg.class)
public class ShadowASWearModule {

    private static final double TURN_RATIO = 0.3;
    private static final double RANGE_WINDOW_MS = 20000;
    private static final double QUIET_G = 0.05;

    /**
     * The state of all handles. Held apart from the shadow class itself: Robolectric instruments this
     * package, and a static initializer of the shadow would clash with __staticInitializer__ below.
     */
    private static class Handles {
        static final AtomicLong last = new AtomicLong();
        static final Map<Long, Breath> breaths = new ConcurrentHashMap<>();
        static final Map<Long, Sleep> sleeps = new ConcurrentHashMap<>();
        static final Map<Long, Underwear> underwears = new ConcurrentHashMap<>();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static void reset() {
        Handles.breaths.clear();
        Handles.sleeps.clear();
        Handles.underwears.clear();
    }

    @Implementation
    protected static long InitDataProcMdl(BLEBeltAlg.SmartBelt_TMdlInitInfo spInitInfo) {
        long handle = Handles.last.incrementAndGet();
        Handles.breaths.put(handle, new Breath());
        return handle;
    }

    @Implementation
    protected static int SendBreathDataToDataProcMdl(long handle, BLEBeltAlg.SmartBelt_Data spData,
                                                     BLEBeltAlg.SmartBelt_TSBreathWaveData spBreath) {
        Breath breath = Handles.breaths.get(handle);
        if (breath == null || !complete(spData) || spBreath == null) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        breath.wave.clear();
        if (!breath.times.add(spData, breath)) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        int n = breath.wave.size();
        spBreath.daBrthWave = new double[n];
        spBreath.daAccXWave = new double[n];
        spBreath.daAccYWave = new double[n];
        spBreath.daAccZWave = new double[n];
        spBreath.daBrthSlopeVaryRto = new double[n];
        for (int i = 0; i < n; i++) {
            double[] s = breath.wave.get(i);
            spBreath.daBrthWave[i] = s[SMOOTH];
            spBreath.daAccXWave[i] = s[AX];
            spBreath.daAccYWave[i] = s[AY];
            spBreath.daAccZWave[i] = s[AZ];
            spBreath.daBrthSlopeVaryRto[i] = s[SLOPE];
        }
        return BLEBeltAlg.ErrorCode_Success;
    }

    @Implementation
    protected static int RcvBreathStatsFrmDataProcMdl(long handle, BLEBeltAlg.SmartBelt_TSBreathStats spBreath) {
        Breath breath = Handles.breaths.get(handle);
        if (breath == null || spBreath == null) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        BLEBeltAlg.SmartBelt_TSBreathStats made = breath.ready.poll();
        if (made == null) {
            return BLEBeltAlg.ErrorCode_BreathAnalysingFailed;
        }
        try {
            for (Field f : BLEBeltAlg.SmartBelt_TSBreathStats.class.getFields()) {
                f.set(spBreath, f.get(made));
            }
        } catch (IllegalAccessException e) {
            return BLEBeltAlg.ErrorCode_DataAnlysisFailed;
        }
        return BLEBeltAlg.ErrorCode_Success;
    }

    @Implementation
    protected static int ExitDataProcMdl(long handle) {
        return Handles.breaths.remove(handle) != null ? BLEBeltAlg.ErrorCode_Success : BLEBeltAlg.ErrorCode_InvalidParameters;
    }

    @Implementation
    protected static long InitSleepAnalyzer() {
        long handle = Handles.last.incrementAndGet();
        Handles.sleeps.put(handle, new Sleep());
        return handle;
    }

    @Implementation
    protected static int SendDataToSleepAnalyzer(long handle, double Accx, double Accy, double Accz) {
        Sleep sleep = Handles.sleeps.get(handle);
        if (sleep == null) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        if (sleep.last != null) {
            sleep.moves.add(Math.sqrt(sq(Accx - sleep.last[0]) + sq(Accy - sleep.last[1]) + sq(Accz - sleep.last[2])));
        }
        sleep.last = new double[]{Accx, Accy, Accz};
        return BLEBeltAlg.ErrorCode_Success;
    }

    @Implementation
    protected static int RcvDataFrmSleepAnalyzer(long handle, int iStartHour, BLEBeltAlg.SleepAnalyzerOut spAnalyzerData) {
        Sleep sleep = Handles.sleeps.get(handle);
        if (sleep == null || spAnalyzerData == null || spAnalyzerData.lIntervalOfPoints <= 0) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        if (sleep.moves.isEmpty()) {
            return BLEBeltAlg.ErrorCode_DataAnlysisFailed;
        }
        int per = (int) spAnalyzerData.lIntervalOfPoints;
        int points = (sleep.moves.size() + per - 1) / per;
        double[] graph = new double[points];
        int quiet = 0;
        for (int p = 0; p < points; p++) {
            int from = p * per;
            int to = Math.min(from + per, sleep.moves.size());
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += sleep.moves.get(i);
            }
            graph[p] = sum / (to - from);
            if (graph[p] < QUIET_G) {
                quiet++;
            }
        }
        spAnalyzerData.dSleepGraph = graph;
        spAnalyzerData.iSleepQualityScore = Math.round(100.0 * quiet / points);
        return BLEBeltAlg.ErrorCode_Success;
    }

    @Implementation
    protected static int ExitSleepAnalyzer(long handle) {
        return Handles.sleeps.remove(handle) != null ? BLEBeltAlg.ErrorCode_Success : BLEBeltAlg.ErrorCode_InvalidParameters;
    }

    @Implementation
    protected static long InitUnderwearDataProcFunction() {
        long handle = Handles.last.incrementAndGet();
        Handles.underwears.put(handle, new Underwear());
        return handle;
    }

    @Implementation
    protected static int SendUnderwearDataToDataProcMdl(long handle, BLEBeltAlg.SmartBelt_Data sData) {
        Underwear underwear = Handles.underwears.get(handle);
        if (underwear == null || !complete(sData)) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        return underwear.times.add(sData, underwear) ? BLEBeltAlg.ErrorCode_Success : BLEBeltAlg.ErrorCode_InvalidParameters;
    }

    @Implementation
    protected static int RcvUnderwearAnalysedData(long handle, BLEBeltAlg.SmartUnderwear_TAnalysedDataRecord sInfo) {
        Underwear u = Handles.underwears.get(handle);
        if (u == null || sInfo == null) {
            return BLEBeltAlg.ErrorCode_InvalidParameters;
        }
        int n = u.heights.size();
        if (n == 0) {
            return BLEBeltAlg.ErrorCode_DataAnlysisFailed;
        }
        double base = u.heights.get(0)[1];
        double top = base;
        for (double[] s : u.heights) {
            top = Math.max(top, s[1]);
        }
        double edge = base + (top - base) * 0.1;
        int flight = 0;
        int i = 0;
        while (top > base && i < n) {
            while (i < n && u.heights.get(i)[1] <= edge) {
                i++;
            }
            int start = i;
            while (i < n && u.heights.get(i)[1] > edge) {
                i++;
            }
            if (i >= n) {
                break;
            }
            if (++flight <= u.reported) {
                continue;
            }
            double flightTop = base;
            for (int k = start; k < i; k++) {
                flightTop = Math.max(flightTop, u.heights.get(k)[1]);
            }
            double cruiseEdge = flightTop - (flightTop - base) * 0.1;
            int cruiseFirst = -1;
            int cruiseLast = -1;
            double sum = 0;
            for (int k = start; k < i; k++) {
                if (u.heights.get(k)[1] >= cruiseEdge) {
                    cruiseFirst = cruiseFirst < 0 ? k : cruiseFirst;
                    cruiseLast = k;
                }
            }
            for (int k = cruiseFirst; k <= cruiseLast; k++) {
                sum += u.heights.get(k)[1];
            }
            sInfo.lFlightIndex = flight;
            sInfo.SFlightStartTime.setDate(new Date(Math.round(u.heights.get(start)[0])));
            sInfo.SFlightEndTime.setDate(new Date(Math.round(u.heights.get(i)[0])));
            sInfo.dTakeOffDuration = (u.heights.get(cruiseFirst)[0] - u.heights.get(start)[0]) / 1000;
            sInfo.dCruiseHeight = sum / (cruiseLast - cruiseFirst + 1) - base;
            sInfo.dCruiseDuration = (u.heights.get(cruiseLast)[0] - u.heights.get(cruiseFirst)[0]) / 1000;
            sInfo.dDesndDuration = (u.heights.get(i)[0] - u.heights.get(cruiseLast)[0]) / 1000;
            u.reported = flight;
            return BLEBeltAlg.ErrorCode_Success;
        }
        return BLEBeltAlg.ErrorCode_DataAnlysisFailed;
    }

    @Implementation
    protected static int ExitUnderwearDataProcFunction(long handle) {
        return Handles.underwears.remove(handle) != null ? BLEBeltAlg.ErrorCode_Success : BLEBeltAlg.ErrorCode_InvalidParameters;
    }

    private static boolean complete(BLEBeltAlg.SmartBelt_Data d) {
        if (d == null || d.SPktTime == null || d.daFbrSnsrData == null || d.daAccXData == null
                || d.daAccYData == null || d.daAccZData == null) {
            return false;
        }
        int n = d.daFbrSnsrData.length;
        return d.daAccXData.length >= n && d.daAccYData.length >= n && d.daAccZData.length >= n;
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Milliseconds of a SmartBelt_Time in the default time zone. */
    private static long millis(BLEBeltAlg.SmartBelt_Time t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
        return c.getTimeInMillis() + t.iMilliSecond;
    }

    /** Receives the samples of packets with their times. */
    private interface Sink {
        void sample(double t, BLEBeltAlg.SmartBelt_Data d, int i);
    }

    /** Gives each sample of a packet its time, see the top of this file. */
    private static class Times {
        long last = Long.MIN_VALUE;
        BLEBeltAlg.SmartBelt_Data held;

        boolean add(BLEBeltAlg.SmartBelt_Data d, Sink sink) {
            long t = millis(d.SPktTime);
            if (last == Long.MIN_VALUE) {
                last = t;
                held = d;
                return true;
            }
            int n = d.daFbrSnsrData.length;
            if (t <= last || n == 0) {
                return false;
            }
            double step = (double) (t - last) / n;
            if (held != null) {
                int m = held.daFbrSnsrData.length;
                for (int i = 0; i < m; i++) {
                    sink.sample(last - (m - 1 - i) * step, held, i);
                }
                held = null;
            }
            for (int i = 0; i < n; i++) {
                sink.sample(t - (n - 1 - i) * step, d, i);
            }
            last = t;
            return true;
        }
    }

    private static final int T = 0, RAW = 1, AX = 2, AY = 3, AZ = 4, SMOOTH = 5, SLOPE = 6;

    private static class Breath implements Sink {
        final Times times = new Times();
        final ArrayDeque<BLEBeltAlg.SmartBelt_TSBreathStats> ready = new ArrayDeque<>();
        /** samples kept, the first being number {@code first} since init */
        final List<double[]> kept = new ArrayList<>();
        final List<double[]> wave = new ArrayList<>();
        long first;
        long count;
        double threshold;

        boolean lookForPeak;
        double extValue = Double.POSITIVE_INFINITY;
        long extIndex = -1;
        long start = -1;
        long preTrough = -1;
        long peak = -1;

        long brthCnt;
        double totalTime, totalIns, totalExs, totalRto, totalAmp;

        double[] at(long index) {
            return kept.get((int) (index - first));
        }

        @Override
        public void sample(double t, BLEBeltAlg.SmartBelt_Data d, int i) {
            kept.add(new double[]{t, d.daFbrSnsrData[i], d.daAccXData[i], d.daAccYData[i], d.daAccZData[i], 0, 0});
            count++;
            int h = Math.max(0, (d.iSmoothOrder - 1) / 2);
            long k = count - 1 - h;
            if (k < 0 || k - h < first) {
                return;
            }
            double sum = 0;
            for (long j = k - h; j <= k + h; j++) {
                sum += at(j)[RAW];
            }
            double[] s = at(k);
            s[SMOOTH] = sum / (2 * h + 1);
            if (start >= 0) {
                double[] p = at(k - 1);
                s[SLOPE] = (s[SMOOTH] - p[SMOOTH]) * 1000 / (s[T] - p[T]);
            } else {
                start = k;
            }
            wave.add(s);

            double min = s[SMOOTH];
            double max = s[SMOOTH];
            long windowStart = k;
            for (long j = k - 1; j >= Math.max(first, start) && at(j)[T] >= s[T] - RANGE_WINDOW_MS; j--) {
                min = Math.min(min, at(j)[SMOOTH]);
                max = Math.max(max, at(j)[SMOOTH]);
                windowStart = j;
            }
            threshold = (max - min) * TURN_RATIO;
            turn(k, s[SMOOTH], d.dPostureThreshold);

            long keepFrom = Math.min(Math.min(preTrough >= 0 ? preTrough : extIndex, k + 1 - h), windowStart);
            while (first < keepFrom) {
                kept.remove(0);
                first++;
            }
        }

        void turn(long k, double v, double postureThreshold) {
            if (lookForPeak ? v > extValue : v < extValue) {
                extValue = v;
                extIndex = k;
                return;
            }
            if (Math.abs(v - extValue) <= threshold) {
                return;
            }
            // a turn at the first smoothed sample is no turning point: what came before is unknown
            if (extIndex != start) {
                if (lookForPeak) {
                    peak = extIndex;
                } else {
                    if (preTrough >= 0 && peak > preTrough) {
                        ready.add(stats(preTrough, peak, extIndex, postureThreshold));
                    }
                    preTrough = extIndex;
                }
            }
            lookForPeak = !lookForPeak;
            extValue = v;
            extIndex = k;
        }

        BLEBeltAlg.SmartBelt_TSBreathStats stats(long pre, long top, long post, double postureThreshold) {
            BLEBeltAlg.SmartBelt_TSBreathStats b = new BLEBeltAlg.SmartBelt_TSBreathStats();
            double ins = (at(top)[T] - at(pre)[T]) / 1000;
            double exs = (at(post)[T] - at(top)[T]) / 1000;
            brthCnt++;
            b.lBreathSN = brthCnt;
            b.lPreTroughIndex = pre;
            b.lPeakIndex = top;
            b.lPostTroughIndex = post;
            b.dInspiratoryTime = ins;
            b.dExspiratoryTime = exs;
            b.dRtoOfIns2Exs = ins / exs;
            b.dBrthTime = ins + exs;
            b.dAmplitude = at(top)[SMOOTH] - (at(pre)[SMOOTH] + at(post)[SMOOTH]) / 2;
            b.dInstantFreq = 60 / b.dBrthTime;
            b.SStartTime.setDate(new Date(Math.round(at(pre)[T])));
            b.SEndTime.setDate(new Date(Math.round(at(post)[T])));
            long span = Math.round(at(post)[T] - at(pre)[T]);
            b.SSpanTime.iHour = (int) (span / 3600000);
            b.SSpanTime.iMinute = (int) (span / 60000 % 60);
            b.SSpanTime.iSecond = (int) (span / 1000 % 60);
            b.SSpanTime.iMilliSecond = (int) (span % 1000);

            int n = (int) (post - pre + 1);
            b.daPerDataBuf = new double[n];
            b.eaPostureBuf = new int[n];
            b.daAccX = new double[n];
            b.daAccY = new double[n];
            b.daAccZ = new double[n];
            for (int i = 0; i < n; i++) {
                double[] s = at(pre + i);
                b.daPerDataBuf[i] = s[RAW];
                b.daAccX[i] = s[AX];
                b.daAccY[i] = s[AY];
                b.daAccZ[i] = s[AZ];
                b.eaPostureBuf[i] = posture(s[AX], s[AY], s[AZ], postureThreshold);
            }

            totalTime += b.dBrthTime;
            totalIns += ins;
            totalExs += exs;
            totalRto += b.dRtoOfIns2Exs;
            totalAmp += b.dAmplitude;
            b.lTotalBrthCnt = brthCnt;
            b.dTotalBrthTime = totalTime;
            b.dAvgBrthTime = totalTime / brthCnt;
            b.dTotalInsTime = totalIns;
            b.dAvgInsTime = totalIns / brthCnt;
            b.dTotalExsTime = totalExs;
            b.dAvgExsTime = totalExs / brthCnt;
            b.dTotalRtoOfIns2Exs = totalRto;
            b.dAvgRtoOfIns2Exs = totalRto / brthCnt;
            b.dAvgBrthFreq = 60 * brthCnt / totalTime;
            b.dTotalBrthAmp = totalAmp;
            b.dAvgBrthAmp = totalAmp / brthCnt;
            return b;
        }
    }

    private static int posture(double x, double y, double z, double threshold) {
        double g = Math.sqrt(x * x + y * y + z * z);
        if (g == 0) {
            return BLEBeltAlg.ESleepPosture.POSTURE_ILLEGAL;
        }
        if (y / g > threshold) {
            return BLEBeltAlg.ESleepPosture.POSTURE_UPWARD;
        } else if (-y / g > threshold) {
            return BLEBeltAlg.ESleepPosture.POSTURE_UPSIDEDOWN;
        } else if (z / g > threshold) {
            return BLEBeltAlg.ESleepPosture.POSTURE_FACEUP;
        } else if (-z / g > threshold) {
            return BLEBeltAlg.ESleepPosture.POSTURE_FACEDOWN;
        } else if (x / g > threshold) {
            return BLEBeltAlg.ESleepPosture.POSTURE_FACERIGHT;
        } else if (-x / g > threshold) {
            return BLEBeltAlg.ESleepPosture.POSTURE_FACELEFT;
        }
        return BLEBeltAlg.ESleepPosture.POSTURE_UNKONWN;
    }

    private static class Sleep {
        final List<Double> moves = new ArrayList<>();
        double[] last;
    }

    private static class Underwear implements Sink {
        final Times times = new Times();
        /** {time ms, height} per sample */
        final List<double[]> heights = new ArrayList<>();
        int reported;

        @Override
        public void sample(double t, BLEBeltAlg.SmartBelt_Data d, int i) {
            heights.add(new double[]{t, d.daFbrSnsrData[i]});
        }
    }
}
