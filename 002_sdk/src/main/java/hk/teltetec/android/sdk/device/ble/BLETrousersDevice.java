/*
 * Drives a trouser-type BLE sensor device on top of DefaultBLEDevice, using 16-bit characteristic
 * ids under service 0x1c00. Commands go out on one write characteristic unless the base class
 * supplies another channel, and a heartbeat is written every 5 seconds once connect has set up the
 * timer. Replies and streams come back as notifications on six characteristics: the GATT callback
 * parses each one and either fires an event or hands a typed result to fireCommand under the
 * matching action name. Collection state (isStarted, startConfig) is kept in step by start, stop
 * and readStartConfig, and firmware upgrade runs through a DFU helper guarded by isUpgrading.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;
import android.util.Log;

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
import hk.teltetec.android.sdk.device.params.ble.trousers.BLETrousersCollectStartOrStopCommandParams;
import hk.teltetec.android.sdk.device.params.ble.trousers.BLETrousersHeartbeatCommandParams;
import hk.teltetec.android.sdk.device.params.ble.trousers.BLETrousersRangeCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersQueryStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersRealDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryEventResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Device class for the trousers sensor; its state is touched both by public command methods and by
 * the GATT callback.
 */
public class BLETrousersDevice extends DefaultBLEDevice {

    //======================================================================================
    // events
    //======================================================================================
    public static final String EVENT_TROUSERS_REALTIME = "EVENT_TROUSERS_REALTIME";
    /**
     * Fired when the real-time channel's parse yields an activity-remind key;
     * EVENT_TROUSERS_REALTIME is fired for step-or-breathe keys on the same channel.
     */
    public static final String EVENT_TROUSERS_SEDENTARY = "EVENT_TROUSERS_SEDENTARY";
    /**
     * Fired for every parsed FSS packet, which combines the FSS bytes with the latest buffered
     * acceleration axes.
     */
    public static final String EVENT_TROUSERS_FSS_ACC = "EVENT_TROUSERS_FSS_ACC";

    //======================================================================================
    // commands
    //======================================================================================
    public static final String CMD_TROUSERS_HISTORY_STEP = "CMD_TROUSERS_HISTORY_STEP";
    /**
     * Each action name is both passed to command() and used in fireCommand when the matching reply
     * is parsed on the command channel.
     */
    public static final String CMD_TROUSERS_HISTORY_BREATH = "CMD_TROUSERS_HISTORY_BREATH";
    public static final String CMD_TROUSERS_SECTION_BREATH = "CMD_TROUSERS_SECTION_BREATH";
    public static final String CMD_TROUSERS_SECTION_STEP = "CMD_TROUSERS_SECTION_STEP";
    public static final String CMD_TROUSERS_HISTORY_TRIP = "CMD_TROUSERS_HISTORY_TRIP";
    public static final String CMD_TROUSERS_SYNC_TIME = "CMD_TROUSERS_SYNC_TIME";
    public static final String CMD_TROUSERS_COLLECT_START_OR_STOP = "CMD_TROUSERS_COLLECT_START_OR_STOP";
    public static final String CMD_TROUSERS_QUERY_STATUS = "CMD_TROUSERS_QUERY_STATUS";
    public static final String CMD_TROUSERS_CLEAR_DATA = "CMD_TROUSERS_CLEAR_DATA";

    /**
     * Sedentary history and config replies are routed by the TrousersSedentary and
     * TrousersSedentaryConfig parse keys.
     */
    public static final String CMD_TROUSERS_HISTORY_SEDENTARY = "CMD_TROUSERS_HISTORY_SEDENTARY";
    public static final String CMD_TROUSERS_SEDENTARY_CONFIG = "CMD_TROUSERS_SEDENTARY_CONFIG";

    //======================================================================================
    // uuids
    //======================================================================================

    protected static final int PRIMARY_SERVICE_UUID = 0x1c00;
    /**
     * Notify characteristics 0x1c01 to 0x1c06 carry, in order, command replies, real-time
     * step/breath/remind data, FSS packets and the X, Y and Z acceleration axes.
     */
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID = 0x1c01;
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID = 0x1c02;
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID = 0x1c03;
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID = 0x1c04;
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID = 0x1c05;
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID = 0x1c06;
    /**
     * Single write characteristic used as the default channel for every command and for the
     * heartbeat.
     */
    protected static final int RIMARY_CHARACTERISTIC_WRITE_CMD_UUID = 0x1c0f;

    /**
     * Each buffer is replaced wholesale by the latest notification on its characteristic; until
     * the first notification arrives the parser gets a 20-byte zero-filled array.
     */
    protected byte[] resister = new byte[20];//接收resister包消息
    protected byte[] accX = new byte[20];//接收accx包消息
    protected byte[] accY = new byte[20];//接收accy包消息
    protected byte[] accZ = new byte[20];//接收accz包消息

    private static final String TAG = BLETrousersDevice.class.getSimpleName();


    /**
     * True after a successful start or a status query reporting collection on; also gates the
     * extra EVENT_DEVICE_DATA firing in the GATT callback.
     */
    private boolean isStarted;
    /**
     * Holds keys r0, fssRate, accRange and accRate from the device reply; null whenever isStarted
     * is false.
     */
    private Map<String, Object> startConfig;

    @Override
    protected CommandChannelInfo getCommandChannelInfo(String commandAction) {
        // The base class gets first choice of channel; only when it returns null does the command
        // fall back to the primary write characteristic.
        CommandChannelInfo channelInfo = super.getCommandChannelInfo(commandAction);
        if (channelInfo == null) {
            channelInfo = new CommandChannelInfo(commandAction,
                    PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID);
        }
        return channelInfo;
    }

    @Override
    protected void afterRegisterCommand(String commandAction, DeviceCommandCallback callback) {
        super.afterRegisterCommand(commandAction, callback);
    }

    @Override
    protected void onCommandTimeOut(String commandAction) {
    }

    /**
     * Connects through the base class, then adds a repeating heartbeat on the base timer, first
     * after 5000 ms and then every 5000 ms.
     */
    @Override
    public void connect(int timeOut, DeviceConnectCallback callback) {
        super.connect(timeOut, callback);
        if (timer == null) return; // refused (401, 403): no timer, no heartbeat
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on each tick, so the timer keeps running but writes nothing during an
                // upgrade or while the link is down.
                if (!isUpgrading() && isConnected()) {
                    ALog.d(TAG, String.format("[%s] send to heart beat.", bluetoothDevice.getAddress()));
                    write(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID,
                            BLETrousersHeartbeatCommandParams.buildHeartbeatCommand());
                }
            }
        }, 5000, 5000);
    }

    /**
     * Set true just before the DFU helper starts and cleared only by its success or error
     * callback.
     */
    protected boolean isUpgrading = false;

    /***
     * 开始 采集传感器数据
     * @param params
     * @param callback 指令结果对象 {@link DeviceCommandResult}
     */
    @Override
    public void start(@NonNull DeviceCommandParams params,
                      @NonNull final DeviceCommandCallback callback) {
        // A null params is replaced by the default start parameters, so callers may pass null
        // despite the annotation.
        if (params == null) params = BLETrousersCollectStartOrStopCommandParams.buildStartCommandParams();
        command(CMD_TROUSERS_COLLECT_START_OR_STOP, params, new DeviceCommandCallback<BLETrousersADCollectCommandResult>() {
            @Override
            public void onSuccess(Device device, BLETrousersADCollectCommandResult result) {
                // The device's reply carries the active configuration, so startConfig mirrors what
                // the sensor reports rather than what was requested.
                isStarted = true;
                startConfig = new HashMap<String, Object>();
                startConfig.put("r0", result.getR0());
                startConfig.put("fssRate", result.getFssRate());
                startConfig.put("accRange", result.getAccRange());
                startConfig.put("accRate", result.getAccRate());
                callback.onSuccess(device, result);
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {

                // On error isStarted and startConfig keep their previous values.
                callback.onError(device, error);
            }
        });
    }

    /**
     * 停止 采集传感器数据
     *
     * @param params
     * @param callback 指令结果对象 {@link DeviceCommandResult}
     */
    @Override
    public void stop(DeviceCommandParams params, @NonNull final DeviceCommandCallback callback) {
        // Stop shares the start action name; the reply to either arrives through the
        // TrousersCollect parse branch.
        if (params == null) params = BLETrousersCollectStartOrStopCommandParams.buildStopCommandParams();
        command(CMD_TROUSERS_COLLECT_START_OR_STOP, params, new DeviceCommandCallback() {
            @Override
            public void onSuccess(Device device, DeviceCommandResult result) {
                // Only a successful reply clears the state; on error the device is still treated
                // as collecting.
                isStarted = false;
                startConfig = null;
                callback.onSuccess(device, result);
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {

                callback.onError(device, error);
            }
        });
    }

    @Override
    public void readStartConfig(final DeviceCommandCallback callback) {
        // Outside application mode no query is sent: the device is treated as not collecting and
        // the callback succeeds at once with a null result.
        if (!isApplicationMode()) {
            isStarted = false;
            startConfig = null;
            callback.onSuccess(this, null);
            return;
        }
        // The query passes the current time in BLETrousersRangeCommandParams and uses a 10-unit
        // timeout instead of the default.
        final int commandTimeout = 10;
        command(CMD_TROUSERS_QUERY_STATUS, new BLETrousersRangeCommandParams(System.currentTimeMillis()),
                commandTimeout, new DeviceCommandCallback<BLETrousersQueryStatusCommandResult>() {
                    @Override
                    public void onSuccess(Device d, BLETrousersQueryStatusCommandResult r) {
                        // Only a status of 1 counts as collecting; any other value clears
                        // startConfig. The caller gets a null result and reads isStarted and
                        // getStartConfig afterwards.
                        isStarted = r.getCollectSendStatus() == 1;
                        if (isStarted) {
                            startConfig = new HashMap<String, Object>();
                            startConfig.put("r0", r.getR0());
                            startConfig.put("fssRate", r.getFssRate());
                            startConfig.put("accRange", r.getAccRange());
                            startConfig.put("accRate", r.getAccRate());
                        } else {
                            startConfig = null;
                        }
                        callback.onSuccess(d, null);
                    }

                    @Override
                    public void onError(Device d, DeviceCallbackException e) {
                        callback.onError(d, e);
                    }
                });
    }

    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }

    /**
     * 升级当前设备
     *
     * @param firmware 固件文件
     * @param callback 设备升级回调
     * @return 是否正常进入开始固件升级流程
     */
    @Override
    public boolean upgrade(@NonNull File firmware, @NonNull final DeviceUpgradeCallback callback) {
        // Checks run in this order and each rejection reports an error and returns false without
        // touching isUpgrading, e.g. a missing file while already upgrading yields
        // ERROR_ALREADY_UPGRADE.
        if (isUpgrading()) {
            callback.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE));
            return false;
        }
        if (!firmware.exists()) {
            callback.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS));
            return false;
        }
        if (!isConnected()) {
            callback.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return false;
        }
        // Adapter forwards progress, success and error to the caller and ignores start and status
        // changes; success and error also end the upgrading state.
        DeviceFirmwareUpgradeCallback upgradeCallback = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device d) {

            }

            @Override
            public void onStatusChange(Device device, int status) {

            }

            @Override
            public void onProgress(Device device, long total, long progress) {
                callback.onProgress(device, total, progress);
            }

            @Override
            public void onSuccess(Device device) {
                isUpgrading = false;
                callback.onSuccess(device, null);
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                isUpgrading = false;
                callback.onError(device, error);
            }
        };
        // Set before the helper starts so that a second upgrade call is rejected and the heartbeat
        // is suppressed from the first moment; true only means the flow began, and the outcome
        // arrives through the callback.
        isUpgrading = true;
        BLEFirmwareUpgradeBase upgrade = new BLEDfuFirmwareUpgrade();
        upgrade.start(TeltetecAndroidSDK.getAppContext(), this, firmware, upgradeCallback);
        return true;
    }

    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }

    /***
     * 开始配置参数
     *
     * @return 开始配置参数
     */
    @Override
    public Map<String, Object> getStartConfig() {
        return startConfig;
    }

    /**
     * 是否已经开始采集数据
     *
     * @return
     */
    @Override
    public boolean isStarted() {
        return isStarted;
    }

    //######################################################################################
    // GATT callback
    //######################################################################################
    protected class TrousersDeviceBluetoothGattCallback extends DefaultBluetoothGattCallback {
        /**
         * Plain constructor; all behaviour is in the overridden GATT callbacks.
         */
        protected TrousersDeviceBluetoothGattCallback() {
            super();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The base handling runs first; notifications are then enabled only in application
            // mode, and a characteristic missing from the discovered services is skipped.
            super.onServicesDiscovered(gatt, status);
            if (isApplicationMode()) {
                BluetoothGattCharacteristic characteristic;
                characteristic = getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID);
                if (characteristic != null) BLETrousersDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID, true);
                characteristic = getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID);
                if (characteristic != null) BLETrousersDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID, true);
                characteristic = getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID);
                if (characteristic != null) BLETrousersDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID, true);
                characteristic = getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID);
                if (characteristic != null) BLETrousersDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID, true);
                characteristic = getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID);
                if (characteristic != null) BLETrousersDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID, true);
                characteristic = getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID);
                if (characteristic != null) BLETrousersDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID, true);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications are dispatched by the 16-bit short form of the characteristic UUID.
            int characteristicUUID = getShortUUID(characteristic.getUuid());

            if (RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID == characteristicUUID) {
                //Real-time data获取
                BLEProtocolParseAlg.BLEDataParseResult realtime = bleProtocolParseAlg.TrousersRealTimeChannelParse(characteristic.getValue());
                // A zero ptr means the parse produced no result, so nothing is fired; any other
                // key on this channel is ignored.
                if (realtime.key == CommandKey.TrousersNotifyStepOrBreathe && realtime.ptr != 0) {
                    BLETrousersRealDataEventResult result = bleProtocolParseAlg.getBLETrousersRealDataEventResult(realtime.ptr);
                    fireEvent(EVENT_TROUSERS_REALTIME, result);
                    // Every parsed sample fires its specific event, and while collecting also the
                    // generic EVENT_DEVICE_DATA.
                    if (isStarted())
                        fireEvent("EVENT_DEVICE_DATA",result);
                } else if (realtime.key == CommandKey.TrousersNotifyActRemind && realtime.ptr != 0) {
                    BLETrousersSedentaryEventResult result = bleProtocolParseAlg.getBLETrousersSedentaryEventResult(realtime.ptr);
                    fireEvent(EVENT_TROUSERS_SEDENTARY, result);
                    if (isStarted())
                        fireEvent("EVENT_DEVICE_DATA",result);

                }
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_FSS_UUID == characteristicUUID) {
                // The FSS packet is parsed together with whatever X, Y and Z packets were last
                // received, so the axis notifications must arrive before their FSS packet to be
                // combined into the same sample.
                resister = characteristic.getValue();
                BLEProtocolParseAlg.BLEDataParseResult fss = bleProtocolParseAlg.TrousersSeneorChannelParse(resister, accX, accY, accZ);
                if (fss.key == CommandKey.TrousersSensorsEvent) {    //FSS数据的获取

                    BLETrousersFssAccEventResult result = bleProtocolParseAlg.getBLETrousersFssAccEventResult(fss.ptr);
                    // The timestamp is the phone's clock at the moment the packet was handled, not
                    // a time sent by the device.
                    result.setDate(new Date());//接收到数据后的时刻
                    fireEvent(EVENT_TROUSERS_FSS_ACC, result);
                    if (isStarted())
                        fireEvent("EVENT_DEVICE_DATA",result);
                }
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_ACC_X_UUID == characteristicUUID) {
                // Axis packets are only buffered here; they produce no event until the next FSS
                // packet.
                accX = characteristic.getValue();
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_ACC_Y_UUID == characteristicUUID) {
                accY = characteristic.getValue();
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_ACC_Z_UUID == characteristicUUID) {
                accZ = characteristic.getValue();
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID == characteristicUUID) {
                // Command replies are logged as hex, parsed, and mapped from parse key to command
                // action; keys without a case are dropped.
                byte[] command = characteristic.getValue();
                Log.d(TAG,CommonUtils.bytesToHexString(command));
                BLEProtocolParseAlg.BLEDataParseResult result = bleProtocolParseAlg.TrousersHistoryChannelParse(command);
                switch (result.key) {
                    case CommandKey.TrousersSyncTime:
                        if (result.ptr != 0) {
                            fireCommand(CMD_TROUSERS_SYNC_TIME, bleProtocolParseAlg.getBLETrousersSyncTimeCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersSectionStep:
                        if (result.ptr != 0) {
                            fireCommand(CMD_TROUSERS_SECTION_STEP, bleProtocolParseAlg.getBLETrousersSectionStepCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersSectionBreathe:
                        if (result.ptr != 0) {
                            //呼吸,段数据
                            fireCommand(CMD_TROUSERS_SECTION_BREATH, bleProtocolParseAlg.getBLETrousersSectionBreathCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersStep:
                        if (result.ptr != 0) {
                            fireCommand(CMD_TROUSERS_HISTORY_STEP, bleProtocolParseAlg.getBLETrousersStepCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersTrip:
                        if (result.ptr != 0) {
                            fireCommand(CMD_TROUSERS_HISTORY_TRIP, bleProtocolParseAlg.getBLETrousersTripCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersCollect:
                        if (result.ptr != 0) {
                            // Delivered under the shared start/stop action, so whichever of the
                            // two is pending receives this result.
                            fireCommand(CMD_TROUSERS_COLLECT_START_OR_STOP, bleProtocolParseAlg.getBLETrousersADCollectCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersClearAll:
                        if (result.ptr != 0) {
                            fireCommand(CMD_TROUSERS_CLEAR_DATA, bleProtocolParseAlg.getBLETrousersClearAllCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersRange:
                        if (result.ptr != 0) {
                            //QUERY STATUS
                            fireCommand(CMD_TROUSERS_QUERY_STATUS, bleProtocolParseAlg.getBLETrousersQueryStatusCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrouserBreathe:
                        if (result.ptr != 0) {
                            //HISTORY BREATH
                            fireCommand(CMD_TROUSERS_HISTORY_BREATH, bleProtocolParseAlg.getBLETrousersBreathCommandResult(result.ptr));
                        }
                        break;

                    case CommandKey.TrousersSedentary:
                        if (result.ptr != 0) {
                            //SEDENTARY
                            fireCommand(CMD_TROUSERS_HISTORY_SEDENTARY, bleProtocolParseAlg.getBLETrousersSedentaryCommandResult(result.ptr));
                        }
                        break;
                    case CommandKey.TrousersSedentaryConfig:
                        if (result.ptr != 0) {
                            //SEDENTARY CONFIG
                            fireCommand(CMD_TROUSERS_SEDENTARY_CONFIG, bleProtocolParseAlg.getBLETrousersSedentaryConfigCommandResult(result.ptr));
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return bluetoothGattCallback;
    }

    /**
     * Created with the device instance and returned by getBluetoothGattCallback, so the base class
     * receives this subclass's parsing callbacks.
     */
    TrousersDeviceBluetoothGattCallback bluetoothGattCallback = new TrousersDeviceBluetoothGattCallback();
}
