package hk.teltetec.android.sdk.algorithm;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Shared part of the stand-ins for the native libraries "HR_AlgLib" and "ECG_AlgLib"
 * (hr/ShadowHRAlgLib, ecg/ShadowECGAlgLib): the sample state each keeps per algorithm object. Its
 * filter is also the one of the "SPS_AlgLib", "PANTS_AlgLib" and "SHIRT_AlgLib" stand-ins.
 * <p>
 * Only while open (open to clear; closed, nothing is taken and nothing given). Sent samples are
 * numbered from 0 since open; each comes back once as (index, raw, index, filtered), the filtered
 * value being the mean of that sample and the 4 before it.
 *
 * @param <T> the library's record of one sample (its SHRData)
 */
public class MovingAverageState<T> {

    /**
     * Makes the library's record of one sample.
     */
    public interface Record<T> {
        T of(long index, int raw, double filtered);
    }

    private static final int WINDOW = 5;

    private final Record<T> record;
    private boolean open;
    private long index;
    private final ArrayDeque<Double> window = new ArrayDeque<>();
    private final ArrayDeque<T> ready = new ArrayDeque<>();

    public MovingAverageState(Record<T> record) {
        this.record = record;
    }

    public void open() {
        clear();
        open = true;
    }

    public int send(int[] adcData) {
        if (!open || adcData == null) {
            return 0;
        }
        for (int v : adcData) {
            ready.addLast(record.of(index, v, filter(window, v)));
            index++;
        }
        return adcData.length;
    }

    /**
     * Adds v to window, keeps the last 5 there and gives their mean: the filtered value of v.
     */
    public static double filter(ArrayDeque<Double> window, double v) {
        window.addLast(v);
        if (window.size() > WINDOW) {
            window.removeFirst();
        }
        double sum = 0;
        for (double w : window) {
            sum += w;
        }
        return sum / window.size();
    }

    public ArrayList<T> receive(int ftDataLen) {
        ArrayList<T> out = new ArrayList<>();
        while (out.size() < ftDataLen && !ready.isEmpty()) {
            out.add(ready.removeFirst());
        }
        return out;
    }

    public void clear() {
        open = false;
        index = 0;
        window.clear();
        ready.clear();
    }
}
