/*
 * Drives a belt sensor over BLE, where commands and their replies share one write-and-notify
 * characteristic, and a force-sensor (FSS) characteristic and three accelerometer characteristics
 * stream samples. start, stop and readStartConfig send commands whose replies arrive in the GATT
 * callback, are parsed there and handed to fireCommand. Their success handlers keep isStarted and
 * startConfig matching the device's collection state. Accelerometer notifications only refresh the
 * stored accX/accY/accZ buffers, while each FSS notification is parsed together with the latest of
 * them and fired as events. connect adds a periodic heartbeat, and upgrade runs a DFU firmware
 * transfer guarded by the isUpgrading flag.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolParseAlg;
import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.ota.DeviceFirmwareUpgradeCallback;
import hk.teltetec.android.sdk.device.ota.dfu.BLEDfuFirmwareUpgrade;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyCollectStartOrStopCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyHeartbeatCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyRangeCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyQueryStatusCommandResult;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class BLEBeltPregnDevice extends DefaultBLEDevice {

    /**
     * 查询状态
     */
    public final static String CMD_PREGNANCY_QUERY_STATUS = "CMD_PREGNANCY_QUERY_STATUS";
    /**
     * 开始或停止采集
     */
    public final static String CMD_PREGNANCY_COLLECT_START_OR_STOP = "CMD_PREGNANCY_COLLECT_START_OR_STOP";
    /**
     * FSS/ACC 传感数据
     */
    public final static String EVENT_PREGNANCY_FSS_ACC = "EVENT_PREGNANCY_FSS_ACC";
    /**
     * 主服务UUID
     **/
    protected final static int PRIMARY_SERVICE_UUID = 0x1C00;
    /**
     * FSS传感器通道(Charactristic UUID)
     */
    protected final static int RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID = 0x1C03;
    /**
     * ACC 3通道(Charactristic UUID)
     */
    protected final static int RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID = 0x1C04;
    /**
     * Y and Z axis channels of the accelerometer, next to X at 0x1C04; in this class their data is
     * only stored, never parsed on its own.
     */
    protected final static int RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID = 0x1C05;
    protected final static int RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID = 0x1C06;
    /**
     * 控制通道(Charactristic UUID)
     **/
    protected final static int RIMARY_CHARACTERISTIC_WRITE_AND_NOTIFY_CMD_UUID = 0x1C0F;

    @Override
    protected BLEDevice.CommandChannelInfo getCommandChannelInfo(String command) {
        // The base mapping wins; any command it returns null for is written to characteristic
        // 0x1C0F on service 0x1C00.
        BLEDevice.CommandChannelInfo info = super.getCommandChannelInfo(command);
        if (info == null) {
            return new BLEDevice.CommandChannelInfo(command, PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_AND_NOTIFY_CMD_UUID);
        } else {
            return info;
        }
    }


    @Override
    protected void onCommandTimeOut(String command) {

    }

    @Override
    protected void afterRegisterCommand(String command,
                                        DeviceCommandCallback callback) {
        super.afterRegisterCommand(command, callback);
    }

    private static final String TAG = BLEBeltPregnDevice.class.getSimpleName();

    @Override
    public void start(@NonNull DeviceCommandParams params, @NonNull final DeviceCommandCallback cb) {
        // A null params falls back to the default start parameters, so start(null, cb) begins
        // collection.
        if (null == params) {
            params = BLEPregnancyCollectStartOrStopCommandParams.buildStartCommandParams();
        }
        // The reply comes back through onCharacteristicChanged under CommandKey.PregnancyCollect,
        // and state changes only on success, so a failed command leaves isStarted and startConfig
        // as they were.
        command(CMD_PREGNANCY_COLLECT_START_OR_STOP, params, new DeviceCommandCallback<BLEPregnancyADCollectCommandResult>() {
            @Override
            public void onSuccess(Device device, BLEPregnancyADCollectCommandResult result) {
                isStarted = true;
                // A fresh map is built each time, so a caller holding the previous startConfig
                // keeps its old values; the keys r0, fssRate, accRange and accRate match those
                // readStartConfig stores.
                startConfig = new HashMap<String, Object>();
                startConfig.put("r0", result.getR0());
                startConfig.put("fssRate", result.getFssRate());
                startConfig.put("accRange", result.getAccRange());
                startConfig.put("accRate", result.getAccRate());
                cb.onSuccess(device, result);
            }

            @Override
            public void onError(Device device, DeviceCallbackException exp) {
                cb.onError(device, exp);
            }
        });
    }

    @Override
    public void stop(DeviceCommandParams params, @NonNull final DeviceCommandCallback cb) {
        // Uses the same command name as start, so the params alone decide the direction; a null
        // params becomes the default stop parameters.
        if (null == params) {
            params = BLEPregnancyCollectStartOrStopCommandParams.buildStopCommandParams();
        }
        command(CMD_PREGNANCY_COLLECT_START_OR_STOP, params, new DeviceCommandCallback() {
            @Override
            public void onSuccess(Device device, DeviceCommandResult result) {
                isStarted = false;
                // Set to null rather than emptied, so getStartConfig returns null while collection
                // is stopped.
                startConfig = null;
                cb.onSuccess(device, result);
            }

            @Override
            public void onError(Device device, DeviceCallbackException exp) {
                cb.onError(device, exp);
            }
        });
    }

    @Override
    public void readStartConfig(final DeviceCommandCallback cb) {
        // Outside application mode no status is queried: the device is reported as stopped and cb
        // succeeds with a null result.
        if (!isApplicationMode()) {
            isStarted = false;
            startConfig = null;
            cb.onSuccess(this, null);
        } else {
            command(CMD_PREGNANCY_QUERY_STATUS, new BLEPregnancyRangeCommandParams(), 10, new DeviceCommandCallback<BLEPregnancyQueryStatusCommandResult>() {
                @Override
                public void onSuccess(Device device, BLEPregnancyQueryStatusCommandResult result) {
                    /** 采集开始或停止: 0-停止(采集), 1-开始(采集) */
                    isStarted = result.getCollectSendStatus() == 0x01;
                    // Any status other than 0x01 counts as stopped; for example, both 0x00 and
                    // 0x02 clear startConfig.
                    if (isStarted) {
                        startConfig = new HashMap<String, Object>();
                        startConfig.put("r0", result.getR0());
                        startConfig.put("fssRate", result.getFssRate());
                        startConfig.put("accRange", result.getAccRange());
                        startConfig.put("accRate", result.getAccRate());
                    } else {
                        startConfig = null;
                    }
                    // cb always receives null, so callers read the outcome through isStarted() and
                    // getStartConfig() afterwards.
                    cb.onSuccess(device, null);
                }

                @Override
                public void onError(Device device, DeviceCallbackException exp) {
                    cb.onError(device, exp);
                }
            });
        }

    }

    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }

    @Override
    public void connect(int timeout, DeviceConnectCallback cb) {
        super.connect(timeout, cb);
        // The heartbeat is scheduled only when the inherited timer exists; it first fires after
        // 4000 ms and then every 4000 ms, and a tick sends nothing while upgrading or
        // disconnected.
        if (null != timer) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isUpgrading() && isConnected()) {
                        ALog.d(TAG, String.format("[%s] send to heart beat.", bluetoothDevice.getAddress()));
                        // Written directly to the command characteristic rather than through
                        // command(), so no callback is registered for any reply.
                        write(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_AND_NOTIFY_CMD_UUID,
                                BLEPregnancyHeartbeatCommandParams.buildHeartbeatCommand());
                    }
                }
            }, 4 * 1000, 4 * 1000);
        }
    }

    @Override
    public boolean upgrade(@NonNull File file, @NonNull final DeviceUpgradeCallback cb) {
        // The checks run in this order: an upgrade already running, then a missing file, then a
        // lost connection. The first that fails is reported to cb, and false is returned without
        // starting anything.
        if (isUpgrading()) {
            cb.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE));
            return false;
        } else if (!file.exists()) {
            cb.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS));
            return false;
        } else if (!isConnected()) {
            cb.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return false;
        }
        DeviceFirmwareUpgradeCallback callback = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device device) {

            }

            @Override
            public void onStatusChange(Device device, int status) {

            }

            @Override
            public void onProgress(Device device, long max, long progress) {
                cb.onProgress(device, max, progress);
            }

            @Override
            public void onSuccess(Device device) {
                isUpgrading = false;
                cb.onSuccess(device, null);
            }

            @Override
            public void onError(Device device, DeviceCallbackException exp) {
                isUpgrading = false;
                cb.onError(device, exp);
            }
        };
        // Set before the DFU starts, so a second upgrade call and the heartbeat back off at once;
        // the callback above clears it on success or error.
        isUpgrading = true;
        BLEFirmwareUpgradeBase base = new BLEDfuFirmwareUpgrade();
        base.start(TeltetecAndroidSDK.getAppContext(), this, file, callback);
        return true;
    }

    /**
     * In this class it is cleared only by the upgrade callback's onSuccess or onError.
     */
    protected boolean isUpgrading = false;

    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * True after a successful start or a status query that reports collection, and false after
     * stop; it also gates the EVENT_DEVICE_DATA event.
     */
    private boolean isStarted = false;

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Null until collection is known to be running; start and readStartConfig replace it rather
     * than modify it.
     */
    private Map<String, Object> startConfig;

    @Override
    public Map<String, Object> getStartConfig() {
        return startConfig;
    }

    /**
     * Returned by getBluetoothGattCallback; both overrides run the default callback's behaviour
     * first.
     */
    protected class BeltPregnBluetoothGattCallback extends DefaultBLEDevice.DefaultBluetoothGattCallback {

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Notifications are switched on only in application mode and only for characteristics
            // the device exposes, so a device lacking one channel still gets the others.
            if (isApplicationMode()) {
                if (null != getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID)) {
                    BLEBeltPregnDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID, true);
                }
                if (null != getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID)) {
                    BLEBeltPregnDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID, true);
                }
                if (null != getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID)) {
                    BLEBeltPregnDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID, true);
                }
                if (null != getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID)) {
                    BLEBeltPregnDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID, true);
                }
                if (null != getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_AND_NOTIFY_CMD_UUID)) {
                    BLEBeltPregnDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_AND_NOTIFY_CMD_UUID, true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] tdata = characteristic.getValue();
            // Each notification is routed by comparing its short UUID with the constants above.
            int uuid = getShortUUID(characteristic.getUuid());
            if (RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID == uuid) {
                // The FSS frame drives parsing and is combined with whatever arrived last on each
                // ACC axis; those buffers start as 20 zero bytes, so frames before the first ACC
                // notifications carry zeros.
                resister = tdata;
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult =
                        bleProtocolParseAlg.PregnancySeneorChannelParse(resister, accX, accY, accZ);
                if (bleDataParseResult.key == CommandKey.PregnancySensorsEvent) {
                    BLEPregnancyFssAccEventResult result =
                            bleProtocolParseAlg.getBLEPregnancyFssAccEventResult(bleDataParseResult.ptr);
                    // Stamped with the time the notification was handled on this side.
                    result.setDate(new Date());
                    /** 发送事件 - 普通事件 */
                    fireEvent(EVENT_PREGNANCY_FSS_ACC, result);
                    // The FSS/ACC event is always fired; the generic EVENT_DEVICE_DATA copy goes
                    // out only while collection is started.
                    if(isStarted()){
                        fireEvent("EVENT_DEVICE_DATA", result);
                    }
                }
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID == uuid) {
                // Only stored for the next FSS frame; no event is fired here.
                accX = tdata;
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID == uuid) {
                accY = tdata;
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID == uuid) {
                accZ = tdata;
            } else if (RIMARY_CHARACTERISTIC_WRITE_AND_NOTIFY_CMD_UUID == uuid) {
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult =
                        bleProtocolParseAlg.PregnancyHistoryChannelParse(tdata);
                // A reply with a zero ptr is dropped, so a pending command gets no result from
                // that frame, and any other key is ignored.
                switch (bleDataParseResult.key) {
                    case CommandKey.PregnancyRange:
                        if (0 != bleDataParseResult.ptr) {
                            // PregnancyRange replies answer the status query sent by
                            // readStartConfig.
                            fireCommand(CMD_PREGNANCY_QUERY_STATUS,
                                    bleProtocolParseAlg.getBLEPregnancyQueryStatusCommandResult(bleDataParseResult.ptr));
                        }
                        break;
                    case CommandKey.PregnancyCollect:
                        if (0 != bleDataParseResult.ptr) {
                            fireCommand(CMD_PREGNANCY_COLLECT_START_OR_STOP,
                                    bleProtocolParseAlg.getBLEPregnancyADCollectCommandResult(bleDataParseResult.ptr));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the latest FSS frame; the array read from the characteristic is stored here without a
     * copy being made in this class.
     */
    protected byte[] resister = new byte[20];

    /**
     * Latest value of each ACC axis, 20 zero bytes until that axis's first notification.
     */
    protected byte[] accX = new byte[20];

    protected byte[] accY = new byte[20];

    protected byte[] accZ = new byte[20];

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return bluetoothGattCallback;
    }

    /**
     * Created along with the device instance; getBluetoothGattCallback always returns this same
     * object.
     */
    BeltPregnBluetoothGattCallback bluetoothGattCallback =
            new BeltPregnBluetoothGattCallback();
}
