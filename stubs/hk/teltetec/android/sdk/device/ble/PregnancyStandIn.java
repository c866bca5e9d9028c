package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the pregnancy belt (BLEBeltPregnDevice; the device cannot be had), on
 * BLEDeviceStandIn. Frames are ShadowProtocolLib's layout, not the device's real ones.
 * <ul>
 * <li>Service 0x1C00: 0x1C03 FSS, 0x1C04 / 0x1C05 / 0x1C06 ACC X / Y / Z (notify), 0x1C0F commands
 * (write) and replies (notify).</li>
 * <li>47 PregnancyCollect (s enable, 1 = start): collection on or off; answers its settings
 * (i r0, s fssRate, s accRange, s accRate).</li>
 * <li>48 PregnancyRange (no payload; the heartbeat is the same frame): answers the settings and
 * s collectSendStatus (1 while collecting).</li>
 * <li>While collecting and connected: every 10 samples (10 x 1000 / fssRate ms) one notification
 * each on ACC X, Y, Z, then FSS, 10 little-endian 16-bit samples each. FSS (unsigned):
 * 32768 + 8000 sin(2 pi t / 4 s), t = sample count / fssRate; ACC (signed): X and Y 0, Z 1 g
 * (32768 / accRange).</li>
 * </ul>
 */
public class PregnancyStandIn extends BLEDeviceStandIn {
    public static final int SERVICE = 0x1C00;
    public static final int FSS = 0x1C03;
    public static final int ACC_X = 0x1C04;
    public static final int ACC_Y = 0x1C05;
    public static final int ACC_Z = 0x1C06;
    public static final int COMMAND = 0x1C0F;
    public static final int SAMPLES = 10;

    private int r0 = 10000;
    private short fssRate = 25;
    private short accRange = 4;
    private short accRate = 25;
    private volatile boolean collecting;
    private long samples;
    private final Timer sensor = new Timer(true);

    public PregnancyStandIn(String address, String name) {
        super(address, name, DeviceType.BeltPregn, 0xC2, 1, DeviceMode.Application);
        sensor.schedule(new TimerTask() {
            @Override
            public void run() {
                if (collecting && connected) {
                    sendSamples();
                }
            }
        }, 0, SAMPLES * 1000 / fssRate);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(SERVICE, FSS, NOTIFY);
        characteristic(SERVICE, ACC_X, NOTIFY);
        characteristic(SERVICE, ACC_Y, NOTIFY);
        characteristic(SERVICE, ACC_Z, NOTIFY);
        characteristic(SERVICE, COMMAND, WRITE | NOTIFY);
    }

    @Override
    protected void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != COMMAND || command.length < 2) {
            super.onCommand(characteristic, command);
            return;
        }
        Frame frame = new Frame(command);
        switch (frame.key) {
            case CommandKey.PregnancyCollect:
                collecting = frame.readShort() == 1;
                notify(SERVICE, COMMAND, ShadowProtocolLib.frame(CommandKey.PregnancyCollect, r0, fssRate, accRange, accRate));
                break;
            case CommandKey.PregnancyRange:
                notify(SERVICE, COMMAND, ShadowProtocolLib.frame(CommandKey.PregnancyRange, r0, fssRate, accRange, accRate,
                        (short) (collecting ? 1 : 0)));
                break;
            default:
                break;
        }
    }

    /**
     * The next 10 samples: ACC X, Y, Z, then FSS, which the app parses with the ACC before it.
     */
    public void sendSamples() {
        byte[] fss = new byte[SAMPLES * 2];
        byte[] zero = new byte[SAMPLES * 2];
        byte[] z = new byte[SAMPLES * 2];
        for (int i = 0; i < SAMPLES; i++) {
            double t = samples++ / (double) fssRate;
            put(fss, i, (int) Math.round(32768 + 8000 * Math.sin(2 * Math.PI * t / 4)));
            put(z, i, 32768 / accRange);
        }
        notify(SERVICE, ACC_X, zero);
        notify(SERVICE, ACC_Y, zero.clone());
        notify(SERVICE, ACC_Z, z);
        notify(SERVICE, FSS, fss);
    }

    private static void put(byte[] data, int i, int v) {
        data[2 * i] = (byte) v;
        data[2 * i + 1] = (byte) (v >> 8);
    }

    public boolean isCollecting() {
        return collecting;
    }

    public int getR0() {
        return r0;
    }

    public short getFssRate() {
        return fssRate;
    }

    public short getAccRange() {
        return accRange;
    }

    public short getAccRate() {
        return accRate;
    }
}
