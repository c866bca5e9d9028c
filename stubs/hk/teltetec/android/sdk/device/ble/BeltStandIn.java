package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for a belt (BLEBeltDevice's device; it cannot be had), on BLEDeviceStandIn. Frames are
 * ShadowProtocolLib's (see its parse table for the reply payloads), not the belt's real layouts.
 * <ul>
 * <li>GATT: the base device plus, on 0x8001, 0x8006 range (read: a key 24 frame of range and acc
 * range), 0x8002 resistance and 0x8003-0x8005 acc X/Y/Z (notify), and 0x180D/0x2A37 heart rate.</li>
 * <li>Sensor: while connected, every 200 ms (a fixed-rate timer in real time) 10 samples of 20 ms,
 * little-endian 16-bit, acc X, Y, Z first and the resistance last (BLEBeltDevice parses on the
 * resistance; the parse stand-in stamps each frame with the time of parsing, so the packet times move
 * on with the samples): resistance AD 32768 + 6000 sin(2 pi t breathRate / 60 s), the belt stretching
 * with each breath; acc in steps of accRange / 32768 g: x 0, y 1 g (upright), z 0.02 g sin(same
 * phase). Every 5th packet (1 s) a heart rate frame (key 5): heartRate + 3 sin(same phase), rounded.</li>
 * <li>Clock: the time the last notify step or storage start carried, moving on with
 * System.currentTimeMillis (Robolectric's clock here); 2000-01-01 00:00 until set.</li>
 * <li>Steps: {@link #walk(int, int)} and {@link #run(int, int)} count steps at the clock's time.
 * 25 step query (year, month, day, hour, minute, second, end month, end day; the time is not read):
 * n x the totals of each day from the date to the end date (same year) that has steps. 28 section
 * query (start hour, start minute, end hour, end minute, param5 not read): n x (section, walk, run)
 * of the clock's day for each 15-minute section (minute of the day / 15) in that span that has
 * steps. 26 notify step (date, time, state 1 on / 0 off): sets the clock, answers (enable, true);
 * while on, key 27 (the clock's time, the day's totals) goes out at once and after each count.</li>
 * <li>Storage: 30 start (year, month, day, hour, minute, second, duration minutes) sets the clock and
 * starts storing from that time (status 1), or answers the running session (status 2); it stops by
 * itself after the duration (0: no end). 29 query: status 1 storing / 0 not, the last start time
 * (zeros if none), its duration and the total. Total: minutes stored since the last clear. 32 stop:
 * (true, 0). 31 clear: (true, 0), or (false, 1) while storing. Codes of 29 and 30 are 0.</li>
 * </ul>
 */
public class BeltStandIn extends BLEDeviceStandIn {
    public static final int RESISTANCE_CHARACTERISTIC = 0x8002;
    public static final int ACC_X_CHARACTERISTIC = 0x8003;
    public static final int ACC_Y_CHARACTERISTIC = 0x8004;
    public static final int ACC_Z_CHARACTERISTIC = 0x8005;
    public static final int RANGE_CHARACTERISTIC = 0x8006;
    public static final int HEART_RATE_SERVICE = 0x180D;
    public static final int HEART_RATE_CHARACTERISTIC = 0x2A37;
    public static final int SAMPLES = 10;
    public static final int SAMPLE_MS = 20;
    public static final int SECTION_MINUTES = 15;

    protected int range = 10000;
    protected int accRange = 4;
    protected double breathRate = 20;
    protected int heartRate = 72;
    private long samples;
    private final Timer sensor = new Timer(true);
    private long clock;
    private long clockAt;
    /** time, walk steps, walk seconds, run steps, run seconds */
    private final List<long[]> steps = new ArrayList<>();
    private boolean stepNotify;
    private boolean storing;
    private long storageStart = -1;
    private int storageDuration;
    private long storedMs;

    public BeltStandIn(String address, String name, int company, String hardware) {
        super(address, name, DeviceType.Belt, company, 1, DeviceMode.Application);
        this.hardware = hardware;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000, Calendar.JANUARY, 1);
        setClock(c.getTimeInMillis());
        sensor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    sendSensor();
                }
            }
        }, SAMPLES * SAMPLE_MS, SAMPLES * SAMPLE_MS);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(PIPE_SERVICE, RANGE_CHARACTERISTIC, READ).setValue(ShadowProtocolLib.frame(CommandKey.BeltReadRange, range, accRange));
        characteristic(PIPE_SERVICE, RESISTANCE_CHARACTERISTIC, NOTIFY);
        characteristic(PIPE_SERVICE, ACC_X_CHARACTERISTIC, NOTIFY);
        characteristic(PIPE_SERVICE, ACC_Y_CHARACTERISTIC, NOTIFY);
        characteristic(PIPE_SERVICE, ACC_Z_CHARACTERISTIC, NOTIFY);
        characteristic(HEART_RATE_SERVICE, HEART_RATE_CHARACTERISTIC, NOTIFY);
    }

    // ---- sensor ----

    private void sendSensor() {
        byte[][] values = new byte[4][SAMPLES * 2];
        double phase = 0;
        for (int i = 0; i < SAMPLES; i++) {
            phase = 2 * Math.PI * (samples++ * SAMPLE_MS / 60000.0) * breathRate;
            double g = 32768.0 / accRange;
            put(values[0], i, 0);
            put(values[1], i, (int) Math.round(g));
            put(values[2], i, (int) Math.round(0.02 * g * Math.sin(phase)));
            put(values[3], i, (int) Math.round(32768 + 6000 * Math.sin(phase)));
        }
        notify(PIPE_SERVICE, ACC_X_CHARACTERISTIC, values[0]);
        notify(PIPE_SERVICE, ACC_Y_CHARACTERISTIC, values[1]);
        notify(PIPE_SERVICE, ACC_Z_CHARACTERISTIC, values[2]);
        notify(PIPE_SERVICE, RESISTANCE_CHARACTERISTIC, values[3]);
        if (samples % (5 * SAMPLES) == 0) {
            notify(HEART_RATE_SERVICE, HEART_RATE_CHARACTERISTIC, ShadowProtocolLib.frame(CommandKey.HeartRateEvent,
                    true, (int) Math.round(heartRate + 3 * Math.sin(phase))));
        }
    }

    private static void put(byte[] value, int i, int sample) {
        value[2 * i] = (byte) sample;
        value[2 * i + 1] = (byte) (sample >> 8);
    }

    // ---- commands ----

    @Override
    protected synchronized void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (command.length < 2 || BLEDevice.getShortUUID(characteristic.getUuid()) != PIPE_CHARACTERISTIC) {
            super.onCommand(characteristic, command);
            return;
        }
        Frame frame = new Frame(command);
        switch (frame.key) {
            case CommandKey.BeltStep: {
                Calendar from = date(frame.readShort(), frame.readShort(), frame.readShort(), 0, 0, 0);
                for (int i = 0; i < 3; i++) {
                    frame.readShort();
                }
                Calendar to = date(from.get(Calendar.YEAR), frame.readShort(), frame.readShort(), 0, 0, 0);
                List<Object> days = new ArrayList<>();
                for (; !from.after(to); from.add(Calendar.DATE, 1)) {
                    long[] sum = sum(from.getTimeInMillis(), from.getTimeInMillis() + 86400000L);
                    if (sum[1] + sum[3] > 0) {
                        days.add((short) (from.get(Calendar.MONTH) + 1));
                        days.add((short) from.get(Calendar.DATE));
                        days.add((int) sum[1]);
                        days.add((int) sum[2]);
                        days.add((int) sum[3]);
                        days.add((int) sum[4]);
                    }
                }
                days.add(0, (byte) (days.size() / 6));
                reply(CommandKey.BeltStep, days.toArray());
                break;
            }
            case CommandKey.BeltSectionStep: {
                long day = startOfDay(now());
                int first = (frame.readShort() * 60 + frame.readShort()) / SECTION_MINUTES;
                int last = (frame.readShort() * 60 + frame.readShort()) / SECTION_MINUTES;
                List<Object> sections = new ArrayList<>();
                for (int s = first; s <= last; s++) {
                    long[] sum = sum(day + s * SECTION_MINUTES * 60000L, day + (s + 1) * SECTION_MINUTES * 60000L);
                    if (sum[1] + sum[3] > 0) {
                        sections.add(s);
                        sections.add((int) sum[1]);
                        sections.add((int) sum[3]);
                    }
                }
                sections.add(0, (byte) (sections.size() / 3));
                reply(CommandKey.BeltSectionStep, sections.toArray());
                break;
            }
            case CommandKey.BeltNotifyStep:
                setClock(date(frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort()).getTimeInMillis());
                stepNotify = frame.readShort() == 1;
                reply(CommandKey.BeltNotifyStep, stepNotify, true);
                sendSteps();
                break;
            case CommandKey.BeltStorageStart: {
                long start = date(frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort()).getTimeInMillis();
                short duration = frame.readShort();
                setClock(start);
                int status = isStoring() ? 2 : 1;
                if (status == 1) {
                    storing = true;
                    storageStart = start;
                    storageDuration = duration;
                }
                reply(CommandKey.BeltStorageStart, storage(status));
                break;
            }
            case CommandKey.BeltStorageQuery:
                reply(CommandKey.BeltStorageQuery, storage(isStoring() ? 1 : 0));
                break;
            case CommandKey.BeltStorageStop:
                if (isStoring()) {
                    storing = false;
                    storedMs += now() - storageStart;
                }
                reply(CommandKey.BeltStorageStop, true, (short) 0);
                break;
            case CommandKey.BeltStorageClear:
                boolean clear = !isStoring();
                if (clear) {
                    storedMs = 0;
                }
                reply(CommandKey.BeltStorageClear, clear, (short) (clear ? 0 : 1));
                break;
            default:
                super.onCommand(characteristic, command);
                break;
        }
    }

    /**
     * Status, start time, duration, total and code of a storage reply.
     */
    private Object[] storage(int status) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(storageStart);
        boolean none = storageStart < 0;
        long total = storedMs + (isStoring() ? now() - storageStart : 0);
        return new Object[]{(short) status, (short) (none ? 0 : c.get(Calendar.YEAR)), (short) (none ? 0 : c.get(Calendar.MONTH) + 1),
                (short) (none ? 0 : c.get(Calendar.DATE)), (short) (none ? 0 : c.get(Calendar.HOUR_OF_DAY)),
                (short) (none ? 0 : c.get(Calendar.MINUTE)), (short) (none ? 0 : c.get(Calendar.SECOND)),
                (short) storageDuration, (short) (total / 60000), (short) 0};
    }

    /**
     * Storing, until stopped or the duration has passed on the clock.
     */
    public synchronized boolean isStoring() {
        if (storing && storageDuration > 0 && now() - storageStart >= storageDuration * 60000L) {
            storing = false;
            storedMs += storageDuration * 60000L;
        }
        return storing;
    }

    private void sendSteps() {
        if (stepNotify) {
            long now = now();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            long[] sum = sum(startOfDay(now), startOfDay(now) + 86400000L);
            reply(CommandKey.BeltNotifyStepEvent, (short) c.get(Calendar.YEAR), (short) (c.get(Calendar.MONTH) + 1),
                    (short) c.get(Calendar.DATE), (short) c.get(Calendar.HOUR_OF_DAY), (short) c.get(Calendar.MINUTE),
                    (short) c.get(Calendar.SECOND), (int) sum[1], (int) sum[2], (int) sum[3], (int) sum[4]);
        }
    }

    /**
     * Totals of the steps counted in [from, to): {0, walk steps, walk seconds, run steps, run seconds}.
     */
    private long[] sum(long from, long to) {
        long[] sum = new long[5];
        for (long[] s : steps) {
            if (s[0] >= from && s[0] < to) {
                for (int i = 1; i < 5; i++) {
                    sum[i] += s[i];
                }
            }
        }
        return sum;
    }

    // ---- state ----

    /**
     * Counts walking steps (taking that many seconds) at the clock's time.
     */
    public synchronized void walk(int count, int seconds) {
        steps.add(new long[]{now(), count, seconds, 0, 0});
        sendSteps();
    }

    /**
     * Counts running steps (taking that many seconds) at the clock's time.
     */
    public synchronized void run(int count, int seconds) {
        steps.add(new long[]{now(), 0, 0, count, seconds});
        sendSteps();
    }

    /**
     * The belt's clock, epoch milliseconds.
     */
    public synchronized long now() {
        return clock + System.currentTimeMillis() - clockAt;
    }

    private void setClock(long time) {
        clock = time;
        clockAt = System.currentTimeMillis();
    }

    private static Calendar date(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c;
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), 0, 0, 0).getTimeInMillis();
    }

    /**
     * Start time of the last storage session (epoch ms), -1 if none.
     */
    public synchronized long getStorageStart() {
        return storageStart;
    }

    public int getRange() {
        return range;
    }

    public int getAccRange() {
        return accRange;
    }

    public double getBreathRate() {
        return breathRate;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
