package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for a Pi family device (the asthma garment; the device cannot be had), on
 * BLEDeviceStandIn. Its own plain text protocol, not the device's real one:
 * <ul>
 * <li>Requests are lines on the pipe 0x8001/0x808f, "number key k=v k=v...\n" (a write that starts
 * with a digit or '-', joined until '\n'); other pipe writes are the base commands.</li>
 * <li>Each request is answered, in notifications of at most 20 bytes, with lines of its number:
 * "[n]heads\t..." and "[n]vals\t..." or "[n]val\t..." as the key gives, then "[n]result\tcode"
 * (0 done; 1 unknown key, 2 bad params, 3 wrong state, 5 folder exists).</li>
 * <li>start f= t= [d= m=]: begins a record (f a new folder); stop: ends it, val = its folder.
 * gsrd / gdrd: heads f, t, steps / duration and the values of the last record (or of f=): steps are
 * counted at one per 500 ms of the record, duration in ms (System.currentTimeMillis, which is
 * Robolectric's clock here). Any other key s&lt;x&gt; keeps its
 * k=v params as x; g&lt;x&gt; answers them (none kept: empty) as heads/vals; other keys: 1.</li>
 * <li>SPS: 0x8001/0x8002 notifies every 40 ms while connected and enabled, one big-endian unsigned
 * short per channel (4 channels): 2048 + 1000 sin(2 pi t / 4 s + channel), t = sample count x 40 ms.</li>
 * </ul>
 */
public class PiStandIn extends BLEDeviceStandIn {
    public static final int SPS_CHARACTERISTIC = 0x8002;
    public static final int SPS_CHANNELS = 4;

    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final Map<String, Map<String, String>> values = new LinkedHashMap<>();
    private final List<String[]> records = new ArrayList<>();
    private long recordStart;
    private boolean started;
    private long samples;
    private final Timer sps = new Timer(true);

    public PiStandIn(String address, String name) {
        super(address, name, DeviceType.PiAsthma, 0xC2, 1, DeviceMode.Application);
        sps.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connected) {
                    PiStandIn.this.notify(PIPE_SERVICE, SPS_CHARACTERISTIC, spsSample());
                }
            }
        }, 40, 40);
    }

    @Override
    protected void addServices() {
        super.addServices();
        characteristic(PIPE_SERVICE, SPS_CHARACTERISTIC, NOTIFY);
    }

    /**
     * The next sample of every channel, at 40 ms per sample.
     */
    public byte[] spsSample() {
        double t = samples++ * 40 / 4000.0;
        byte[] sample = new byte[SPS_CHANNELS * 2];
        for (int i = 0; i < SPS_CHANNELS; i++) {
            int v = (int) Math.round(2048 + 1000 * Math.sin(2 * Math.PI * t + i));
            sample[2 * i] = (byte) (v >> 8);
            sample[2 * i + 1] = (byte) v;
        }
        return sample;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        boolean text = line.size() > 0 || (value[0] >= '0' && value[0] <= '9') || value[0] == '-';
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != PIPE_CHARACTERISTIC || !text) {
            super.onWrite(characteristic, value);
            return;
        }
        for (byte b : value) {
            if (b == '\n') {
                onLine(new String(line.toByteArray(), StandardCharsets.UTF_8));
                line.reset();
            } else {
                line.write(b);
            }
        }
    }

    private void onLine(String request) {
        String[] words = request.trim().split(" +");
        String n = words[0];
        String key = words.length > 1 ? words[1] : "";
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 2; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            if (kv.length < 2) {
                answer(n, 2);
                return;
            }
            params.put(kv[0], kv[1]);
        }
        switch (key) {
            case "start":
                if (!params.containsKey("f") || !params.containsKey("t")) {
                    answer(n, 2);
                } else if (started) {
                    answer(n, 3);
                } else if (record(params.get("f")) != null) {
                    answer(n, 5);
                } else {
                    started = true;
                    recordStart = System.currentTimeMillis();
                    records.add(new String[]{params.get("f"), params.get("t"), null});
                    answer(n, 0);
                }
                break;
            case "stop":
                if (!started) {
                    answer(n, 3);
                } else {
                    started = false;
                    String[] last = records.get(records.size() - 1);
                    last[2] = String.valueOf(System.currentTimeMillis() - recordStart);
                    send(n, "val", last[0]);
                    answer(n, 0);
                }
                break;
            case "gsrd":
            case "gdrd":
                String[] r = params.containsKey("f") ? record(params.get("f"))
                        : records.isEmpty() ? null : records.get(records.size() - 1);
                if (r == null) {
                    answer(n, params.containsKey("f") ? 2 : 3);
                    break;
                }
                long duration = r[2] != null ? Long.parseLong(r[2]) : System.currentTimeMillis() - recordStart;
                boolean steps = "gsrd".equals(key);
                send(n, "heads", "f", "t", steps ? "steps" : "duration");
                send(n, "vals", r[0], r[1], String.valueOf(steps ? duration / 500 : duration));
                answer(n, 0);
                break;
            default:
                if (key.length() > 1 && key.charAt(0) == 's') {
                    values.put(key.substring(1), params);
                    answer(n, 0);
                } else if (key.length() > 1 && key.charAt(0) == 'g') {
                    Map<String, String> kept = values.containsKey(key.substring(1)) ? values.get(key.substring(1))
                            : new LinkedHashMap<String, String>();
                    send(n, "heads", kept.keySet().toArray(new String[0]));
                    send(n, "vals", kept.values().toArray(new String[0]));
                    answer(n, 0);
                } else {
                    answer(n, 1);
                }
                break;
        }
    }

    private String[] record(String folder) {
        for (String[] r : records) {
            if (r[0].equals(folder)) {
                return r;
            }
        }
        return null;
    }

    private void answer(String n, int code) {
        send(n, "result", String.valueOf(code));
    }

    /**
     * One reply line, "[n]name\tv1\tv2...\n", in notifications of at most 20 bytes.
     */
    private void send(String n, String name, String... vals) {
        StringBuilder sb = new StringBuilder("[").append(n).append(']').append(name);
        for (String v : vals) {
            sb.append('\t').append(v);
        }
        byte[] bytes = sb.append('\n').toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += 20) {
            notify(PIPE_SERVICE, PIPE_CHARACTERISTIC, Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
        }
    }

    public boolean isStarted() {
        return started;
    }
}
