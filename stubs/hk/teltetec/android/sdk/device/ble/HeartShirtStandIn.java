package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Stand-in for the heart shirt (DeviceType.HeartShirt) and the heart shirt plus
 * (DeviceType.HeartShirtPlus); the devices cannot be had. On BLEDeviceStandIn, with
 * ShadowProtocolLib's frames (not the devices' real ones). Service 0x1C00:
 * <ul>
 * <li>Heart shirt: 0x1C01 command replies, 0x1C02 rate (key 56, hr, each second), 0x1C03 ECG (key 57,
 * 10 samples every 40 ms), 0x1C0F commands (write) and the sync time reply (notify).</li>
 * <li>Plus: 0x1C01 ECG (key 64, as 57), 0x1C02 rate and alert (key 65 each second: its clock as
 * year, month, day, hour, minute, second in the zone it was synced with, hr, alert, tips), 0x1C0F
 * commands and every reply. Alert bits: 2 battery at most 10, 3 hr above the upper bound, 4 hr below
 * the lower bound (when bounds are set); tips bits: 0 battery at most 20, 3 clock not synced.</li>
 * </ul>
 * Commands on 0x1C0F (the fields of a time: zone in hours, then year, month, day, hour, minute,
 * second in that zone):
 * <ul>
 * <li>58 sync time (a time): the clock is set to it; answered with key 58 (plus: 66 on 0x1C0F) and
 * the days its history holds records of (storage logs, as many of the last as fit one frame).</li>
 * <li>59 history heart (zone, start fields, end fields; heart shirt): answered on 0x1C01 with key 59,
 * the records from start (inclusive) to end (exclusive) by hour: section = the hour's start in epoch
 * seconds, rate = the rates of its minutes; as many whole hours as fit one frame.</li>
 * <li>67 time tag (flag, a time; plus): kept as a tag of its record when the clock is synced;
 * success = synced.</li>
 * <li>68 location (option; plus): the option is kept (what it means is the device's); success.</li>
 * <li>69 rate alert (max, min; plus): the bounds are kept when 0 &lt; min &lt; max; success so.</li>
 * <li>66 heartbeat (plus) and anything else: not answered.</li>
 * </ul>
 * Clock: 2000-01-01 UTC from power-on until synced, then the time given; it ticks one second with
 * each rate frame (its own timer, not the host's clock). While synced it records the rate of each
 * minute it reaches; {@link #wear(long, int)} records past minutes. Waveforms: rate at clock time t
 * = 72 + 12 sin(2 pi t / 10 min), rounded; ECG at 250 samples/s: 2048 + 1000 exp(-(d / 20 ms)^2), d
 * the time to the nearest beat at the rate.
 *
 * <p>Replies go out once the app has turned on notifications of their characteristic (the 0x2902
 * value it wrote); held ones on the ECG timer's next run, and {@link #idle()} waits for them. On a
 * phone, BLEDevice's request queue sends the 0x2902 writes (priority 0) before a command queued in
 * the same callback, so the device sees them first; Robolectric completes each request at once, so
 * here a command queued before them (the plus's sync time on connect) comes first, and its reply
 * would be lost.
 */
public class HeartShirtStandIn extends BLEDeviceStandIn {
    public static final int SHIRT_SERVICE = 0x1C00;
    public static final int CMD_CHARACTERISTIC = 0x1C01;
    public static final int RATE_CHARACTERISTIC = 0x1C02;
    public static final int ECG_CHARACTERISTIC = 0x1C03;
    public static final int WRITE_CHARACTERISTIC = 0x1C0F;
    public static final int ECG_SAMPLES = 10;
    public static final long MINUTE = 60000L;

    private final boolean plus;
    private final Timer timer = new Timer(true);
    private final TreeMap<Long, Short> history = new TreeMap<>();
    private final Map<Long, Integer> timeTags = new TreeMap<>();
    private final List<Object[]> replies = new ArrayList<>();
    private long clock = 946684800000L;
    private int zone;
    private boolean synced;
    private int location;
    private int maxRate;
    private int minRate;
    private double beats;

    public HeartShirtStandIn(String address, String name, DeviceType type, int major) {
        super(address, name, type, 0xC2, major, DeviceMode.Application);
        plus = type == DeviceType.HeartShirtPlus;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                byte[] ecg = ecgFrame();
                release();
                if (connected) {
                    HeartShirtStandIn.this.notify(SHIRT_SERVICE, plus ? CMD_CHARACTERISTIC : ECG_CHARACTERISTIC, ecg);
                }
            }
        }, 40, 40);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                byte[] rate = tick();
                if (connected) {
                    HeartShirtStandIn.this.notify(SHIRT_SERVICE, RATE_CHARACTERISTIC, rate);
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(SHIRT_SERVICE, CMD_CHARACTERISTIC, NOTIFY);
        characteristic(SHIRT_SERVICE, RATE_CHARACTERISTIC, NOTIFY);
        if (!plus) {
            characteristic(SHIRT_SERVICE, ECG_CHARACTERISTIC, NOTIFY);
        }
        characteristic(SHIRT_SERVICE, WRITE_CHARACTERISTIC, WRITE | NOTIFY);
    }

    /**
     * The rate of the waveform at clock time t.
     */
    public static int rate(long t) {
        return (int) Math.round(72 + 12 * Math.sin(2 * Math.PI * t / (10 * MINUTE)));
    }

    /**
     * Records the rate of each of the minutes from from (epoch ms, taken to its minute) on.
     */
    public synchronized void wear(long from, int minutes) {
        long start = from - from % MINUTE;
        for (int i = 0; i < minutes; i++) {
            history.put(start + i * MINUTE, (short) rate(start + i * MINUTE));
        }
    }

    private synchronized byte[] ecgFrame() {
        Object[] samples = new Object[ECG_SAMPLES];
        for (int i = 0; i < ECG_SAMPLES; i++) {
            double hz = rate(clock) / 60.0;
            beats += hz * 0.004;
            double f = beats - Math.floor(beats);
            double d = Math.min(f, 1 - f) / hz;
            samples[i] = (short) Math.round(2048 + 1000 * Math.exp(-(d / 0.02) * (d / 0.02)));
        }
        return ShadowProtocolLib.frame(plus ? CommandKey.HeartShirtPlusEcgEvent : CommandKey.HeartShirtSensorsEvent, samples);
    }

    private synchronized byte[] tick() {
        clock += 1000;
        long minute = clock - clock % MINUTE;
        if (synced && !history.containsKey(minute)) {
            history.put(minute, (short) rate(minute));
        }
        int hr = rate(clock);
        if (!plus) {
            return ShadowProtocolLib.frame(CommandKey.HeartShirtRate, hr);
        }
        int alert = (battery <= 10 ? 0x04 : 0) | (maxRate > 0 && hr > maxRate ? 0x08 : 0) | (minRate > 0 && hr < minRate ? 0x10 : 0);
        int tips = (battery <= 20 ? 0x01 : 0) | (synced ? 0 : 0x08);
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(clock), ZoneOffset.ofHours(zone));
        return ShadowProtocolLib.frame(CommandKey.HeartShirtPlusHrAndAlert, (short) t.getYear(), (short) t.getMonthValue(),
                (short) t.getDayOfMonth(), (short) t.getHour(), (short) t.getMinute(), (short) t.getSecond(), hr, alert, tips);
    }

    @Override
    protected synchronized void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != WRITE_CHARACTERISTIC || command.length < 2) {
            super.onCommand(characteristic, command);
            return;
        }
        Frame frame = new Frame(command);
        switch (frame.key) {
            case CommandKey.HeartShirtSyncTime:
                int syncZone = frame.readShort();
                clock = time(frame, syncZone);
                zone = syncZone;
                synced = true;
                send(WRITE_CHARACTERISTIC, plus ? CommandKey.HeartShirtPlusSyncTime : CommandKey.HeartShirtSyncTime, storageLogs());
                break;
            case CommandKey.HeartShirtSectionRate:
                if (!plus) {
                    int queryZone = frame.readShort();
                    send(CMD_CHARACTERISTIC, CommandKey.HeartShirtSectionRate, sections(time(frame, queryZone), time(frame, queryZone)));
                }
                break;
            case CommandKey.HeartShirtPlusTimeTag:
                if (plus) {
                    int flag = frame.readShort();
                    long tag = time(frame, frame.readShort());
                    if (synced) {
                        timeTags.put(tag, flag);
                    }
                    send(WRITE_CHARACTERISTIC, CommandKey.HeartShirtPlusTimeTag, synced);
                }
                break;
            case CommandKey.HeartShirtPlusLocation:
                if (plus) {
                    location = frame.readShort();
                    send(WRITE_CHARACTERISTIC, CommandKey.HeartShirtPlusLocation, true);
                }
                break;
            case CommandKey.HeartShirtPlusSetupRateAlert:
                if (plus) {
                    int max = frame.readShort();
                    int min = frame.readShort();
                    boolean ok = 0 < min && min < max;
                    if (ok) {
                        maxRate = max;
                        minRate = min;
                    }
                    send(WRITE_CHARACTERISTIC, CommandKey.HeartShirtPlusSetupRateAlert, ok);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Epoch ms of the six time fields that follow in the frame, in the zone (hours).
     */
    private static long time(Frame frame, int zone) {
        return LocalDateTime.of(frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(),
                frame.readShort(), frame.readShort()).toInstant(ZoneOffset.ofHours(zone)).toEpochMilli();
    }

    private void send(int characteristic, int key, Object... values) {
        synchronized (replies) {
            replies.add(new Object[]{characteristic, ShadowProtocolLib.frame(key, values)});
        }
        release();
    }

    /**
     * Sends the replies held, in order, while the app has notifications of their characteristic on.
     */
    private void release() {
        synchronized (replies) {
            while (!replies.isEmpty()) {
                int characteristic = (Integer) replies.get(0)[0];
                BluetoothGattDescriptor config = find(SHIRT_SERVICE, characteristic).getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue())) {
                    return;
                }
                notify(SHIRT_SERVICE, characteristic, (byte[]) replies.remove(0)[1]);
            }
        }
    }

    private Object[] storageLogs() {
        Set<LocalDate> days = new LinkedHashSet<>();
        for (long t : history.keySet()) {
            days.add(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneOffset.ofHours(zone)).toLocalDate());
        }
        List<LocalDate> last = new ArrayList<>(days).subList(Math.max(0, days.size() - 42), days.size());
        List<Object> values = new ArrayList<>();
        values.add((short) last.size());
        for (LocalDate day : last) {
            values.add((short) day.getYear());
            values.add((short) day.getMonthValue());
            values.add((short) day.getDayOfMonth());
        }
        return values.toArray();
    }

    private Object[] sections(long start, long end) {
        List<Object> values = new ArrayList<>();
        values.add((byte) 0);
        int size = 1;
        int n = 0;
        long hour = start - Math.floorMod(start, 60 * MINUTE);
        for (; hour < end; hour += 60 * MINUTE) {
            Map<Long, Short> minutes = history.subMap(Math.max(hour, start), Math.min(hour + 60 * MINUTE, end));
            if (minutes.isEmpty()) {
                continue;
            }
            if (size + 5 + 2 * minutes.size() > 255) {
                break;
            }
            size += 5 + 2 * minutes.size();
            n++;
            values.add((int) (hour / 1000));
            values.add((byte) minutes.size());
            values.addAll(minutes.values());
        }
        values.set(0, (byte) n);
        return values.toArray();
    }

    @Override
    public void idle() {
        for (int i = 0; i < 100 && !replies.isEmpty(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        super.idle();
    }

    public synchronized long getClock() {
        return clock;
    }

    public synchronized boolean isSynced() {
        return synced;
    }

    public synchronized Map<Long, Integer> getTimeTags() {
        return new TreeMap<>(timeTags);
    }

    public synchronized int getLocation() {
        return location;
    }

    public synchronized int getMaxRate() {
        return maxRate;
    }

    public synchronized int getMinRate() {
        return minRate;
    }
}
