package hk.teltetec.android.sdk.device.ble;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the breath shirt (DeviceType.BreathShirt; the device cannot be had), on
 * BLEDeviceStandIn, with ShadowProtocolLib's frames (not the device's real ones). Besides the base
 * device it offers 0x1C00/0x1C03, the sensor channel BLEBreathShirtDevice subscribes to: every
 * 200 ms a key 60 frame of the last 5 samples (25 samples/s), each fssA, fssB, accX, accY, accZ.
 * The shirt takes no commands of its own; start and stop are the app's.
 * <p>Waveforms at t = sample count x 40 ms, breathing {@link #BREATH_RATE} times a minute (phase
 * p, 2 pi per breath): chest band fssA = 30000 + 5000 sin p, belly band fssB = 60000 - fssA
 * (unsigned, so above 32767 half the time); acc (1000 per g) x = 200 sin p, y = -200 sin p, z = 1000.
 */
public class BreathShirtStandIn extends BLEDeviceStandIn {
    public static final int SHIRT_SERVICE = 0x1C00;
    public static final int SENSOR_CHARACTERISTIC = 0x1C03;
    public static final int SAMPLES = 5;
    public static final int BREATH_RATE = 15;

    private final Timer timer = new Timer(true);
    private double phase;

    public BreathShirtStandIn(String address, String name) {
        super(address, name, DeviceType.BreathShirt, 0xC2, 1, DeviceMode.Application);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                byte[] frame = sensorFrame();
                if (connected) {
                    BreathShirtStandIn.this.notify(SHIRT_SERVICE, SENSOR_CHARACTERISTIC, frame);
                }
            }
        }, 200, 200);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(SHIRT_SERVICE, SENSOR_CHARACTERISTIC, NOTIFY);
    }

    /**
     * The next {@link #SAMPLES} samples as a key 60 frame.
     */
    public synchronized byte[] sensorFrame() {
        Object[] values = new Object[1 + 5 * SAMPLES];
        values[0] = (byte) SAMPLES;
        for (int i = 0; i < SAMPLES; i++) {
            phase += 2 * Math.PI * BREATH_RATE / 60.0 * 0.04;
            double s = Math.sin(phase);
            int fssA = (int) Math.round(30000 + 5000 * s);
            values[1 + 5 * i] = (short) fssA;
            values[2 + 5 * i] = (short) (60000 - fssA);
            values[3 + 5 * i] = (short) Math.round(200 * s);
            values[4 + 5 * i] = (short) Math.round(-200 * s);
            values[5 + 5 * i] = (short) 1000;
        }
        return ShadowProtocolLib.frame(CommandKey.BreathShirtSensorsEvent, values);
    }
}
