package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the trousers (运动裤, DeviceType.Trousers; the device cannot be had), on
 * BLEDeviceStandIn. Its own plain behaviour, not the device's; frames are ShadowProtocolLib's.
 * <ul>
 * <li>GATT: service 0x1c00 with 0x1c01 history (notify), 0x1c02 real time (notify), 0x1c03 FSS and
 * 0x1c04-0x1c06 acc X/Y/Z (notify), 0x1c0f commands (write).</li>
 * <li>Clock: local time (fields, no zone) running on from the time it was last synced to
 * (System.currentTimeMillis, Robolectric's clock here) and moved on by the minutes worn; before a
 * sync it runs from 2000-01-01 00:00. The sync gives its zone (hours): epoch = local - zone.</li>
 * <li>{@link #wear(int, int, int)}: worn for some minutes at some steps and breaths a minute. Each
 * minute is counted at the clock (the day is kept), sends a real-time frame and may remind of
 * sitting; a wear with steps is one trip.</li>
 * </ul>
 * Commands on 0x1c0f (payload = the builder's arguments), answered on 0x1c01 under their key:
 * <pre>
 * 37 sync time / heartbeat (zone, y, m, d, h, mi, s): sets clock and zone, keeps that day; answers
 *    s count, count x (s y, s m, s d): the days it holds (at most 40)
 * 40 history step (zone, y, m, d, h)       counts from that hour on, per day: n x (s y, s m, s d,
 * 55 history breath (zone, y, m, d)        s[24] steps / breaths per hour) (at most 4 days)
 * 38 / 39 section step / breath (zone, y, m, d, h, mi): counts from that time on, per hour after it
 *    that holds any: n x (i hour number, s[6] per 10 minutes) (at most 14)
 * 41 trip (flag, zone, start y..s, end y..s): flag 4 the trips starting within start..end, else all:
 *    n x (l start, l end) epoch ms (at most 15)
 * 43 collect (enable, zone, y..s): 1 starts collecting (sensor frames), else stops; answers the
 *    AD config: i r0, s fssRate, s accRange, s accRate
 * 44 clear all: drops counts, days, trips and sedentary records; answers z true, s 0
 * 45 query status (zone, y..s): answers the clock y..s, the AD config, s collecting 1/0,
 *    s step status (1 once synced)
 * 62 sedentary history (zone, y, m, d): that day's records: n x (s h, s m, s s, s minutes) (at most 31)
 * 63 sedentary config (type, nAct, act): 1 reminds after nAct idle minutes (act: the window in which
 *    minutes with steps are counted), 0 cancels; answers s nAct, s act in force (0, 0 when off)
 * </pre>
 * Sent on their own:
 * <pre>
 * 0x1c02 key 42 each minute worn: s h, s mi, s s (clock), i steps today, s trip (1: minute with
 *    steps), i seconds walked today, s breaths that minute, s 60 / breaths, s grade (0 no breath,
 *    1 up to 20 a minute, 2 faster), s breaths today / minutes worn today, s breaths today,
 *    s sedentary (1 while the idle run is at least nAct)
 * 0x1c02 key 61 when an idle run reaches each nAct minutes (reminders on): s reminders today,
 *    s level (run / nAct), s 1, s h m s (clock), s h m s of the minutes with steps in the last act
 *    minutes, s h m s of the run; the run is kept as a sedentary record (start, minutes)
 * 0x1c04, 0x1c05, 0x1c06 then 0x1c03 while collecting and connected, every 10 samples at fssRate:
 *    10 little-endian 16-bit samples each; fss 2048 + 1000 sin(2 pi t / 4 s), acc x / y
 *    g/4 sin / cos, z 1 g, with g = 32768 / accRange (AD counts), t = sample / fssRate
 * </pre>
 */
public class TrousersStandIn extends BLEDeviceStandIn {
    public static final int SERVICE = 0x1c00;
    public static final int HISTORY = 0x1c01;
    public static final int REAL_TIME = 0x1c02;
    public static final int FSS = 0x1c03;
    public static final int ACC_X = 0x1c04;
    public static final int ACC_Y = 0x1c05;
    public static final int ACC_Z = 0x1c06;
    public static final int WRITE_CMD = 0x1c0f;
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;

    private long clock = LocalDateTime.of(2000, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC) * 1000L;
    private long clockAt = System.currentTimeMillis();
    private int zone;
    private boolean synced;
    /** local minute start -> {steps, breaths} */
    private final TreeMap<Long, int[]> counted = new TreeMap<>();
    private final TreeSet<Long> days = new TreeSet<>();
    private final List<long[]> trips = new ArrayList<>();
    /** {local start, minutes} */
    private final List<long[]> sedentary = new ArrayList<>();
    private boolean reminding;
    private int nActDuration;
    private int actDuration;
    private int idleMinutes;
    private int reminders;
    private long reminderDay;
    private int r0 = 10000;
    private int fssRate = 50;
    private int accRange = 8;
    private int accRate = 50;
    private boolean collecting;
    private long samples;
    private final Timer sensors = new Timer(true);
    private TimerTask sending;

    public TrousersStandIn(String address, String name) {
        super(address, name, DeviceType.Trousers, 0xC2, 1, DeviceMode.Application);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(SERVICE, HISTORY, NOTIFY);
        characteristic(SERVICE, REAL_TIME, NOTIFY);
        characteristic(SERVICE, FSS, NOTIFY);
        characteristic(SERVICE, ACC_X, NOTIFY);
        characteristic(SERVICE, ACC_Y, NOTIFY);
        characteristic(SERVICE, ACC_Z, NOTIFY);
        characteristic(SERVICE, WRITE_CMD, WRITE);
    }

    /**
     * Waits (up to 5 s) until the app has enabled every 0x1c00 notification and the stand-in took it.
     */
    public void awaitNotifying() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            boolean all = true;
            for (int c = HISTORY; c <= ACC_Z; c++) {
                BluetoothGattDescriptor d = find(SERVICE, c).getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                all &= Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
            }
            if (all) {
                Thread.sleep(50);
                idle();
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("0x1c00 notifications not enabled");
    }

    // ---- clock ----

    private synchronized long now() {
        return clock + System.currentTimeMillis() - clockAt;
    }

    /**
     * The clock as a moment (local time less the zone).
     */
    public Date getTime() {
        return new Date(now() - zone * HOUR);
    }

    private static long local(int y, int m, int d, int h, int mi, int s) {
        return LocalDateTime.of(y, m, d, h, mi, s).toEpochSecond(ZoneOffset.UTC) * 1000L;
    }

    /**
     * Reads y, m, d and then as many of h, mi, s as fields - 3 gives.
     */
    private static long local(Frame f, int fields) {
        int[] v = new int[6];
        for (int i = 0; i < fields; i++) {
            v[i] = f.readShort();
        }
        return local(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    private static LocalDateTime fields(long local) {
        return LocalDateTime.ofEpochSecond(Math.floorDiv(local, 1000L), 0, ZoneOffset.UTC);
    }

    private static void date(List<Object> out, long local) {
        LocalDateTime t = fields(local);
        out.add((short) t.getYear());
        out.add((short) t.getMonthValue());
        out.add((short) t.getDayOfMonth());
    }

    private static void time(List<Object> out, long local) {
        LocalDateTime t = fields(local);
        out.add((short) t.getHour());
        out.add((short) t.getMinute());
        out.add((short) t.getSecond());
    }

    private static void shorts(List<Object> out, short[] values) {
        out.add((byte) values.length);
        for (short v : values) {
            out.add(v);
        }
    }

    // ---- wearing ----

    /**
     * Worn for minutes at stepsPerMinute and breathsPerMinute, minute by minute at the clock.
     */
    public synchronized void wear(int minutes, int stepsPerMinute, int breathsPerMinute) {
        long start = now();
        for (int i = 0; i < minutes; i++) {
            long t = Math.floorDiv(now(), MINUTE) * MINUTE;
            int[] c = counted.get(t);
            if (c == null) {
                counted.put(t, c = new int[2]);
            }
            c[0] += stepsPerMinute;
            c[1] += breathsPerMinute;
            days.add(Math.floorDiv(t, DAY) * DAY);
            clock += MINUTE;
            idleMinutes = stepsPerMinute > 0 ? 0 : idleMinutes + 1;
            boolean sitting = reminding && nActDuration > 0 && idleMinutes >= nActDuration;
            if (sitting && idleMinutes == nActDuration) {
                sedentary.add(new long[]{t - (idleMinutes - 1) * MINUTE, idleMinutes});
            } else if (sitting) {
                sedentary.get(sedentary.size() - 1)[1] = idleMinutes;
            }
            if (sitting && idleMinutes % nActDuration == 0) {
                remind(t);
            }
            realTime(t, breathsPerMinute, sitting);
        }
        if (stepsPerMinute > 0 && minutes > 0) {
            trips.add(new long[]{start - zone * HOUR, now() - zone * HOUR});
        }
    }

    private void realTime(long t, int breaths, boolean sitting) {
        long day = Math.floorDiv(t, DAY) * DAY;
        int steps = 0, walked = 0, breathed = 0;
        Map<Long, int[]> today = counted.subMap(day, day + DAY);
        for (int[] c : today.values()) {
            steps += c[0];
            walked += c[0] > 0 ? 60 : 0;
            breathed += c[1];
        }
        List<Object> out = new ArrayList<>();
        time(out, now());
        out.addAll(Arrays.asList(steps, (short) (counted.get(t)[0] > 0 ? 1 : 0), walked, (short) breaths,
                (short) (breaths > 0 ? 60 / breaths : 0), (short) (breaths == 0 ? 0 : breaths <= 20 ? 1 : 2),
                (short) (breathed / today.size()), (short) breathed, (short) (sitting ? 1 : 0)));
        notify(SERVICE, REAL_TIME, ShadowProtocolLib.frame(CommandKey.TrousersNotifyStepOrBreathe, out.toArray()));
    }

    private void remind(long t) {
        long day = Math.floorDiv(t, DAY) * DAY;
        if (day != reminderDay) {
            reminderDay = day;
            reminders = 0;
        }
        int active = 0;
        for (int[] c : counted.subMap(t - Math.max(0, actDuration - 1) * MINUTE, true, t, true).values()) {
            active += c[0] > 0 ? 1 : 0;
        }
        List<Object> out = new ArrayList<>();
        out.add((short) ++reminders);
        out.add((short) (idleMinutes / nActDuration));
        out.add((short) 1);
        time(out, now());
        time(out, active * MINUTE);
        time(out, idleMinutes * MINUTE);
        notify(SERVICE, REAL_TIME, ShadowProtocolLib.frame(CommandKey.TrousersNotifyActRemind, out.toArray()));
    }

    // ---- commands ----

    @Override
    protected synchronized void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != WRITE_CMD) {
            super.onCommand(characteristic, command);
            return;
        }
        Frame f = new Frame(command);
        List<Object> out = new ArrayList<>();
        switch (f.key) {
            case CommandKey.TrousersSyncTime:
                zone = f.readShort();
                clock = local(f, 6);
                clockAt = System.currentTimeMillis();
                synced = true;
                days.add(Math.floorDiv(clock, DAY) * DAY);
                List<Long> held = new ArrayList<>(days).subList(0, Math.min(40, days.size()));
                out.add((short) held.size());
                for (long day : held) {
                    date(out, day);
                }
                break;
            case CommandKey.TrousersStep:
            case CommandKey.TrouserBreathe: {
                int which = f.key == CommandKey.TrousersStep ? 0 : 1;
                f.readShort();
                long from = local(f, which == 0 ? 4 : 3);
                TreeMap<Long, short[]> perDay = new TreeMap<>();
                for (Map.Entry<Long, int[]> e : counted.tailMap(from).entrySet()) {
                    long day = Math.floorDiv(e.getKey(), DAY) * DAY;
                    if (!perDay.containsKey(day) && perDay.size() == 4) {
                        break;
                    }
                    if (!perDay.containsKey(day)) {
                        perDay.put(day, new short[24]);
                    }
                    perDay.get(day)[(int) ((e.getKey() - day) / HOUR)] += e.getValue()[which];
                }
                out.add((byte) perDay.size());
                for (Map.Entry<Long, short[]> e : perDay.entrySet()) {
                    date(out, e.getKey());
                    shorts(out, e.getValue());
                }
                break;
            }
            case CommandKey.TrousersSectionStep:
            case CommandKey.TrousersSectionBreathe: {
                int which = f.key == CommandKey.TrousersSectionStep ? 0 : 1;
                f.readShort();
                long from = local(f, 5);
                TreeMap<Integer, short[]> sections = new TreeMap<>();
                for (Map.Entry<Long, int[]> e : counted.tailMap(from).entrySet()) {
                    int section = (int) ((e.getKey() - from) / HOUR);
                    if (e.getValue()[which] == 0 || (!sections.containsKey(section) && sections.size() == 14)) {
                        continue;
                    }
                    if (!sections.containsKey(section)) {
                        sections.put(section, new short[6]);
                    }
                    sections.get(section)[(int) ((e.getKey() - from) % HOUR / (10 * MINUTE))] += e.getValue()[which];
                }
                out.add((byte) sections.size());
                for (Map.Entry<Integer, short[]> e : sections.entrySet()) {
                    out.add(e.getKey());
                    shorts(out, e.getValue());
                }
                break;
            }
            case CommandKey.TrousersTrip: {
                int flag = f.readShort();
                long offset = f.readShort() * HOUR;
                long from = local(f, 6) - offset;
                long to = local(f, 6) - offset;
                List<long[]> found = new ArrayList<>();
                for (long[] trip : trips) {
                    if (found.size() < 15 && (flag != 4 || (trip[0] >= from && trip[0] <= to))) {
                        found.add(trip);
                    }
                }
                out.add((byte) found.size());
                for (long[] trip : found) {
                    out.add(trip[0]);
                    out.add(trip[1]);
                }
                break;
            }
            case CommandKey.TrousersCollect:
                collect(f.readShort() == 1);
                out.addAll(Arrays.asList(r0, (short) fssRate, (short) accRange, (short) accRate));
                break;
            case CommandKey.TrousersClearAll:
                counted.clear();
                days.clear();
                trips.clear();
                sedentary.clear();
                out.addAll(Arrays.asList(true, (short) 0));
                break;
            case CommandKey.TrousersRange:
                date(out, now());
                time(out, now());
                out.addAll(Arrays.asList(r0, (short) fssRate, (short) accRange, (short) accRate,
                        (short) (collecting ? 1 : 0), (short) (synced ? 1 : 0)));
                break;
            case CommandKey.TrousersSedentary: {
                f.readShort();
                long day = local(f, 3);
                List<long[]> found = new ArrayList<>();
                for (long[] record : sedentary) {
                    if (found.size() < 31 && record[0] >= day && record[0] < day + DAY) {
                        found.add(record);
                    }
                }
                out.add((byte) found.size());
                for (long[] record : found) {
                    time(out, record[0]);
                    out.add((short) record[1]);
                }
                break;
            }
            case CommandKey.TrousersSedentaryConfig:
                reminding = f.readShort() == 1;
                nActDuration = reminding ? f.readShort() : 0;
                actDuration = reminding ? f.readShort() : 0;
                out.addAll(Arrays.asList((short) nActDuration, (short) actDuration));
                break;
            default:
                return;
        }
        notify(SERVICE, HISTORY, ShadowProtocolLib.frame(f.key, out.toArray()));
    }

    // ---- sensors ----

    private void collect(boolean on) {
        collecting = on;
        if (sending != null) {
            sending.cancel();
            sending = null;
        }
        if (on) {
            sending = new TimerTask() {
                @Override
                public void run() {
                    sendSensorFrames();
                }
            };
            sensors.schedule(sending, 0, Math.max(20, 10000 / fssRate));
        }
    }

    /**
     * The next 10 samples of acc X, Y, Z and then FSS, while collecting and connected.
     */
    public synchronized void sendSensorFrames() {
        if (!collecting || !connected) {
            return;
        }
        byte[][] frames = new byte[4][20];
        int g = Math.min(32767, 32768 / accRange);
        for (int i = 0; i < 10; i++, samples++) {
            double phase = 2 * Math.PI * samples / fssRate / 4;
            int[] v = {(int) Math.round(g / 4.0 * Math.sin(phase)), (int) Math.round(g / 4.0 * Math.cos(phase)), g,
                    (int) Math.round(2048 + 1000 * Math.sin(phase))};
            for (int k = 0; k < 4; k++) {
                frames[k][2 * i] = (byte) v[k];
                frames[k][2 * i + 1] = (byte) (v[k] >> 8);
            }
        }
        notify(SERVICE, ACC_X, frames[0]);
        notify(SERVICE, ACC_Y, frames[1]);
        notify(SERVICE, ACC_Z, frames[2]);
        notify(SERVICE, FSS, frames[3]);
    }

    // ---- state ----

    /**
     * The AD config collection runs with and answers.
     */
    public synchronized void setAdConfig(int r0, int fssRate, int accRange, int accRate) {
        this.r0 = r0;
        this.fssRate = fssRate;
        this.accRange = accRange;
        this.accRate = accRate;
    }

    public synchronized boolean isCollecting() {
        return collecting;
    }
}
