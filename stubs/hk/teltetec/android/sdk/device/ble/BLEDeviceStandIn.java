package hk.teltetec.android.sdk.device.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a BLE wearable of the maker (the devices themselves cannot be had): a plain
 * peripheral on Robolectric's Bluetooth shadows. Device families extend it.
 * <ul>
 * <li>{@link #advertise()}: one advertising event to every active scan of Robolectric's
 * ShadowBluetoothLeScanner: flags, the manufacturer data in BLEDeviceScanResult's layout (type,
 * version, mode, company byte, the last 4 address bytes as serial, major) and the name.</li>
 * <li>GATT: 0x180a info (0x2A24 id, 0x2A25 code, 0x2A26 firmware, 0x2A27 hardware), 0x180f battery
 * (0x2A19), 0x8001 pipe (0x808f write/notify, 0x8007 broadcast name). {@link #addServices()} is
 * the hook a family overrides to add its own with {@link #characteristic(int, int, int)}. Each
 * notify characteristic has the 0x2902 descriptor.</li>
 * <li>Each gatt the app opens to {@link #getDevice()} is served (a ShadowBluetoothDevice connection
 * interceptor): its services are made discoverable, the link comes up, and the gatt callback is
 * wrapped so that the stand-in sees each write. ShadowBluetoothGatt itself completes reads (from
 * the characteristic value), writes and descriptor writes at once through the callback; the
 * stand-in only delivers connection changes on its own thread, in order, as a radio would.</li>
 * <li>Writes are joined into frames by their len byte (ShadowProtocolLib's layout); a one-byte
 * write with nothing pending is a raw one-byte command. Each goes to
 * {@link #onCommand(BluetoothGattCharacteristic, byte[])}, the hook a family overrides, which
 * answers with {@link #reply(int, Object...)} or {@link #notify(int, int, byte[])}. Raw commands of
 * other layouts: override {@link #onWrite(BluetoothGattCharacteristic, byte[])}.</li>
 * <li>Base commands on the pipe: 1 EnableWritePermission (answers a challenge from its serial), 2
 * SendPermission (grants writing when the challenge comes back), 3 WriteDeviceId and 4
 * WriteDeviceCode (kept when granted), 0xCF / 0xCE QC on / off (a QC line goes out on start),
 * 0x04 into the bootloader (mode changes, the link drops). A broadcast name written to 0x8007
 * becomes its name and is advertised. Any other command is not answered.</li>
 * </ul>
 * Notifications go out only on characteristics whose 0x2902 was enabled, on the stand-in's thread.
 */
public class BLEDeviceStandIn {
    public static final int INFO_SERVICE = 0x180a;
    public static final int ID_CHARACTERISTIC = 0x2A24;
    public static final int CODE_CHARACTERISTIC = 0x2A25;
    public static final int FIRMWARE_CHARACTERISTIC = 0x2A26;
    public static final int HARDWARE_CHARACTERISTIC = 0x2A27;
    public static final int BATTERY_SERVICE = 0x180f;
    public static final int BATTERY_CHARACTERISTIC = 0x2A19;
    public static final int PIPE_SERVICE = 0x8001;
    public static final int PIPE_CHARACTERISTIC = 0x808f;
    public static final int BROADCAST_NAME_CHARACTERISTIC = 0x8007;
    public static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    public static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    public static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    protected static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid(0x2902);

    protected final String address;
    protected final DeviceType type;
    protected final int company;
    protected final int major;
    protected final BluetoothDevice device;
    protected String name;
    protected DeviceMode mode;
    protected int version = 1;
    protected int rssi = -60;
    protected String deviceId;
    protected String deviceCode = "";
    protected String firmware;
    protected String hardware;
    protected int battery = 100;
    protected boolean writable;
    protected boolean qc;
    protected int qcLines;
    protected BluetoothGatt gatt;
    protected BluetoothGattCallback appCallback;
    protected volatile boolean connected;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private final Map<BluetoothGattCharacteristic, ByteArrayOutputStream> pending = new HashMap<>();
    private final ThreadPoolExecutor radio = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread thread = new Thread(r, "stand-in " + getAddress());
        thread.setDaemon(true);
        return thread;
    });

    public BLEDeviceStandIn(String address, String name, DeviceType type, int company, int major, DeviceMode mode) {
        this.address = address;
        this.name = name;
        this.type = type;
        this.company = company;
        this.major = major;
        this.mode = mode;
        this.deviceId = "ID" + address.replace(":", "").substring(4);
        this.firmware = major + ".0." + version;
        this.hardware = "H" + version;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::serve);
    }

    /**
     * Full 128-bit UUID of a 16-bit one on the Bluetooth base UUID.
     */
    public static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    // ---- advertising ----

    /**
     * The raw advertisement: flags, manufacturer data (BLEDeviceScanResult's layout), name.
     */
    public byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        out.write(new byte[]{0x0C, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) type.getValue(), (byte) version,
                (byte) mode.getValue(), (byte) company}, 0, 8);
        out.write(serial(), 0, 4);
        out.write(major);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /**
     * The last 4 bytes of the address.
     */
    protected byte[] serial() {
        String[] parts = address.split(":");
        byte[] serial = new byte[4];
        for (int i = 0; i < 4; i++) {
            serial[i] = (byte) Integer.parseInt(parts[parts.length - 4 + i], 16);
        }
        return serial;
    }

    /**
     * One advertising event: delivered to every scan now active whose filters match.
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), rssi, System.nanoTime());
        for (ShadowBluetoothLeScanner.ScanParams params : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
            if (params.scanCallback() != null && matches(params.scanFilters(), result)) {
                params.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    // ---- GATT table ----

    /**
     * The services of the device; a family overrides this, calls super and adds its own.
     */
    protected void addServices() {
        characteristic(INFO_SERVICE, ID_CHARACTERISTIC, READ).setValue(deviceId);
        characteristic(INFO_SERVICE, CODE_CHARACTERISTIC, READ).setValue(deviceCode);
        characteristic(INFO_SERVICE, FIRMWARE_CHARACTERISTIC, READ).setValue(firmware);
        characteristic(INFO_SERVICE, HARDWARE_CHARACTERISTIC, READ).setValue(hardware);
        characteristic(BATTERY_SERVICE, BATTERY_CHARACTERISTIC, READ | NOTIFY).setValue(new byte[]{(byte) battery});
        characteristic(PIPE_SERVICE, PIPE_CHARACTERISTIC, WRITE | NOTIFY);
        characteristic(PIPE_SERVICE, BROADCAST_NAME_CHARACTERISTIC, WRITE);
    }

    protected synchronized List<BluetoothGattService> getServices() {
        if (services.isEmpty()) {
            addServices();
        }
        return services;
    }

    protected synchronized BluetoothGattService service(int uuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid(uuid))) {
                return service;
            }
        }
        BluetoothGattService service = new BluetoothGattService(uuid(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    /**
     * Adds a characteristic (with the 0x2902 descriptor when it notifies) to the service, which is
     * created when missing.
     */
    protected BluetoothGattCharacteristic characteristic(int service, int uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service(service).addCharacteristic(characteristic);
        return characteristic;
    }

    public BluetoothGattCharacteristic find(int service, int characteristic) {
        for (BluetoothGattService s : getServices()) {
            if (s.getUuid().equals(uuid(service))) {
                return s.getCharacteristic(uuid(characteristic));
            }
        }
        return null;
    }

    // ---- link ----

    private void serve(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService service : getServices()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        radio.execute(() -> {
            gatt = newGatt;
            appCallback = app;
            notifying.clear();
            pending.clear();
            shadowOf(newGatt).notifyConnection(address);
        });
    }

    /**
     * Drops the link from the device side (out of range, reboot).
     */
    public void dropLink() {
        radio.execute(() -> {
            if (gatt != null && connected) {
                shadowOf(gatt).notifyDisconnection(address);
            }
        });
    }

    /**
     * Sends the value as a notification of the characteristic, if the app enabled it.
     */
    public void notify(final int service, final int characteristic, final byte[] value) {
        radio.execute(() -> {
            BluetoothGattCharacteristic c = find(service, characteristic);
            if (c != null && gatt != null && connected && !shadowOf(gatt).isClosed() && notifying.contains(c)) {
                c.setValue(value);
                appCallback.onCharacteristicChanged(gatt, c, value);
            }
        });
    }

    /**
     * Answers on the pipe with a frame of ShadowProtocolLib's layout.
     */
    public void reply(int key, Object... values) {
        notify(PIPE_SERVICE, PIPE_CHARACTERISTIC, ShadowProtocolLib.frame(key, values));
    }

    /**
     * Blocks until everything the stand-in has been given so far has run on its thread.
     */
    public void idle() {
        try {
            while (!radio.submit(() -> radio.getQueue().isEmpty()).get()) {
                Thread.yield();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- commands ----

    /**
     * Each write the app makes, on the stand-in's thread. Joins frames by their len byte.
     */
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) == BROADCAST_NAME_CHARACTERISTIC) {
            setName(new String(value, StandardCharsets.UTF_8).replace('\0', ' ').trim());
            advertise();
            return;
        }
        ByteArrayOutputStream buffer = pending.get(characteristic);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            pending.put(characteristic, buffer);
        }
        if (buffer.size() == 0 && value.length == 1) {
            onCommand(characteristic, value);
            return;
        }
        buffer.write(value, 0, value.length);
        byte[] data = buffer.toByteArray();
        int start = 0;
        while (data.length - start >= 2 && data.length - start >= 2 + (data[start + 1] & 0xFF)) {
            int end = start + 2 + (data[start + 1] & 0xFF);
            onCommand(characteristic, Arrays.copyOfRange(data, start, end));
            start = end;
        }
        buffer.reset();
        buffer.write(data, start, data.length - start);
    }

    /**
     * One whole command: a frame [key, len, payload] or a raw one-byte command. A family overrides
     * this for its own keys and characteristics and passes the rest to super.
     */
    protected void onCommand(BluetoothGattCharacteristic characteristic, byte[] command) {
        if (BLEDevice.getShortUUID(characteristic.getUuid()) != PIPE_CHARACTERISTIC) {
            return;
        }
        if (command.length == 1) {
            switch (command[0] & 0xFF) {
                case 0xCF:
                    qc = true;
                    sendQcLine();
                    break;
                case 0xCE:
                    qc = false;
                    break;
                case 0x04:
                    mode = DeviceMode.BootLoader;
                    dropLink();
                    break;
                default:
                    break;
            }
            return;
        }
        Frame frame = new Frame(command);
        switch (frame.key) {
            case CommandKey.EnableWritePermission:
                reply(CommandKey.EnableWritePermission, true, challenge());
                break;
            case CommandKey.SendPermission:
                writable = frame.readInt() == challenge();
                reply(CommandKey.SendPermission, writable, (short) (writable ? 0 : 1));
                break;
            case CommandKey.WriteDeviceId:
                if (writable) {
                    setDeviceId(frame.readString());
                }
                reply(CommandKey.WriteDeviceId, writable, (short) (writable ? 0 : 1));
                break;
            case CommandKey.WriteDeviceCode:
                if (writable) {
                    setDeviceCode(frame.readString());
                }
                reply(CommandKey.WriteDeviceCode, writable, (short) (writable ? 0 : 1));
                break;
            default:
                break;
        }
    }

    /**
     * The code EnableWritePermission answers and SendPermission must bring back: the low 15 bits of
     * the serial.
     */
    public short challenge() {
        byte[] serial = serial();
        return (short) (((serial[2] & 0x7F) << 8) | (serial[3] & 0xFF));
    }

    /**
     * Sends one QC line on the pipe while QC runs: its id, battery and line number.
     */
    public void sendQcLine() {
        radio.execute(() -> {
            if (qc) {
                qcLines++;
                notify(PIPE_SERVICE, PIPE_CHARACTERISTIC,
                        String.format("QC %s bat=%d n=%d\n", deviceId, battery, qcLines).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    // ---- state ----

    public void setBattery(int battery) {
        this.battery = battery;
        byte[] value = {(byte) battery};
        find(BATTERY_SERVICE, BATTERY_CHARACTERISTIC).setValue(value);
        notify(BATTERY_SERVICE, BATTERY_CHARACTERISTIC, value);
    }

    public void setName(String name) {
        this.name = name;
        shadowOf(device).setName(name);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        find(INFO_SERVICE, ID_CHARACTERISTIC).setValue(deviceId);
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
        find(INFO_SERVICE, CODE_CHARACTERISTIC).setValue(deviceCode);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public DeviceMode getMode() {
        return mode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getHardware() {
        return hardware;
    }

    public int getBattery() {
        return battery;
    }

    public boolean isQc() {
        return qc;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Reads the payload of a frame value by value (ShadowProtocolLib's layout).
     */
    public static class Frame {
        public final int key;
        public final int len;
        private final byte[] data;
        private int pos = 2;

        public Frame(byte[] data) {
            this.data = data;
            this.key = data[0] & 0xFF;
            this.len = data[1] & 0xFF;
        }

        public int readByte() {
            return data[pos++];
        }

        public boolean readBoolean() {
            return data[pos++] != 0;
        }

        public short readShort() {
            return (short) readBigEndian(2);
        }

        public int readInt() {
            return (int) readBigEndian(4);
        }

        public long readLong() {
            return readBigEndian(8);
        }

        private long readBigEndian(int bytes) {
            long v = 0;
            for (int i = 0; i < bytes; i++) {
                v = (v << 8) | (data[pos++] & 0xFF);
            }
            return v;
        }

        public byte[] readBytes() {
            int n = data[pos++] & 0xFF;
            byte[] bytes = Arrays.copyOfRange(data, pos, pos + n);
            pos += n;
            return bytes;
        }

        public String readString() {
            return new String(readBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The app's gatt callback as the stack would call it: the stand-in sees each write and each
     * 0x2902 write first; connection changes come on the stand-in's thread.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            radio.execute(() -> {
                if (g == gatt) {
                    connected = newState == BluetoothProfile.STATE_CONNECTED;
                    notifying.clear();
                    pending.clear();
                }
                app.onConnectionStateChange(g, status, newState);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            radio.execute(() -> {
                if (value.length > 0) {
                    onWrite(c, value);
                }
            });
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            app.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor d, int status) {
            final boolean enable = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
            radio.execute(() -> {
                if (enable) {
                    notifying.add(d.getCharacteristic());
                } else {
                    notifying.remove(d.getCharacteristic());
                }
            });
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
