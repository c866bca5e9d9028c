package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Stand-in for the corset (BLECorsetDevice; the device cannot be had), on BLEDeviceStandIn. Frames
 * are ShadowProtocolLib's layout, not the device's real ones.
 * <ul>
 * <li>Service 0x1C00: 0x1C0F commands (write), 0x1C01 replies (notify), 0x1C02 real time (notify).</li>
 * <li>Its wearer walks one step per 500 ms of System.currentTimeMillis (Robolectric's clock here)
 * from its creation. Each step is stored under the minute of the device clock it fell in. The
 * device clock runs from 2020-01-01 00:00:00 at creation until it is synced.</li>
 * <li>50 CorsetSyncTime (s zone, s year, s month, s day, s hour, s minute, s second; the heartbeat
 * is the same frame): sets the clock; answers s length, length x (s year, s month, s day): the
 * days it holds steps of (at most 42).</li>
 * <li>52 CorsetStep (s zone, s year, s month, s day, s hour): answers n x (s year, s month, s day,
 * s[] 24 steps per hour) for each day it holds from that hour on (at most 4).</li>
 * <li>51 CorsetSectionStep (s zone, s year, s month, s day, s hour, s minute): answers
 * n x (i section, s[] 10 steps per minute) for the 10-minute sections of that day (section = its
 * number in the day, 0-143) holding steps from that minute on (at most 10).</li>
 * <li>53 CorsetClearAll: drops the steps it holds; answers z true, s 0.</li>
 * <li>54 CorsetNotifyStep on 0x1C02 every 500 ms while connected: i the steps of the device's day.</li>
 * </ul>
 * The zone is kept but not used: dates are the device's wall clock.
 */
public class CorsetStandIn extends BLEDeviceStandIn {
    public static final int SERVICE = 0x1C00;
    public static final int HISTORY = 0x1C01;
    public static final int REAL_TIME = 0x1C02;
    public static final int COMMAND = 0x1C0F;
    public static final int STEP_MS = 500;

    private final Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private final TreeMap<Long, Integer> minutes = new TreeMap<>();
    private long offset;
    private long counted;
    private short zone;
    private final Timer realTime = new Timer(true);

    public CorsetStandIn(String address, String name) {
        super(address, name, DeviceType.Corset, 0xC2, 1, DeviceMode.Application);
        counted = System.currentTimeMillis();
        offset = wall(2020, 1, 1, 0, 0, 0) - counted;
        realTime.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    CorsetStandIn.this.notify(SERVICE, REAL_TIME,
                            ShadowProtocolLib.frame(CommandKey.CorsetNotifyStep, getTodaySteps()));
                }
            }
        }, STEP_MS, STEP_MS);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(SERVICE, HISTORY, NOTIFY);
        characteristic(SERVICE, REAL_TIME, NOTIFY);
        characteristic(SERVICE, COMMAND, WRITE);
    }

    @Override
    protected synchronized void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != COMMAND || command.length < 2) {
            super.onCommand(characteristic, command);
            return;
        }
        count();
        Frame frame = new Frame(command);
        List<Object> values = new ArrayList<>();
        switch (frame.key) {
            case CommandKey.CorsetSyncTime: {
                zone = frame.readShort();
                offset = wall(frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(),
                        frame.readShort(), frame.readShort()) - System.currentTimeMillis();
                List<Long> days = days(0, 42);
                values.add((short) days.size());
                for (long day : days) {
                    addDate(values, day);
                }
                break;
            }
            case CommandKey.CorsetStep: {
                zone = frame.readShort();
                long from = wall(frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), 0, 0);
                List<Long> days = days(from, 4);
                values.add((byte) days.size());
                for (long day : days) {
                    addDate(values, day);
                    values.add((byte) 24);
                    for (int hour = 0; hour < 24; hour++) {
                        long start = Math.max(from, day + hour * 3600000L);
                        values.add((short) steps(start, day + (hour + 1) * 3600000L));
                    }
                }
                break;
            }
            case CommandKey.CorsetSectionStep: {
                zone = frame.readShort();
                long from = wall(frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), frame.readShort(), 0);
                long day = Math.floorDiv(from, 86400000L) * 86400000L;
                List<Object> groups = new ArrayList<>();
                int n = 0;
                for (int section = 0; section < 144 && n < 10; section++) {
                    long start = day + section * 600000L;
                    if (steps(Math.max(from, start), start + 600000L) == 0) {
                        continue;
                    }
                    n++;
                    groups.add(section);
                    groups.add((byte) 10);
                    for (int minute = 0; minute < 10; minute++) {
                        long m = start + minute * 60000L;
                        groups.add((short) steps(Math.max(from, m), m + 60000L));
                    }
                }
                values.add((byte) n);
                values.addAll(groups);
                break;
            }
            case CommandKey.CorsetClearAll:
                minutes.clear();
                values.add(true);
                values.add((short) 0);
                break;
            default:
                return;
        }
        notify(SERVICE, HISTORY, ShadowProtocolLib.frame(frame.key, values.toArray()));
    }

    /**
     * Millis of the wall-clock fields (month 1-12), read in UTC.
     */
    private long wall(int year, int month, int day, int hour, int minute, int second) {
        wall.clear();
        wall.set(year, month - 1, day, hour, minute, second);
        return wall.getTimeInMillis();
    }

    private void addDate(List<Object> values, long day) {
        wall.setTimeInMillis(day);
        values.add((short) wall.get(Calendar.YEAR));
        values.add((short) (wall.get(Calendar.MONTH) + 1));
        values.add((short) wall.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Stores the steps walked since the last count, under the device clock of each.
     */
    private synchronized void count() {
        long now = System.currentTimeMillis();
        while (counted + STEP_MS <= now) {
            counted += STEP_MS;
            long minute = Math.floorDiv(counted + offset, 60000L) * 60000L;
            Integer n = minutes.get(minute);
            minutes.put(minute, n == null ? 1 : n + 1);
        }
    }

    private long steps(long from, long to) {
        long sum = 0;
        from = Math.floorDiv(from, 60000L) * 60000L;
        if (from >= to) {
            return 0;
        }
        for (int n : minutes.subMap(from, to).values()) {
            sum += n;
        }
        return sum;
    }

    /**
     * Starts (device-clock midnights) of the days holding steps from the given moment on.
     */
    private List<Long> days(long from, int max) {
        List<Long> days = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : minutes.tailMap(Math.floorDiv(from, 60000L) * 60000L).entrySet()) {
            long day = Math.floorDiv(e.getKey(), 86400000L) * 86400000L;
            if (days.size() < max && !days.contains(day)) {
                days.add(day);
            }
        }
        return days;
    }

    /**
     * The device clock now, as wall-clock millis read in UTC.
     */
    public synchronized long getClock() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * Steps of the device clock's current day.
     */
    public synchronized int getTodaySteps() {
        count();
        long day = Math.floorDiv(getClock(), 86400000L) * 86400000L;
        return (int) steps(day, day + 86400000L);
    }

    public short getZone() {
        return zone;
    }
}
