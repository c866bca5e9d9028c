/*
 * Finds BLE devices from their advertisements and turns them into typed Device objects. Only one
 * scan runs at a time: scan stores the active ScanCallback and the caller's callback under the
 * object lock, a main-thread timer calls stop, and stop clears both before calling onStop.
 * instance and connect both run on scan, wrapping the caller's callback to match addresses as
 * results arrive; connect also creates each found device from its advertised type and reports once
 * every requested address is done. init must come first, since getAdapter reads the stored
 * Context.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.callback.BatchDeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceManagerScanCallback;
import hk.teltetec.android.sdk.device.enumeration.ConnectType;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;
import hk.teltetec.android.sdk.device.result.DeviceConnectResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * BLE设备管理：扫描、按地址查找和批量连接
 */
public class BLEDeviceManager implements DeviceManager<BLEDeviceScanResult> {
    private static final String TAG = BLEDeviceManager.class.getSimpleName();
    /**
     * 设备类型对应的设备类
     */
    private static final Map<DeviceType, Class<? extends Device>> DEVICE_CLASSES = new HashMap<>();

    static {
        // Ten types map to classes. A type missing here makes createDevice return null, which
        // connect reports as unsupported. Each class needs an accessible no-argument constructor
        // for newInstance.
        DEVICE_CLASSES.put(DeviceType.Belt, BLEBeltDevice.class);
        DEVICE_CLASSES.put(DeviceType.BeltPregn, BLEBeltPregnDevice.class);
        DEVICE_CLASSES.put(DeviceType.Trousers, BLETrousersDevice.class);
        DEVICE_CLASSES.put(DeviceType.Corset, BLECorsetDevice.class);
        DEVICE_CLASSES.put(DeviceType.SMan, BLEShirtDevice.class);
        DEVICE_CLASSES.put(DeviceType.HeartShirt, BLEHeartShirtDevice.class);
        DEVICE_CLASSES.put(DeviceType.HeartShirtPlus, BLEHeartShirtPlusDevice.class);
        DEVICE_CLASSES.put(DeviceType.BreathShirt, BLEBreathShirtDevice.class);
        DEVICE_CLASSES.put(DeviceType.UmapBase, BLEUmapBaseDevice.class);
        DEVICE_CLASSES.put(DeviceType.PiAsthma, BLEPiAsthmaDevice.class);
    }

    private Context context;
    /**
     * Bound to the main looper, so the timeout stop runs on the main thread whichever thread
     * started the scan.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanCallback scanCallback;
    private DeviceManagerScanCallback<BLEDeviceScanResult> deviceManagerScanCallback;
    /**
     * A single Runnable instance lets removeCallbacks cancel exactly the pending timeout.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the Bluetooth service is missing, so callers must check before use.
     */
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    public void scan(int timeout, DeviceManagerScanCallback<BLEDeviceScanResult> deviceManagerScanCallback) {
        // A null device type accepts advertisements of any manufacturer type.
        scan(timeout, null, deviceManagerScanCallback);
    }

    /**
     * Each address is passed to onScanning once per scan; advertisements without the manufacturer
     * data, or of another type when deviceType is given, are skipped. onStop follows the timeout
     * (seconds) or stop(); a scan started while another runs stops the other first.
     */
    @Override
    public synchronized void scan(int timeout, final DeviceType deviceType, final DeviceManagerScanCallback<BLEDeviceScanResult> cb) {
        // With Bluetooth off or absent, only onError is called and no onStop follows.
        if (!isEnable(ConnectType.BLE)) {
            cb.onError(new DeviceCallbackException(Device.ERROR_BLE_OFF));
            return;
        }
        // Stopping first ends any earlier scan with its own onStop before the new callbacks are
        // stored, so two scans never share state.
        stop();
        // A fresh set for each scan, so a new scan reports already known addresses again.
        final Set<String> addresses = new HashSet<>();
        deviceManagerScanCallback = cb;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                BLEDeviceScanResult scanResult = new BLEDeviceScanResult(context, result.getDevice(), result.getRssi(), bytes);
                BLEDeviceScanResult.ScanRecordManufacturer manufacturer = scanResult.getRecord().getManufacturer();
                // Filtering uses the parsed manufacturer record and runs before taking the lock.
                if (manufacturer == null || (deviceType != null && deviceType != manufacturer.getType())) {
                    return;
                }
                synchronized (BLEDeviceManager.this) {
                    // scanCallback != this drops results still arriving for a stopped or replaced
                    // scan, and add returns false for an address already reported.
                    if (scanCallback != this || !addresses.add(result.getDevice().getAddress())) {
                        return;
                    }
                }
                // Called outside the lock, so a slow caller does not block stop or a new scan from
                // other threads.
                cb.onScanning(scanResult);
            }

            @Override
            public void onScanFailed(int errorCode) {
                ALog.e(TAG, "scan failed, errorCode=" + errorCode);
                synchronized (BLEDeviceManager.this) {
                    // A failure reported by a scan that has since been replaced is ignored.
                    if (scanCallback != this) {
                        return;
                    }
                    // The timer is cancelled and state cleared without onStop, so the caller sees
                    // only onError with code 400 and the platform's error code.
                    handler.removeCallbacks(stopRunnable);
                    scanCallback = null;
                    deviceManagerScanCallback = null;
                }
                cb.onError(new DeviceCallbackException(400, "errorCode=" + errorCode));
            }
        };
        // The adapter is non-null here, since isEnable has just returned true.
        getAdapter().getBluetoothLeScanner().startScan(scanCallback);
        // The timeout is in seconds, multiplied as a long: 30 becomes 30000 ms without int
        // overflow on large values.
        handler.postDelayed(stopRunnable, timeout * 1000L);
    }

    @Override
    public void instance(DeviceConnection deviceConnection, DeviceManagerScanCallback<BLEDeviceScanResult> deviceManagerScanCallback) {
        // Uses a 30-second default timeout.
        instance(deviceConnection, 30, deviceManagerScanCallback);
    }

    /**
     * Scans until the address is seen, then stops and hands that result on. If the scan ends
     * without it, onError gets 701.
     */
    @Override
    public void instance(final DeviceConnection deviceConnection, int timeout, final DeviceManagerScanCallback<BLEDeviceScanResult> cb) {
        scan(timeout, new DeviceManagerScanCallback<BLEDeviceScanResult>() {
            // found decides, when the scan ends, between passing on onStop and reporting a
            // time-out error; the address check ignores case.
            private boolean found = false;

            @Override
            public void onScanning(BLEDeviceScanResult msg) {
                if (!found && msg.getBluetoothDevice().getAddress().equalsIgnoreCase(deviceConnection.getAddress())) {
                    // found is set before stop(), because stop runs this wrapper's onStop at once
                    // and that must take the found branch.
                    found = true;
                    stop();
                    cb.onScanning(msg);
                }
            }

            @Override
            public void onStop() {
                if (found) {
                    cb.onStop();
                } else {
                    cb.onError(new DeviceCallbackException(Device.ERROR_IS_TIME_OUT, "address=" + deviceConnection.getAddress()));
                }
            }

            @Override
            public void onError(DeviceCallbackException error) {
                cb.onError(error);
            }
        });
    }

    @Override
    public void stop() {
        // The caller's callback is taken inside the lock but called after it, so onStop runs
        // without the monitor held and sees the state already cleared.
        DeviceManagerScanCallback<BLEDeviceScanResult> cb;
        synchronized (this) {
            // With no scan running nothing happens and no onStop is sent, so the timer firing
            // after a manual stop, or a second stop, does nothing.
            if (scanCallback == null) {
                return;
            }
            handler.removeCallbacks(stopRunnable);
            BluetoothAdapter adapter = getAdapter();
            // With Bluetooth turned off the scanner can be null; stopScan is then skipped, but
            // state is still cleared and onStop still delivered.
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
            cb = deviceManagerScanCallback;
            deviceManagerScanCallback = null;
        }
        cb.onStop();
    }

    @Override
    public boolean isEnable(ConnectType connectType) {
        // Only BLE is supported; every other connect type gives false.
        if (connectType != ConnectType.BLE) {
            return false;
        }
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void connect(int timeout, BatchDeviceConnectCallback batchDeviceConnectCallback, String... addresses) {
        // Each plain address is wrapped in a DeviceConnection that carries only that address.
        DeviceConnection[] deviceConnections = new DeviceConnection[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            deviceConnections[i] = new DeviceConnection(addresses[i]);
        }
        connect(timeout, batchDeviceConnectCallback, deviceConnections);
    }

    /**
     * Scans for the addresses, creates each found device by its type, calls onCreated and connects
     * it. Every address ends in the result as a connected device or as an error (504 for a type
     * without a device class, 701 when it was not found); onFinish follows the last one.
     */
    @Override
    public void connect(final int timeout, final BatchDeviceConnectCallback cb, DeviceConnection... deviceConnections) {
        // Keys are upper-cased so advertised addresses match whatever their case; duplicate
        // addresses collapse into one entry that keeps the last connection, and the map keeps the
        // given order.
        final Map<String, DeviceConnection> pending = new LinkedHashMap<>();
        for (DeviceConnection connection : deviceConnections) {
            pending.put(connection.getAddress().toUpperCase(), connection);
        }
        // unseen holds addresses not yet found and pending holds addresses not yet finished; both
        // are guarded by pending's monitor.
        final Set<String> unseen = new HashSet<>(pending.keySet());
        final BatchDeviceConnectResult result = new BatchDeviceConnectResult();
        scan(timeout, new DeviceManagerScanCallback<BLEDeviceScanResult>() {
            @Override
            public void onScanning(BLEDeviceScanResult msg) {
                final String address = msg.getBluetoothDevice().getAddress().toUpperCase();
                synchronized (pending) {
                    // remove returns false for addresses that were not requested or were already
                    // handled, so each address is processed at most once.
                    if (!unseen.remove(address)) {
                        return;
                    }
                }
                // Once every requested address has been seen, scanning stops early; the onStop
                // that stop triggers then finds unseen empty and reports nothing.
                if (unseen.isEmpty()) {
                    stop();
                }
                final DeviceConnection connection = pending.get(address);
                // The manufacturer is non-null here, because scan drops results without one.
                Device device = createDevice(msg.getRecord().getManufacturer().getType());
                if (device == null) {
                    // An unsupported type finishes its address with an error and never reaches
                    // onCreated.
                    finish(address, null, new DeviceCallbackException(Device.ERROR_FUNCTION_NOT_SUPPORT, "address=" + address));
                    return;
                }
                // The caller receives the new device before open and connect run on it.
                cb.onCreated(connection, device);
                device.open(msg);
                // Both outcomes finish the address, so a device that fails to connect still ends
                // in the errors after having been passed to onCreated.
                device.connect(timeout, new DeviceConnectCallback() {
                    @Override
                    public void onSucceed(Device baseDevice, DeviceConnectResult connectResult) {
                        cb.onConnectSuccess(connection, baseDevice);
                        finish(address, baseDevice, null);
                    }

                    @Override
                    public void onError(Device baseDevice, DeviceCallbackException error) {
                        finish(address, baseDevice, error);
                    }
                });
            }

            @Override
            public void onStop() {
                // The remaining addresses are copied and cleared under the lock, then finished
                // outside it, so each is reported as timed out only once.
                Set<String> missing;
                synchronized (pending) {
                    missing = new HashSet<>(unseen);
                    unseen.clear();
                }
                for (String address : missing) {
                    finish(address, null, new DeviceCallbackException(Device.ERROR_IS_TIME_OUT, "address=" + address));
                }
            }

            @Override
            public void onError(DeviceCallbackException error) {
                // Errors from the scan itself, such as Bluetooth off or a scan failure, go
                // straight to the caller; no address is finished on this path, so onFinish does
                // not follow.
                cb.onError(error);
            }

            // Records a connected device in the list or an error under its address, and removes
            // the address from pending; only the call that empties pending sends onFinish, outside
            // the lock. For example, with two addresses where one times out at onStop and the
            // other connects later, onFinish follows the connect.
            private void finish(String address, Device device, DeviceCallbackException error) {
                synchronized (pending) {
                    if (error == null) {
                        result.getDevices().add(device);
                    } else {
                        ALog.e(TAG, String.format("[%s] batch connect error %s", address, error.getMessage()));
                        result.getErrors().put(address, error);
                    }
                    pending.remove(address);
                    if (!pending.isEmpty()) {
                        return;
                    }
                }
                cb.onFinish(result);
            }
        });
    }

    /**
     * 按设备类型创建设备对象，没有对应设备类时返回null
     */
    private Device createDevice(DeviceType deviceType) {
        // Failures of newInstance are logged and give null, which connect reports as an
        // unsupported function.
        Class<? extends Device> deviceClass = DEVICE_CLASSES.get(deviceType);
        if (deviceClass == null) {
            return null;
        }
        try {
            return deviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            ALog.e(TAG, e);
            return null;
        }
    }

    @Override
    public synchronized boolean isScanning() {
        // True from scan until stop or a scan failure clears the stored callback.
        return scanCallback != null;
    }
}
