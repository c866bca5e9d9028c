package hk.teltetec.android.sdk.device.ble;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the sensor shirt (DeviceType.SMan; the device cannot be had), on BLEDeviceStandIn.
 * Besides the base device it offers what BLEShirtDevice uses:
 * <ul>
 * <li>0x8001/0x8006 range (read): the FSS range as an unsigned little-endian short
 * (BLEShirtProtocol's layout).</li>
 * <li>0x8001/0x8002 real sensor (notify every 200 ms): 5 pairs fss1, fss2 of unsigned little-endian
 * shorts (25 pairs/s), BLEShirtProtocol's layout.</li>
 * <li>0x180D/0x8018 ECG (notify every 40 ms): 10 unsigned little-endian samples (250 samples/s),
 * BLEShirtProtocol's layout; the single byte 0x04 while the electrodes have no contact.</li>
 * <li>0x180D/0x2A37 heart rate (notify each second): a key 5 frame of ShadowProtocolLib (not the
 * device's real one): enable = contact, heart = the rate of the ECG waveform (0 without contact).</li>
 * </ul>
 * Waveforms at t = sample time: fss1 = 32768 + 8000 sin(2 pi t / 4 s), fss2 = 65536 - fss1;
 * ECG = 2048 + 1000 exp(-(d / 20 ms)^2), d the time to the nearest beat at {@link #getHeart()} per
 * minute.
 */
public class ShirtStandIn extends BLEDeviceStandIn {
    public static final int SENSOR_CHARACTERISTIC = 0x8002;
    public static final int RANGE_CHARACTERISTIC = 0x8006;
    public static final int HEART_SERVICE = 0x180D;
    public static final int ECG_CHARACTERISTIC = 0x8018;
    public static final int RATE_CHARACTERISTIC = 0x2A37;

    private final Timer timer = new Timer(true);
    private int range = 200;
    private int heart = 72;
    private boolean contact = true;
    private long ticks;
    private long fssSamples;
    private double beats;

    public ShirtStandIn(String address, String name) {
        super(address, name, DeviceType.SMan, 0xC2, 1, DeviceMode.Application);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 40, 40);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(PIPE_SERVICE, RANGE_CHARACTERISTIC, READ).setValue(littleEndian(range));
        characteristic(PIPE_SERVICE, SENSOR_CHARACTERISTIC, NOTIFY);
        characteristic(HEART_SERVICE, ECG_CHARACTERISTIC, NOTIFY);
        characteristic(HEART_SERVICE, RATE_CHARACTERISTIC, NOTIFY);
    }

    private static byte[] littleEndian(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buffer.putShort((short) v);
        }
        return buffer.array();
    }

    /**
     * Every 40 ms: an ECG packet; every 5th a real sensor packet, every 25th a rate frame.
     */
    private synchronized void tick() {
        ticks++;
        byte[] ecg = ecgPacket();
        byte[] fss = ticks % 5 == 0 ? fssPacket() : null;
        byte[] rate = ticks % 25 == 0 ? ShadowProtocolLib.frame(CommandKey.HeartRateEvent, contact, contact ? heart : 0) : null;
        if (!connected) {
            return;
        }
        notify(HEART_SERVICE, ECG_CHARACTERISTIC, ecg);
        if (fss != null) {
            notify(PIPE_SERVICE, SENSOR_CHARACTERISTIC, fss);
        }
        if (rate != null) {
            notify(HEART_SERVICE, RATE_CHARACTERISTIC, rate);
        }
    }

    private byte[] ecgPacket() {
        int[] samples = new int[10];
        double hz = heart / 60.0;
        for (int i = 0; i < samples.length; i++) {
            beats += hz * 0.004;
            double f = beats - Math.floor(beats);
            double d = Math.min(f, 1 - f) / hz;
            samples[i] = (int) Math.round(2048 + 1000 * Math.exp(-(d / 0.02) * (d / 0.02)));
        }
        return contact ? littleEndian(samples) : new byte[]{0x04};
    }

    private byte[] fssPacket() {
        int[] pairs = new int[10];
        for (int i = 0; i < 5; i++) {
            int v = (int) Math.round(32768 + 8000 * Math.sin(2 * Math.PI * fssSamples++ * 0.04 / 4));
            pairs[2 * i] = v;
            pairs[2 * i + 1] = 65536 - v;
        }
        return littleEndian(pairs);
    }

    public synchronized int getRange() {
        return range;
    }

    public synchronized int getHeart() {
        return heart;
    }

    public synchronized void setHeart(int heart) {
        this.heart = heart;
    }

    /**
     * Electrode contact: without it the ECG channel sends 0x04 and the rate is off.
     */
    public synchronized void setContact(boolean contact) {
        this.contact = contact;
    }
}
