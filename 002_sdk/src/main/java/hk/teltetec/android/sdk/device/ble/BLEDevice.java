/*
 * Base connection and I/O layer for a BLE peripheral built on Android's BluetoothGatt. open()
 * copies the scan record into the info map; connect() checks the configured auth, opens a GATT
 * client, and arms a per-connection Timer and an adapter-state receiver; the nested
 * BLEDeviceBluetoothGattCallback then drives service discovery, drops and reconnects. Reads,
 * writes and notification changes pass through one FIFO queue so only one GATT operation is
 * outstanding, and each completion callback advances it via next(). A command registers its
 * callback under a key with a timeout and queues its bytes; it is answered when a subclass calls
 * fireCommand, or failed by the timeout or a disconnect, whichever removes the entry first. The
 * object's monitor guards connection state, while the queue, command map and listener map each
 * have their own lock, and open() must run before connect() because it sets bluetoothDevice.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.util.Log;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.log.ALogger;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceEventCallback;
import hk.teltetec.android.sdk.device.callback.DeviceSettingCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.DeviceSettingParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;
import hk.teltetec.android.sdk.device.result.DeviceScanResult;
import hk.teltetec.android.sdk.device.result.ble.BLEConnectStateChangeResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the GATT callback, the key-to-channel mapping for commands and two command
 * hooks. Everything else (state machine, queue, timers, listeners) lives here.
 */
public abstract class BLEDevice implements Device {
    /**
     * Keys of the info map. open() fills name, address, type, version, mode, company, serial,
     * major and rssi. The remaining keys are left for setInfo or for subclasses writing info
     * directly.
     */
    public static final String BLE_DEVICE_INFO_TYPE = "deviceType";
    public static final String BLE_DEVICE_INFO_NAME = "name";
    public static final String BLE_DEVICE_INFO_ADDRESS = "address";
    public static final String BLE_DEVICE_INFO_VERSION = "version";
    public static final String BLE_DEVICE_INFO_MODE = "mode";
    public static final String BLE_DEVICE_INFO_COMPANY = "company";
    public static final String BLE_DEVICE_INFO_SERIAL = "serial";
    public static final String BLE_DEVICE_INFO_MAJOR = "major";
    public static final String BLE_DEVICE_INFO_ID = "deviceID";
    public static final String BLE_DEVICE_INFO_CODE = "deviceCode";
    public static final String BLE_DEVICE_INFO_FIRMWARE = "firmware";
    public static final String BLE_DEVICE_INFO_HARDWARE = "hardware";
    public static final String BLE_DEVICE_INFO_BATTERY = "battery";
    public static final String BLE_DEVICE_INFO_RSSI = "rssi";

    /**
     * Connect state machine. connect() sets CONNECTING, fireConnected(null) sets CONNECTED, and
     * disconnect() on a connected link sets DISCONNECTING. Link drops, adapter off, timeouts and
     * immediate teardowns set DISCONNECTED.
     */
    public static final int BLE_CONNECT_STATE_DISCONNECTED = 0;
    public static final int BLE_CONNECT_STATE_CONNECTING = 1;
    public static final int BLE_CONNECT_STATE_CONNECTED = 2;
    public static final int BLE_CONNECT_STATE_DISCONNECTING = 3;
    /**
     * Number of discoverServices() attempts after link-up. Each accepted request is followed by a
     * 5 s wait, a rejected one by 0.5 s. With three accepted requests, discovery is declared
     * failed about 15.5 s after link-up (500 ms delay plus 3 × 5 s).
     */
    public static final int DISCOVER_SERVICE_RETRY_TIME = 3;
    /**
     * 读取设备数据
     */
    public static final String EVENT_DEVICE_DATA = "EVENT_DEVICE_DATA";
    /**
     * 读取设备固件信息
     */
    public static final String EVENT_READ_INFO = "EVENT_READ_INFO";
    /**
     * 读取设备固件信息错误
     */
    public static final String EVENT_READ_INFO_ERROR = "EVENT_READ_INFO_ERROR";
    /**
     * 连接状态改变
     */
    public static final String EVENT_CONNECT_STATE_CHANGE = "EVENT_CONNECT_STATE_CHANGE";
    /**
     * 电池电量改变
     */
    public static final String EVENT_BATTERY_CHANGE = "EVENT_BATTERY_CHANGE";
    /**
     * Standard Client Characteristic Configuration descriptor (short UUID 0x2902). Writing it is
     * what turns notifications on or off on the peripheral side.
     */
    protected static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String TAG = BLEDevice.class.getSimpleName();
    /**
     * Not locked: open() writes it under the object monitor, while setInfo and getInfo use no
     * lock.
     */
    protected final Map<String, String> info = new HashMap<>();
    /**
     * getExtraInfo hands out this same map, so callers and subclasses share and modify one
     * instance.
     */
    protected final Map<String, String> extraInfo = new HashMap<>();
    /**
     * Guarded by its own monitor. LinkedHashSet keeps registration order and stores a callback
     * only once per key.
     */
    private final Map<String, Set<DeviceEventCallback>> listeners = new HashMap<>();
    /**
     * At most one pending command per key. The entry is removed by fireCommand, by its timeout
     * task, or by afterDisconnectedClearCommand; whichever removes it delivers the callback, so
     * each command is answered once.
     */
    private final Map<String, DeviceCommandCallback> commandCallbackMap = new HashMap<>();
    /**
     * Request queue rule: the head is the one GATT operation in flight. A new request starts
     * immediately only when the queue was empty. Each GATT completion callback calls next(), which
     * removes the head and starts the new head, so only one operation is outstanding at a time.
     * Requests go out in the order they were queued.
     */
    private final Queue<Request> queue = new LinkedBlockingQueue<>();
    /**
     * Five threads with an unbounded queue, so event tasks never get rejected. Events can run in
     * parallel and reach listeners out of order.
     */
    private final ThreadPoolExecutor eventExecutor = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Separate pool for command success and error callbacks, so slow command handlers do not delay
     * events and vice versa.
     */
    private final ThreadPoolExecutor commandExecutors = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    {
        // Idle threads end after 60 s, so a device that is no longer used keeps none alive.
        eventExecutor.allowCoreThreadTimeOut(true);
        commandExecutors.allowCoreThreadTimeOut(true);
    }
    /**
     * True from link-up until onServicesDiscovered. It stops the discovery retry loop and blocks
     * the periodic reconnect while discovery runs.
     */
    protected boolean isServiceDiscovering;
    protected BLEDeviceScanResult result;
    protected BluetoothDevice bluetoothDevice;
    /**
     * A non-null gatt means connection resources are held. It may stay non-null while DISCONNECTED
     * so that reconnects can reuse it; isClose() is simply gatt == null.
     */
    protected BluetoothGatt gatt;
    /**
     * One Timer per connect() carries the connect timeout, the periodic reconnect, command
     * timeouts and the discovery task. destroyConnect cancels it, which also drops any command
     * timeouts still waiting.
     */
    protected Timer timer;
    /**
     * Read at the moment the periodic task, the discovery failure path and the disconnect handler
     * run. Changing it takes effect on the next such event.
     */
    protected boolean enableReconnect = true;
    protected int state = BLE_CONNECT_STATE_DISCONNECTED;
    protected DeviceConnectCallback connectCallback;
    protected DeviceDisconnectCallback disconnectCallback;
    /**
     * Registered by connect() on the application context and unregistered only in destroyConnect.
     */
    protected BroadcastReceiver broadcastReceiver;
    protected boolean isReadStartConfig = false;

    /**
     * Takes hex digits 4-7 of the UUID string as the 16-bit short form. For example,
     * 00002902-0000-1000-8000-00805f9b34fb gives "2902", which is 0x2902 = 10498.
     */
    protected static int getShortUUID(UUID uuid) {
        return Integer.parseInt(uuid.toString().substring(4, 8), 16);
    }

    @Override
    public synchronized void open(DeviceScanResult result) {
        this.result = (BLEDeviceScanResult) result;
        bluetoothDevice = this.result.getBluetoothDevice();
        BLEDeviceScanResult.ScanRecordManufacturer manufacturer = this.result.getRecord().getManufacturer();
        // The advertised name can be null; it is stored as is.
        info.put(BLE_DEVICE_INFO_NAME, bluetoothDevice.getName());
        info.put(BLE_DEVICE_INFO_ADDRESS, this.result.getBluetoothDevice().getAddress());
        info.put(BLE_DEVICE_INFO_TYPE, String.valueOf(manufacturer.getType()));
        info.put(BLE_DEVICE_INFO_VERSION, String.valueOf(manufacturer.getVersion()));
        info.put(BLE_DEVICE_INFO_MODE, String.valueOf(manufacturer.getMode()));
        info.put(BLE_DEVICE_INFO_COMPANY, String.valueOf(manufacturer.getCompany()));
        info.put(BLE_DEVICE_INFO_SERIAL, String.valueOf(manufacturer.getSerial()));
        info.put(BLE_DEVICE_INFO_MAJOR, String.valueOf(manufacturer.getMajor()));
        // RSSI as seen at scan time. Nothing in this class refreshes it afterwards.
        info.put(BLE_DEVICE_INFO_RSSI, String.valueOf(this.result.getRecord().getRssi()));
    }

    @Override
    public synchronized void connect(DeviceScanResult result, DeviceConnectCallback cb) {
        open(result);
        connect(cb);
    }

    @Override
    public synchronized void connect(DeviceConnectCallback cb) {
        connect(30, cb);
    }

    @Override
    public synchronized void connect(int timeOut, DeviceConnectCallback cb) {
        // Stored before any check so even the auth failures below reach this cb.
        // onConnectedCallback then clears it, so a second answer is only logged.
        connectCallback = cb;
        if (StringUtils.isEmpty(TeltetecCore.getConfig().getAuth())) {
            ALog.e(TAG, "Please initializes the parameter auth from the TeltetecCoreConfig class.");
            onConnectedCallback(new DeviceCallbackException(401));
            return;
        }
        // The company string is parsed as base-16 into a short (e.g. "1A" gives 26), so a non-hex
        // value throws NumberFormatException out of connect. The check also takes the device type
        // value and the current Unix time in seconds. A result of 3 is reported as 403, any other
        // non-zero result as 401, and 0 proceeds.
        int auth = BLEProtocolBuildAlg.valid(TeltetecCore.getConfig().getAuth(), Short.valueOf(getInfo(BLE_DEVICE_INFO_COMPANY), 16), (short) getDeviceType().getValue(), System.currentTimeMillis() / 1000L);
        if (3 == auth) {
            ALog.e(TAG, "authentication timeout!");
            onConnectedCallback(new DeviceCallbackException(403));
            return;
        } else if (0 != auth) {
            ALog.e(TAG, "authentication invalid!");
            onConnectedCallback(new DeviceCallbackException(401));
            return;
        }


        /**
         * 连接前清理上次的连接资源
         */
        if (!isClose() && !isConnected()) {
            gatt.disconnect();
            afterDisconnectedClearCommand();
            destroyConnect();
            state = BLE_CONNECT_STATE_DISCONNECTED;
        }
        // After the cleanup, a remaining gatt means the link is CONNECTED.
        if (gatt != null) {
            onConnectedCallback(new DeviceCallbackException(ERROR_ALREADY_CONNECTED));
            return;
        }
        isServiceDiscovering = false;
        // autoConnect is false, so this is a direct attempt; its results arrive on the subclass's
        // callback. Clearing isServiceDiscovering first lets the periodic reconnect check start
        // from a clean flag.
        gatt = bluetoothDevice.connectGatt(result.getContext(), false, getBluetoothGattCallback());
        ALog.d(TAG, String.format("connect device of [%s - %s]", bluetoothDevice.getAddress(), bluetoothDevice.getName()));
        state = BLE_CONNECT_STATE_CONNECTING;
        fireEvent(EVENT_CONNECT_STATE_CHANGE, new BLEConnectStateChangeResult(this, state));
        // The local variable state inside onReceive shadows the field and holds the adapter state.
        // Only STATE_ON and STATE_OFF are acted on; turning and other values are ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (state == BluetoothAdapter.STATE_ON) {
                        onBluetoothStateON();
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        onBluetoothStateOFF();
                    }
                }
            }
        };
        TeltetecAndroidSDK.getAppContext().registerReceiver(broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        timer = new Timer();
        /**
         * 连接超时
         */
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (state == BLE_CONNECT_STATE_CONNECTING) {
                    ALog.d(TAG, String.format("[%s] connect device of %s is time out %ds and state=%d", bluetoothDevice.getAddress(), bluetoothDevice.getName(), timeOut, state));
                    fireConnected(new DeviceCallbackException(ERROR_IS_TIME_OUT));
                }
            }
        }, timeOut * 1000);
        /**
         * 定期尝试重连
         */
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BLEDevice.this) {
                    if (enableReconnect && gatt != null && state == BLE_CONNECT_STATE_DISCONNECTED && !isUpgrading() && !isServiceDiscovering) {
                        tryReconnect();
                    }
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    @Override
    public synchronized void disconnect(DeviceDisconnectCallback cb) {
        disconnectCallback = cb;
        if (gatt == null) {
            Log.i(TAG, String.format("The device %s has been disconnected.", bluetoothDevice.getAddress()));
            onDisconnectedCallback(new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return;
        }
        ALog.d(TAG, String.format("[%s] disconnect state = %d", bluetoothDevice.getAddress(), state));
        // If not connected, the connection is torn down at once and reported as a success, and a
        // connect still in progress is answered with 501. The following check is then false
        // because the state is already disconnected. If connected, the request goes to the stack
        // and the disconnect callback fires from onConnectionStateChange.
        if (state != BLE_CONNECT_STATE_CONNECTED) {
            gatt.disconnect();
            afterDisconnectedClearCommand();
            destroyConnect();
            if (state == BLE_CONNECT_STATE_CONNECTING) {
                onConnectedCallback(new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            }
            state = BLE_CONNECT_STATE_DISCONNECTED;
            onDisconnectedCallback(null);
        }
        if (state == BLE_CONNECT_STATE_CONNECTED) {
            gatt.disconnect();
            state = BLE_CONNECT_STATE_DISCONNECTING;
        }
        // Reached on every path past the null check, reporting either DISCONNECTED (immediate
        // teardown) or DISCONNECTING (waiting for the stack).
        fireEvent(EVENT_CONNECT_STATE_CHANGE, new BLEConnectStateChangeResult(this, state));
    }

    /**
     * Runs from the adapter receiver. If no gatt is held, there is nothing to undo. Otherwise the
     * state is forced to DISCONNECTED and pending commands are failed before teardown, and any
     * pending connect or disconnect request is answered. A connected link only produces the state
     * event, and reconnect is not attempted because the gatt is closed.
     */
    protected void onBluetoothStateOFF() {
        ALogger.i("", new Object[]{"s", "0"});
        ALog.d(TAG, "bluetooth off");
        synchronized (this) {
            if (isClose()) {
                return;
            }
            int oldState = state;
            this.state = BLE_CONNECT_STATE_DISCONNECTED;
            afterDisconnectedClearCommand();
            destroyConnect();
            if (oldState == BLE_CONNECT_STATE_CONNECTING) {
                onConnectedCallback(new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            }
            if (oldState == BLE_CONNECT_STATE_DISCONNECTING) {
                onDisconnectedCallback(null);
            }
            fireEvent(EVENT_CONNECT_STATE_CHANGE, new BLEConnectStateChangeResult(this, state));
        }
    }


    /**
     * Only logs. A closed connection is not reopened when the adapter comes back.
     */
    protected void onBluetoothStateON() {
        ALogger.i("", new Object[]{"s", "1"});
        ALog.d(TAG, "bluetooth on");
    }

    /**
     * Unregisters the receiver, then cancels the timer, which drops every task not yet started.
     * Then it refreshes and closes the gatt and nulls all three, which makes isClose() true. Each
     * step checks for null, so calling it twice is harmless.
     */
    private synchronized void destroyConnect() {
        ALog.d(TAG, "destroy connect");
        if (broadcastReceiver != null) {
            TeltetecAndroidSDK.getAppContext().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (gatt != null) {
            refreshGatt();
            gatt.close();
        }
        gatt = null;
    }

    /**
     * Queued GATT requests are dropped without any callback. Each pending command first gets the
     * onCommandTimeOut hook and then ERROR_IS_DISCONNECTED on commandExecutors.
     */
    private void afterDisconnectedClearCommand() {
        synchronized (queue) {
            queue.clear();
        }
        synchronized (commandCallbackMap) {
            // Iterates over a copy of the keys because entries are removed inside the loop.
            // Removing the entry before the callback also makes that command's timeout task find
            // nothing and stay silent.
            for (String key : new ArrayList<>(commandCallbackMap.keySet())) {
                if (commandCallbackMap.get(key) != null) {
                    final DeviceCommandCallback cb = commandCallbackMap.get(key);
                    commandCallbackMap.remove(key);
                    onCommandTimeOut(key);
                    commandExecutors.execute(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(BLEDevice.this, new DeviceCallbackException(ERROR_IS_DISCONNECTED));
                        }
                    });
                }
            }
        }
    }

    /**
     * Calls a public no-argument method named refresh on the BluetoothGatt object by reflection.
     * Any failure while looking it up or invoking it is only logged, so destroyConnect still goes
     * on to close().
     */
    private synchronized void refreshGatt() {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                refresh.invoke(gatt);
            }
        } catch (Exception e) {
            ALog.i(TAG, "An exception occurred while refreshing device");
        }
    }

    @Override
    public void on(String key, DeviceEventCallback cb) {
        synchronized (listeners) {
            if (!listeners.containsKey(key)) {
                listeners.put(key, new LinkedHashSet<DeviceEventCallback>());
            }
            listeners.get(key).add(cb);
        }
    }

    @Override
    public void un(String key, DeviceEventCallback cb) {
        synchronized (listeners) {
            if (listeners.containsKey(key)) {
                listeners.get(key).remove(cb);
            }
        }
    }

    @Override
    public void unAllEvent() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @Override
    public synchronized void command(String key, DeviceCommandParams params, DeviceCommandCallback cb) {
        command(key, params, 30, cb);
    }

    @Override
    public synchronized void command(String key, DeviceCommandParams params, int timeOut, DeviceCommandCallback cb) {
        CommandChannelInfo cmd = getCommandChannelInfo(key);
        if (cmd != null && registerCommand(cmd, timeOut, cb)) {
            write(cmd.getService(), cmd.getCharacteristic(), params.toBytes());
            afterRegisterCommand(cmd.getKey(), cb);
        }
    }

    @Override
    public boolean isConnected() {
        return state == BLE_CONNECT_STATE_CONNECTED;
    }

    @Override
    public boolean isClose() {
        return gatt == null;
    }

    /**
     * Resolves both levels by short UUID. The result is null when there is no gatt, no matching
     * service or no matching characteristic.
     */
    protected BluetoothGattCharacteristic getBluetoothGattCharacteristic(int serviceUUID, int characteristicUUID) {
        BluetoothGattService bluetoothGattService = getBluetoothGattService(serviceUUID);
        if (bluetoothGattService == null) {
            return null;
        }
        return getBluetoothGattCharacteristic(bluetoothGattService, characteristicUUID);
    }

    /**
     * Linear scan of gatt.getServices(), returning the first service whose short UUID matches.
     * Before discovery has filled the list, this finds nothing, so commands fail with
     * ERROR_SERVICE_NOT_EXISTS.
     */
    protected BluetoothGattService getBluetoothGattService(int shortUUID) {
        if (gatt == null) {
            return null;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            if (getShortUUID(service.getUuid()) == shortUUID) {
                return service;
            }
        }
        return null;
    }

    protected BluetoothGattCharacteristic getBluetoothGattCharacteristic(BluetoothGattService service, int shortUUID) {
        if (service == null) {
            return null;
        }
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if (getShortUUID(characteristic.getUuid()) == shortUUID) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Public probes for subclasses and callers, built on the same short-UUID lookups.
     */
    public boolean isFindService(int serviceUUId) {
        return getBluetoothGattService(serviceUUId) != null;
    }

    public boolean isFindCharacteristic(int serviceUUId, int characteristicUUId) {
        return getBluetoothGattCharacteristic(serviceUUId, characteristicUUId) != null;
    }

    /**
     * 注册命令
     */
    protected synchronized boolean registerCommand(CommandChannelInfo commandInfo, final int timeOut, final DeviceCommandCallback cb) {
        final String key = commandInfo.getKey();
        synchronized (commandCallbackMap) {
            // A second command with the same key is rejected while the first is pending; the first
            // stays registered.
            if (commandCallbackMap.containsKey(key)) {
                commandExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(BLEDevice.this, new DeviceCallbackException(ERROR_LAST_COMMAND_NOT_DONE, "key=" + key));
                    }
                });
                return false;
            }
        }
        if (gatt == null) {
            commandExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    cb.onError(BLEDevice.this, new DeviceCallbackException(ERROR_IS_DISCONNECTED, "key=" + key));
                }
            });
            return false;
        }
        if (getBluetoothGattService(commandInfo.getService()) == null) {
            commandExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    cb.onError(BLEDevice.this, new DeviceCallbackException(ERROR_SERVICE_NOT_EXISTS, "key=" + key));
                }
            });
            return false;
        }
        if (getBluetoothGattCharacteristic(commandInfo.getService(), commandInfo.getCharacteristic()) == null) {
            commandExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    cb.onError(BLEDevice.this, new DeviceCallbackException(ERROR_CHARACTERISTIC_NOT_EXISTS, "key=" + key));
                }
            });
            return false;
        }
        synchronized (commandCallbackMap) {
            commandCallbackMap.put(key, cb);
        }
        // With a timeout of zero or less, no timer is set and the entry stays until fireCommand or
        // a disconnect clears it.
        if (timeOut > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (commandCallbackMap) {
                        // The equals check makes an old timeout harmless. If command A finished
                        // and command B was then registered under the same key, A's task sees B's
                        // callback and leaves it alone. Unlike the other paths, this error is
                        // delivered on the timer thread while the map lock is held.
                        if (commandCallbackMap.containsKey(key) && commandCallbackMap.get(key).equals(cb)) {
                            /**
                             * 命令超时处理
                             */
                            onCommandTimeOut(key);
                            commandCallbackMap.remove(key);
                            cb.onError(BLEDevice.this, new DeviceCallbackException(ERROR_IS_TIME_OUT, "key=" + key, "timeOut=" + timeOut + "s"));
                        }
                    }
                }
            }, (timeOut * 1000));
        }
        return true;
    }


    /**
     * The subclass hook runs first, even when no command is waiting. Without an entry (already
     * timed out or cleared by a disconnect), the result is dropped; otherwise the entry is removed
     * before onSuccess is posted to commandExecutors.
     */
    protected void fireCommand(String key, final DeviceCommandResult result) {
        beforeFireCommand(key, result);
        synchronized (commandCallbackMap) {
            if (commandCallbackMap.get(key) != null) {
                final DeviceCommandCallback cb = commandCallbackMap.get(key);
                commandCallbackMap.remove(key);
                commandExecutors.execute(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(BLEDevice.this, result);
                    }
                });
            }
        }

    }

    /**
     * Hook called before every fireCommand lookup; empty by default.
     */
    protected void beforeFireCommand(String key, final DeviceCommandResult result) {

    }


    /**
     * Default path uses the shared event pool.
     */
    protected void fireEvent(final String key, final DeviceEventResult result) {
        fireEvent(key, result, eventExecutor);
    }

    protected void fireEvent(final String key, final DeviceEventResult result, ExecutorService eventExecutor) {
        // Unlocked fast path that skips scheduling when no listener set exists for the key. The
        // executor task re-checks under the lock.
        if (!listeners.containsKey(key)) {
            return;
        }
        // The listener list is read when the task runs, not when the event is fired. A listener
        // added in between still receives the event.
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A copy, so listeners may be added or removed (even by a listener) meanwhile.
                List<DeviceEventCallback> callbacks;
                synchronized (listeners) {
                    if (!listeners.containsKey(key)) {
                        return;
                    }
                    callbacks = new ArrayList<>(listeners.get(key));
                }
                for (DeviceEventCallback cb : callbacks) {
                    cb.onData(BLEDevice.this, result);
                }
            }
        });
    }

    /**
     * Queues an enable or disable request for the characteristic. A size of one means the queue
     * was empty, so the request starts now. If it cannot start, next() removes it and moves on.
     */
    public void notify(int service, int characteristic, boolean enable) {
        synchronized (queue) {
            ALog.d(TAG, String.format("[%s] notify %s & %s [%s]", bluetoothDevice.getAddress(), Integer.toHexString(service), Integer.toHexString(characteristic), String.valueOf(enable)));
            Request item = enable ? Request.newEnableNotificationRequest(service, characteristic, 0) : Request.newDisableNotificationRequest(service, characteristic, 0);
            queue.add(item);
            if (queue.size() == 1 && !internalNotification(item)) {
                next();
            }
        }

    }

    /**
     * Silently does nothing without a gatt, with no error to the caller.
     */
    protected void write(int service, int characteristic, byte[] data) {
        if (gatt == null) {
            return;
        }
        synchronized (queue) {
            // Computed before adding because chunking may add several requests. Only the first
            // chunk is started here; each later chunk starts when the previous write completes.
            boolean startNow = queue.isEmpty();
            // Data longer than 20 bytes is split into 20-byte writes, the payload that fits the
            // default BLE ATT MTU of 23. For example, 45 bytes become chunks of 20, 20 and 5.
            if (data.length > 20) {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                while (buffer.remaining() > 0) {
                    byte[] bytes = new byte[buffer.remaining() >= 20 ? 20 : buffer.remaining()];
                    buffer.get(bytes);
                    // The priority is the queue length at insertion. For a 45-byte write into an
                    // empty queue, the chunks get 0, 1 and 2.
                    queue.add(Request.newWrieRequest(service, characteristic, bytes, queue.size()));
                }
            } else {
                queue.add(Request.newWrieRequest(service, characteristic, data, queue.size()));
            }
            // Logs the whole payload once, not per chunk.
            ALog.d(TAG, String.format("[%s] write data to %s & %s [%s]", bluetoothDevice.getAddress(), Integer.toHexString(service), Integer.toHexString(characteristic), CommonUtils.bytesToHexString(data)));
            if (startNow && !internalWrite(queue.peek())) {
                next();
            }
        }
    }

    /**
     * Builds a READ request, which internalRead performs as a characteristic read. Its completion
     * comes through onCharacteristicRead, which advances the queue.
     */
    protected void read(int service, int characteristic) {
        if (gatt == null) {
            return;
        }
        synchronized (queue) {
            ALog.d(TAG, String.format("[%s] read data to %s & %s", bluetoothDevice.getAddress(), Integer.toHexString(service), Integer.toHexString(characteristic)));
            Request item = Request.newReadDescriptorRequest(service, characteristic, queue.size());
            queue.add(item);
            if (queue.size() == 1 && !internalRead(item)) {
                next();
            }
        }
    }

    /**
     * Two steps: enable or disable delivery locally with setCharacteristicNotification, then write
     * the CCCD on the peripheral. The descriptor write completes in onDescriptorWrite, which
     * advances the queue. afterNotification is called only once the local step succeeded.
     */
    private boolean internalNotification(Request item) {
        if (gatt == null) {
            return false;
        }
        // A DISABLE_NOTIFICATION request gives false here, choosing the disable descriptor value
        // below.
        boolean enable = Request.Type.ENABLE_NOTIFICATION.equals(item.getType());
        BluetoothGattCharacteristic bluetoothGattCharacteristic = getBluetoothGattCharacteristic(item.getService(), item.getCharacteristic());
        if (bluetoothGattCharacteristic != null && gatt.setCharacteristicNotification(bluetoothGattCharacteristic, enable)) {
            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                afterNotification(enable, item.getService(), item.getCharacteristic(), false);
                return false;
            }
            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            boolean effect = gatt.writeDescriptor(descriptor);
            if (effect) {
                ALog.i(TAG, String.format("[%s] %s notification by %s & %s is successfully", bluetoothDevice.getAddress(), enable ? "enable" : "disable", Integer.toHexString(item.getService()), Integer.toHexString(item.getCharacteristic())));
            } else {
                ALog.e(TAG, String.format("[%s] %s notification by %s & %s is failed", bluetoothDevice.getAddress(), enable ? "enable" : "disable", Integer.toHexString(item.getService()), Integer.toHexString(item.getCharacteristic())));
            }
            afterNotification(enable, item.getService(), item.getCharacteristic(), effect);
            return effect;
        }
        return false;
    }

    /**
     * Hook with the outcome of a notification change: false when the CCCD is missing or the
     * descriptor write was refused.
     */
    protected void afterNotification(boolean enable, int service, int characteristic, boolean isSuccess) {

    }

    /**
     * The checks short-circuit in order, so a null gatt, null data or missing characteristic
     * returns false before any GATT call. The data goes into the characteristic value and the
     * write completes in onCharacteristicWrite.
     */
    private boolean internalWrite(Request item) {
        BluetoothGattCharacteristic bluetoothGattCharacteristic = getBluetoothGattCharacteristic(item.getService(), item.getCharacteristic());
        ALog.d(TAG, String.format("[%s] send data to %s & %s [%s]", bluetoothDevice.getAddress(), Integer.toHexString(item.getService()), Integer.toHexString(item.getCharacteristic()), CommonUtils.bytesToHexString(item.getData())));
        return gatt != null && item.getData() != null && bluetoothGattCharacteristic != null && bluetoothGattCharacteristic.setValue(item.getData()) && gatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * True only if the stack accepted the read request; the value arrives later in
     * onCharacteristicRead.
     */
    private boolean internalRead(Request item) {
        BluetoothGattCharacteristic bluetoothGattCharacteristic = getBluetoothGattCharacteristic(item.getService(), item.getCharacteristic());
        boolean result = gatt != null && bluetoothGattCharacteristic != null && gatt.readCharacteristic(bluetoothGattCharacteristic);
        if (result) {
            ALog.i(TAG, String.format("[%s] read by %s & %s is successfully", bluetoothDevice.getAddress(), Integer.toHexString(item.getService()), Integer.toHexString(item.getCharacteristic())));
        } else {
            ALog.e(TAG, String.format("[%s] read by %s & %s is failed", bluetoothDevice.getAddress(), Integer.toHexString(item.getService()), Integer.toHexString(item.getCharacteristic())));
        }
        return result;
    }

    /**
     * Called from every read, write and descriptor completion callback. It removes the finished
     * head and starts the next request, passing the start result to afterRequest. A request that
     * could not start gets no callback, so it is removed in turn and the one after it starts.
     */
    private boolean next() {
        Request item;
        // Polls the head under the queue lock, then starts the new head outside it. When called
        // after a failed direct start, the head polled is that failed request.
        synchronized (queue) {
            queue.poll();
            item = queue.peek();
        }
        boolean result = false;
        if (item != null) {
            ALog.d(TAG, "[" + bluetoothDevice.getAddress() + "] queue current has " + queue.size() + ". it's will next at " + Integer.toHexString(item.getService()) + " & " + Integer.toHexString(item.getCharacteristic()));
            switch (item.getType()) {
                case READ:
                    result = internalRead(item);
                    break;
                case WRITE:
                    result = internalWrite(item);
                    break;
                case ENABLE_NOTIFICATION:
                    result = internalNotification(item);
                    break;
                case DISABLE_NOTIFICATION:
                    result = internalNotification(item);
                    break;
                default:
                    break;
            }
            // Runs for every start attempted here, success or failure. A request started directly
            // by notify, write or read does not pass through this hook.
            afterRequest(item, result);
            if (!result) {
                // Recursion walks past every request that fails to start, one nested call each.
                // The method returns true once a request starts and false when the queue is
                // drained.
                return next();
            }
        }
        return result;
    }

    /**
     * Hook seeing each request started from next() and whether the stack accepted it.
     */
    protected void afterRequest(Request request, boolean result) {
    }

    /**
     * Logs name, address, type and mode, plus the error code on failure. Unlike connectCallback,
     * disconnectCallback is not cleared, so a later disconnect path can call the same callback
     * again.
     */
    private void onDisconnectedCallback(final DeviceCallbackException error) {
        if (error == null) {
            ALogger.i("disconnect", new Object[]{"name", getInfo(BLE_DEVICE_INFO_NAME), "addr", getInfo(BLE_DEVICE_INFO_ADDRESS), "t", getInfo(BLE_DEVICE_INFO_TYPE), "m", getInfo(BLE_DEVICE_INFO_MODE)});
        } else {
            ALogger.e("disconnect", new Object[]{"name", getInfo(BLE_DEVICE_INFO_NAME), "addr", getInfo(BLE_DEVICE_INFO_ADDRESS), "t", getInfo(BLE_DEVICE_INFO_TYPE), "m", getInfo(BLE_DEVICE_INFO_MODE), "err", String.valueOf(error.getCode())});
        }
        if (disconnectCallback == null) {
            return;
        }
        if (error == null) {
            disconnectCallback.onSucceed(BLEDevice.this);
        } else {
            disconnectCallback.onError(BLEDevice.this, error);
        }
    }

    /**
     * Runs synchronously on the caller's thread, usually under the object monitor. The callback is
     * cleared before it is called, so each connect() is answered at most once; later calls only
     * log.
     */
    protected void onConnectedCallback(final DeviceCallbackException error) {
        if (error == null) {
            ALogger.i("connect", new Object[]{"name", getInfo(BLE_DEVICE_INFO_NAME), "addr", getInfo(BLE_DEVICE_INFO_ADDRESS), "t", getInfo(BLE_DEVICE_INFO_TYPE), "m", getInfo(BLE_DEVICE_INFO_MODE)});
        } else {
            ALogger.e("connect", new Object[]{"name", getInfo(BLE_DEVICE_INFO_NAME), "addr", getInfo(BLE_DEVICE_INFO_ADDRESS), "t", getInfo(BLE_DEVICE_INFO_TYPE), "m", getInfo(BLE_DEVICE_INFO_MODE), "err", String.valueOf(error.getCode())});
        }
        if (connectCallback == null) {
            ALog.e(TAG, "onConnectedCallback,connectCallback is empty,error = " + error);
            return;
        }
        final DeviceConnectCallback cb = connectCallback;
        connectCallback = null;
        if (error == null) {
            cb.onSucceed(BLEDevice.this, null);
        } else {
            cb.onError(BLEDevice.this, error);
        }
    }

    /**
     * True while a connect() is still waiting for its answer.
     */
    protected boolean isNeedConnectedCallback() {
        return connectCallback != null;
    }

    /**
     * On success only the state and the event change; connectCallback stays pending here. An error
     * while CONNECTING tears down and answers connect. An error in any other state just marks
     * DISCONNECTED and fires the event, keeping resources.
     */
    protected void fireConnected(final DeviceCallbackException error) {
        synchronized (this) {
            int oldState = state;
            state = error == null ? BLE_CONNECT_STATE_CONNECTED : BLE_CONNECT_STATE_DISCONNECTED;
            if (error != null && oldState == BLE_CONNECT_STATE_CONNECTING) {
                gatt.disconnect();
                afterDisconnectedClearCommand();
                destroyConnect();
                onConnectedCallback(error);
            }
            fireEvent(EVENT_CONNECT_STATE_CHANGE, new BLEConnectStateChangeResult(this, state));
            ALog.d(TAG, String.format("[%s] fire connect oldState = %d ,newState = %d", bluetoothDevice.getAddress(), oldState, state));
        }
    }

    @Override
    public String getInfo(String key) {
        return info.get(key);
    }

    @Override
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String getAddress() {
        return info.get(BLE_DEVICE_INFO_ADDRESS);
    }


    /**
     * Called once per connect() as the connectGatt callback. The queue advances and connection
     * state changes only through BLEDeviceBluetoothGattCallback's handlers, so a returned callback
     * that bypasses them leaves the queue stuck after its first operation.
     */
    protected abstract BluetoothGattCallback getBluetoothGattCallback();

    /**
     * Maps a command key to its service and characteristic. Returning null makes command() ignore
     * the request without any callback.
     */
    protected abstract CommandChannelInfo getCommandChannelInfo(String key);

    /**
     * Called after the command's bytes are queued, with the same key and callback.
     */
    protected abstract void afterRegisterCommand(String key, DeviceCommandCallback cb);

    /**
     * Called for a timed-out command before its error is sent, and for every pending command
     * dropped on disconnect.
     */
    protected abstract void onCommandTimeOut(String key);

    public BLEDeviceScanResult getScanResult() {
        return result;
    }

    @Override
    public DeviceType getDeviceType() {
        if (getScanResult() != null) {
            return getScanResult().getRecord().getManufacturer().getType();
        }
        return DeviceType.Unknown;
    }

    public void setInfo(String key, String value) {
        // No lock, and any key may be written, including those filled by open().
        info.put(key, value);
    }

    /**
     * Command routing entry: a key and the short UUIDs of the service and characteristic its bytes
     * are written to.
     */
    protected static class CommandChannelInfo {
        private String key;
        private int service;
        private int characteristic;

        public CommandChannelInfo(String key, int service, int characteristic) {
            this.key = key;
            this.service = service;
            this.characteristic = characteristic;
        }

        public String getKey() {
            return key;
        }

        public int getService() {
            return service;
        }

        public int getCharacteristic() {
            return characteristic;
        }
    }

    /**
     * One queued GATT operation, identified by short UUIDs. data is set only for writes.
     */
    protected static final class Request implements Comparable<Request> {
        private Type type;
        private int service;
        private int characteristic;
        private byte[] data;
        private int priority;

        private enum Type {
            WRITE,
            READ,
            ENABLE_NOTIFICATION,
            DISABLE_NOTIFICATION
        }

        private Request(Type type, int service, int characteristic) {
            this.type = type;
            this.service = service;
            this.characteristic = characteristic;
            this.priority = 0;
            this.data = null;
        }

        private Request(Type type, int service, int characteristic, int priority) {
            this.type = type;
            this.service = service;
            this.characteristic = characteristic;
            this.priority = priority;
            this.data = null;
        }

        private Request(Type type, int service, int characteristic, byte[] data, int priority) {
            this.type = type;
            this.service = service;
            this.characteristic = characteristic;
            this.priority = priority;
            this.data = data;
        }

        /**
         * Creates a READ request, a characteristic read despite the method's name.
         */
        public static Request newReadDescriptorRequest(int service, int characteristic, int priority) {
            return new Request(Type.READ, service, characteristic, priority);
        }

        public static Request newWrieRequest(int service, int characteristic, byte[] data, int priority) {
            return new Request(Type.WRITE, service, characteristic, data, priority);
        }

        public static Request newEnableNotificationRequest(int service, int characteristic, int priority) {
            return new Request(Type.ENABLE_NOTIFICATION, service, characteristic, priority);
        }

        public static Request newDisableNotificationRequest(int service, int characteristic, int priority) {
            return new Request(Type.DISABLE_NOTIFICATION, service, characteristic, priority);
        }

        public int getService() {
            return service;
        }

        public void setService(int service) {
            this.service = service;
        }

        public int getCharacteristic() {
            return characteristic;
        }

        public void setCharacteristic(int characteristic) {
            this.characteristic = characteristic;
        }

        public byte[] getData() {
            return data;
        }

        public Type getType() {
            return type;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull Request o) {
            return getPriority() - o.getPriority();
        }
    }

    /**
     * Shared handlers for connection changes, discovery and operation completions. Read, write and
     * descriptor completions call next() whatever their status, so a failed operation still lets
     * the queue move on.
     */
    public class BLEDeviceBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            ALog.d(TAG, String.format("[%s] connect status = %s and state = %s", bluetoothDevice.getAddress(), status, newState));
            synchronized (BLEDevice.this) {
                int oldState = state;
                // The link-up branch runs for a first connect and also for any reconnect on a kept
                // gatt. State is not set to connected here; that happens through fireConnected.
                if (newState == BluetoothProfile.STATE_CONNECTED
                        && (
                        oldState == BLE_CONNECT_STATE_CONNECTING
                                || BLEDevice.this.gatt != null)
                        ) {
                    // Adopts the reporting client, which on a reconnect is the same kept instance.
                    BLEDevice.this.gatt = gatt;
                    /**
                     * 连接上 1.发现服务
                     */
                    isServiceDiscovering = true;
                    // Starts 500 ms after link-up on the connection's Timer. Because a Timer runs
                    // one task at a time, the sleeps here hold back command timeouts and the
                    // periodic reconnect until discovery ends.
                    timer.schedule(new TimerTask() {
                        private int retry = 0;

                        public void run() {
                            // Leaves as soon as onServicesDiscovered clears the flag, or after
                            // three attempts. An interrupt only logs and moves on to the next
                            // attempt.
                            while (retry < DISCOVER_SERVICE_RETRY_TIME && isServiceDiscovering) {
                                try {
                                    retry++;
                                    if (retry > 1) {
                                        ALogger.i("dev_init", new Object[]{"t", "0", "addr", getInfo(BLE_DEVICE_INFO_ADDRESS), "retry", String.valueOf(retry)});
                                    }
                                    boolean result = gatt.discoverServices();
                                    ALog.d(TAG, String.format("[%s] retry request service discovery result is %s ", bluetoothDevice.getAddress(), result));
                                    /**
                                     * 延时等待服务发现
                                     */
                                    Thread.sleep(result ? 5000L : 500L);
                                } catch (InterruptedException e) {
                                    ALog.e(TAG, e);
                                }
                            }
                            // Still discovering after all attempts counts as failure. The link is
                            // dropped and commands are failed; a kept gatt in DISCONNECTED is
                            // reconnected; a first connect still in CONNECTING is torn down and
                            // answered with ERROR_SERVICE_DISCOVERY_TIMEOUT.
                            synchronized (BLEDevice.this) {
                                if (isServiceDiscovering) {
                                    ALogger.e("dev_init", new Object[]{"t", "0", "addr", getInfo(BLE_DEVICE_INFO_ADDRESS), "err", String.valueOf(ERROR_SERVICE_DISCOVERY_TIMEOUT)});
                                    gatt.disconnect();
                                    afterDisconnectedClearCommand();
                                    if (enableReconnect && state == BLE_CONNECT_STATE_DISCONNECTED && !isUpgrading()) {
                                        tryReconnect();
                                    }
                                    if (state == BLE_CONNECT_STATE_CONNECTING) {
                                        destroyConnect();
                                        state = BLE_CONNECT_STATE_DISCONNECTED;
                                        onConnectedCallback(new DeviceCallbackException(ERROR_SERVICE_DISCOVERY_TIMEOUT));
                                        fireEvent(EVENT_CONNECT_STATE_CHANGE, new BLEConnectStateChangeResult(BLEDevice.this, state));
                                    }
                                }
                            }
                        }
                    }, 500);
                }
                // Only the currently held client counts. Drops reported by a client already closed
                // or replaced are ignored.
                if (newState == BluetoothProfile.STATE_DISCONNECTED
                        &&
                        BLEDevice.this.gatt != null
                        &&
                        BLEDevice.this.gatt == gatt
                        ) {
                    BLEDevice.this.state = BLE_CONNECT_STATE_DISCONNECTED;
                    afterDisconnectedClearCommand();
                    // Tear down when reconnect is off, or when the drop ends a user disconnect or
                    // a connect attempt; otherwise the gatt is kept. Example: a connected link
                    // drops with reconnect on, so the state becomes DISCONNECTED, commands fail,
                    // the event fires with the status, and gatt.connect() is called at once.
                    if (!enableReconnect || oldState == BLE_CONNECT_STATE_DISCONNECTING || oldState == BLE_CONNECT_STATE_CONNECTING) {
                        destroyConnect();
                    }
                    if (oldState == BLE_CONNECT_STATE_DISCONNECTING) {
                        onDisconnectedCallback(null);
                    }
                    if (oldState == BLE_CONNECT_STATE_CONNECTING) {
                        onConnectedCallback(new DeviceCallbackException(ERROR_IS_DISCONNECTED));
                    }
                    fireEvent(EVENT_CONNECT_STATE_CHANGE, new BLEConnectStateChangeResult(BLEDevice.this, state, status));
                    if (enableReconnect && oldState != BLE_CONNECT_STATE_DISCONNECTING && oldState != BLE_CONNECT_STATE_CONNECTING && !isUpgrading()) {
                        tryReconnect();
                    }
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Clears the flag whatever the status, so a failed discovery also ends the retry loop.
            // No state change or connect answer happens here.
            ALogger.i("dev_init", new Object[]{"t", "0", "addr", getInfo(BLE_DEVICE_INFO_ADDRESS)});
            synchronized (BLEDevice.this) {
                isServiceDiscovering = false;
            }
            ALog.d(TAG, String.format("[%s] on services discovery status is %s ", bluetoothDevice.getAddress(), status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ALog.d(TAG, String.format("[%s] on characteristic read by %s, it is data [%s] and status is %s", bluetoothDevice.getAddress(), characteristic.getUuid().toString(), CommonUtils.bytesToHexString(characteristic.getValue()), status));
            super.onCharacteristicRead(gatt, characteristic, status);
            // Advances the queue whatever the status.
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ALog.d(TAG, String.format("[%s] on characteristic write by %s, it is data [%s] and status is %s", bluetoothDevice.getAddress(), characteristic.getUuid().toString(), CommonUtils.bytesToHexString(characteristic.getValue()), status));
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Completes one write or chunk and starts the next queued request, whatever the
            // status.
            next();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Completes a notification change (CCCD write) and advances the queue.
            next();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Only logs; the stored rssi in info is not updated.
            Log.d(TAG, String.format("[%s] on rssi change", rssi));
        }
    }

    @Override
    public void setting(DeviceSettingParams params, DeviceSettingCallback cb) {
        cb.onSuccess(BLEDevice.this, null);
    }

    @Override
    public void readSetting(DeviceSettingCallback cb) {
        cb.onSuccess(BLEDevice.this, null);
    }


    @Override
    public void stop(@NonNull DeviceCommandCallback cb) {
        stop(null, cb);
    }

    @Override
    public void setEnableReConnect(boolean enable) {
        this.enableReconnect = enable;
    }

    @Override
    public boolean isEnableReconnect() {
        return enableReconnect;
    }

    /**
     * 尝试连接
     */
    private void tryReconnect() {
        if (gatt == null) {
            return;
        }
        ALog.d(TAG, String.format("try to reconnect %s", bluetoothDevice.getAddress()));
        gatt.connect();
    }

    @Override
    public boolean isReadStartConfig() {
        return isReadStartConfig;
    }

    @Override
    public void setReadStartConfig(boolean isReadStartConfig) {
        this.isReadStartConfig = isReadStartConfig;
    }
}
