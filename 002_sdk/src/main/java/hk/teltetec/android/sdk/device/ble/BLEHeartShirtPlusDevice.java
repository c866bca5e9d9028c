/*
 * Drives a heart-monitoring shirt over BLE. After connect it schedules a heartbeat write every
 * five seconds, and once a connection succeeds it syncs the device clock. After service discovery
 * in application mode, it subscribes to notifications on service 0x1C00. onCharacteristicChanged
 * routes each notification by short UUID to a parser in bleProtocolParseAlg and publishes ECG or
 * heart-rate-and-alert events; for the write channel it passes one of four command replies, chosen
 * by the parsed key, to fireCommand. start and stop only toggle isStarted, which gates the
 * "EVENT_DEVICE_DATA" copies, and upgrades run through a DFU upgrader guarded by isUpgrading.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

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
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtPlusHeartbeatCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusSyncTimeCommandResult;

import java.io.File;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEHeartShirtPlusDevice extends DefaultBLEDevice {


    /**
     * Published for every parsed ECG packet from 0x1C01, whether started or not.
     */
    public static final String EVENT_SHIRT_ECG = "EVENT_SHIRT_ECG";

    /**
     * Published for every parsed heart-rate-and-alert packet from 0x1C02, whether started or not.
     */
    public static final String EVENT_SHIRT_HR_AND_ALERT = "EVENT_SHIRT_HR_AND_ALERT";

    /**
     * The four command keys below are answered by notifications on the write channel 0x1C0F and
     * told apart by the parsed key in onCharacteristicChanged.
     */
    public static final String CMD_SHIRT_SYNC_TIME = "CMD_SHIRT_SYNC_TIME";

    public static final String CMD_SHIRT_TIME_TAG = "CMD_SHIRT_TIME_TAG";

    public static final String CMD_SHIRT_LOCATION = "CMD_SHIRT_LOCATION";

    public static final String CMD_SHIRT_SETUP_RATE_ALERT = "CMD_SHIRT_SETUP_RATE_ALERT";

    //特征值UUID常量定义
    protected static final int PRIMARY_SERVICE_UUID = 0x1C00;//!< 第一服务UUID
    /**
     * Channel numbering differs from BLEHeartShirtDevice: here 0x1C01 carries ECG, and no separate
     * command-reply channel is defined.
     */
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID = 0x1C01; //!< 第一服务实时ECG数据特征通道UUID
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID = 0x1C02; //!< 第一服务实时心率及报警数据特征通道UUID
    /**
     * This is the target of the periodic heartbeat writes and the fallback channel in
     * getCommandChannelInfo; it is subscribed as well, since command replies come back on it.
     */
    protected static final int RIMARY_CHARACTERISTIC_WRITE_CMD_UUID = 0x1C0F; //!< 第一服务命令写入特征通道UUID


    /**
     * Each ECG event stream has its own single-thread executor that runs tasks one at a time in
     * submission order; rate events use the two-argument fireEvent instead.
     */
    private final ExecutorService ecgDataEventExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService ecgEventExecutor = Executors.newSingleThreadExecutor();

    private static final String TAG = BLEHeartShirtPlusDevice.class.getSimpleName();

    @Override
    public DeviceSettingResult getSetting() {
        // Reading settings is not supported, so callers always get null.
        return null;
    }

    @Override
    public void connect(int timeOut, DeviceConnectCallback deviceConnectCallback) {
        // The base connect runs first, and the heartbeat is scheduled only if the inherited timer
        // exists: first after 5000 ms, then every 5000 ms. Each call to connect adds one more task
        // to that timer.
        super.connect(timeOut, deviceConnectCallback);
        if (timer != null) {
            //定期发送心跳包
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Checked on every tick rather than once, because the upgrade or connection
                    // state can change between ticks; a skipped tick simply writes nothing.
                    if (!isUpgrading() && isConnected()) {
                        ALog.d(TAG, String.format("[%s] send to heart beat.", bluetoothDevice.getAddress()));
                        // Written straight to the characteristic rather than through command, so
                        // no reply is awaited or matched.
                        write(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID,
                                BLEHeartShirtPlusHeartbeatCommandParams.buildHeartbeatCommand());
                    }
                }
            }, 5000L, 5000L);
        }
    }

    @Override
    protected void fireConnected(DeviceCallbackException deviceCallbackException) {
        // The base handling runs first, and the clock sync follows only when state shows the link
        // connected, so a failed connect sends nothing.
        super.fireConnected(deviceCallbackException);
        if (state == BLE_CONNECT_STATE_CONNECTED) {
            //则在连接成功之后，进行同步时间
            command(CMD_SHIRT_SYNC_TIME,
                    new BLEHeartShirtSyncTimeCommandParams(new Date()),
                    new DeviceCommandCallback<BLEHeartShirtPlusSyncTimeCommandResult>() {
                        // The sync result is not used and an error is only printed, so a failed
                        // sync affects neither the connection nor isStarted.
                        @Override
                        public void onSuccess(Device device, BLEHeartShirtPlusSyncTimeCommandResult deviceCommandResult) {
                        }

                        @Override
                        public void onError(Device device, DeviceCallbackException deviceCallbackException) {
                            deviceCallbackException.printStackTrace();
                        }
                    });
        }
    }

    @Override
    protected CommandChannelInfo getCommandChannelInfo(String key) {
        // Keys the base class maps keep their channel; for any key it returns null for, the
        // command goes to characteristic 0x1C0F of service 0x1C00.
        CommandChannelInfo channelInfo = super.getCommandChannelInfo(key);
        if (channelInfo == null) {
            channelInfo = new CommandChannelInfo(key, PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID);
        }
        return channelInfo;
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return callback;
    }


    /**
     * Set by start and cleared by stop; read in the GATT callback to gate the EVENT_DEVICE_DATA
     * copies.
     */
    private boolean isStarted;

    @Override
    public void start(DeviceCommandParams params, DeviceCommandCallback cb) {
        // Unlike BLEHeartShirtDevice there is no firmware-version check here, because the clock
        // sync is sent at connect instead; the flag is set and success reported at once.
        isStarted = true;
        cb.onSuccess(this, null);
    }

    @Override
    public void stop(DeviceCommandParams params, DeviceCommandCallback cb) {
        // Only the flag changes: EVENT_SHIRT_ECG and EVENT_SHIRT_HR_AND_ALERT keep firing, and
        // only the EVENT_DEVICE_DATA copies stop.
        isStarted = false;
        //命令成功后返回成功
        cb.onSuccess(this, null);
    }

    @Override
    protected void onCommandTimeOut(String key) {

    }

    @Override
    public boolean upgrade(File firmwareFile, final DeviceUpgradeCallback cb) {
        // The checks run in this order: already upgrading, file exists, connected. Each failure
        // reports through cb.onError and returns false without touching isUpgrading, so a rejected
        // call cannot clear a running upgrade's flag.
        if (isUpgrading()) {//如果已经在升级
            cb.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE)); //在升级
            return false;
        }

        if (!firmwareFile.exists()) {//如果文件不存在
            cb.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS)); //文件不存在
            return false;//直接同步失败
        }

        if (!isConnected()) { //没有连接成功
            cb.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED)); //蓝牙连接已断开
            return false;//直接同步失败
        }

        // Wraps the caller's callback so isUpgrading is cleared on either outcome before
        // forwarding; start and status changes are dropped, and progress passes through unchanged.
        DeviceFirmwareUpgradeCallback proxyUpgradeCB = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device device) {
            }

            @Override
            public void onStatusChange(Device device, int status) {

            }

            @Override
            public void onProgress(Device device, long allSize, long currentSize) {
                cb.onProgress(device, allSize, currentSize);
            }

            @Override
            public void onSuccess(Device device) {
                isUpgrading = false;
                cb.onSuccess(device, null);
            }

            @Override
            public void onError(Device device, DeviceCallbackException callbackException) {
                isUpgrading = false;
                cb.onError(device, callbackException);
            }
        };

        // Set before the DFU starts, so the heartbeat task and any second upgrade call see it at
        // once; true only means the upgrade was launched.
        isUpgrading = true;//开始进行升级操作
        BLEFirmwareUpgradeBase bleFirmwareUpgrade = new BLEDfuFirmwareUpgrade(); //DFU升级
        bleFirmwareUpgrade.start(TeltetecAndroidSDK.getAppContext(), this, firmwareFile, proxyUpgradeCB);
        return true;
    }

    private boolean isUpgrading = false;

    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }

    @Override
    protected void afterRegisterCommand(String key, DeviceCommandCallback deviceCommandCallback) {
        super.afterRegisterCommand(key, deviceCommandCallback);

    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }


    private final DefaultBluetoothGattCallback callback = new DefaultBluetoothGattCallback() {

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Subscriptions happen only in application mode, and each characteristic is looked up
            // first so one the device lacks is skipped rather than passed to notify.
            if (isApplicationMode()) {
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID) != null) {
                    //注册通知
                    BLEHeartShirtPlusDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID, true);
                }
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID) != null) {
                    //注册通知
                    BLEHeartShirtPlusDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID, true);
                }
                // The write channel is subscribed too, since every command reply handled below
                // arrives as a notification on it.
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID) != null) {
                    //注册通知
                    BLEHeartShirtPlusDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID, true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            int uuid = getShortUUID(characteristic.getUuid());
            if (RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID == uuid) {//接收到ECG数据
                // The parser returns a packet-type key and a ptr handle; a result is fetched only
                // for the expected key with a non-zero ptr, so other packets and failed parses are
                // dropped.
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.HeartShirtPlusEcgChannelParse(characteristic.getValue());
                if (bleDataParseResult.key == CommandKey.HeartShirtPlusEcgEvent &&
                        bleDataParseResult.ptr != 0) {
                    final BLEHeartShirtEcgEventResult dataResult = bleProtocolParseAlg.getBLEHeartShirtEcgEventResult(bleDataParseResult.ptr);
                    fireEvent(EVENT_SHIRT_ECG, dataResult, ecgEventExecutor);
                    // The same ECG result object goes out under EVENT_SHIRT_ECG always, and under
                    // EVENT_DEVICE_DATA only while started.
                    if (isStarted) {
                        fireEvent("EVENT_DEVICE_DATA", dataResult, ecgDataEventExecutor);
                    }
                }
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID == uuid) { //收到实时心率及报警数据
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.HeartShirtPlusRealTimeChannelParse(characteristic.getValue());
                if (bleDataParseResult.key == CommandKey.HeartShirtPlusHrAndAlert &&
                        bleDataParseResult.ptr != 0) {
                    final BLEHeartShirtPlusRateEventResult dataResult = bleProtocolParseAlg.getBLEHeartShirtPlusRateEventResult(bleDataParseResult.ptr);
                    fireEvent(EVENT_SHIRT_HR_AND_ALERT, dataResult);
                    if (isStarted) {
                        fireEvent("EVENT_DEVICE_DATA", dataResult);
                    }
                }
            } else if (RIMARY_CHARACTERISTIC_WRITE_CMD_UUID == uuid) {
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.HeartShirtPlusWriteChannelParse(characteristic.getValue());
                // Keys other than the four cases leave the reply unhandled, and within each case
                // the result is fetched only for a non-zero ptr.
                switch (bleDataParseResult.key) {
                    case CommandKey.HeartShirtPlusSyncTime: // 同步时间
                        if (bleDataParseResult.ptr != 0) {
                            final BLEHeartShirtPlusSyncTimeCommandResult dataResult = bleProtocolParseAlg.getBLEHeartShirtPlusSyncTimeCommandResult(bleDataParseResult.ptr);
                            // This is the reply to the sync sent from fireConnected, whose
                            // callback ignores the result.
                            fireCommand(CMD_SHIRT_SYNC_TIME, dataResult);
                        }
                        break;
                    case CommandKey.HeartShirtPlusTimeTag: // 时间标记
                        if (bleDataParseResult.ptr != 0) {
                            fireCommand(CMD_SHIRT_TIME_TAG, bleProtocolParseAlg.getBLEHeartShirtPlusTimeTagCommandResult(bleDataParseResult.ptr));
                        }
                        break;
                    case CommandKey.HeartShirtPlusLocation: // 位置
                        if (bleDataParseResult.ptr != 0) {
                            fireCommand(CMD_SHIRT_LOCATION, bleProtocolParseAlg.getBLEHeartShirtPlusLocationCommandResult(bleDataParseResult.ptr));
                        }
                        break;
                    case CommandKey.HeartShirtPlusSetupRateAlert: // 心率报警设置
                        if (bleDataParseResult.ptr != 0) {
                            // Passes the rate-alert setup result to fireCommand under
                            // CMD_SHIRT_SETUP_RATE_ALERT.
                            fireCommand(CMD_SHIRT_SETUP_RATE_ALERT, bleProtocolParseAlg.getBLEHeartShirtPlusReteAlertCommandResult(bleDataParseResult.ptr));
                        }
                        break;
                }
            }
        }
    };
}
