/*
 * Drives a heart-monitoring shirt over BLE. After service discovery in application mode, it
 * subscribes to notifications on service 0x1C00. onCharacteristicChanged routes each notification
 * by short UUID to a parser in bleProtocolParseAlg. It then publishes the parsed result as an ECG
 * or heart-rate event, or hands it to fireCommand as a history or time-sync reply. The isStarted
 * flag is set by start and cleared by stop, and it decides whether ECG and rate data are also
 * published as "EVENT_DEVICE_DATA". With firmware major version 3 or above, start first syncs the
 * clock. Firmware upgrades run through a DFU upgrader guarded by isUpgrading.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolParseAlg;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.ota.DeviceFirmwareUpgradeCallback;
import hk.teltetec.android.sdk.device.ota.dfu.BLEDfuFirmwareUpgrade;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.shirt.BLEHeartShirtSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSyncTimeCommandResult;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class BLEHeartShirtDevice extends DefaultBLEDevice {

    /**
     * Event keys for parsed live data: EVENT_SHIRT_HEART carries rate results from 0x1C02 and
     * EVENT_SHIRT_ECG carries ECG results from 0x1C03, and both are published whether or not the
     * device is started.
     */
    public static final String EVENT_SHIRT_HEART = "EVENT_SHIRT_HEART";
    public static final String EVENT_SHIRT_ECG = "EVENT_SHIRT_ECG";

    /**
     * Command keys passed to fireCommand: the history heart-rate reply arrives on notify channel
     * 0x1C01, while the time-sync reply arrives as a notification on the write channel 0x1C0F.
     */
    public static final String CMD_SHIRT_HISTORY_HEART = "CMD_SHIRT_HISTORY_HEART";
    public static final String CMD_SHIRT_SYNC_TIME = "CMD_SHIRT_SYNC_TIME";


    //特征值UUID常量定义
    protected static final int PRIMARY_SERVICE_UUID = 0x1C00;//!< 第一服务UUID
    /**
     * Each changed characteristic is reduced with getShortUUID and compared against these values,
     * so a notification matching none of them is ignored.
     */
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID = 0x1C01; //!< 第一服务命令反馈特征通道UUID
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID = 0x1C02; //!< 第一服务实时心率数据特征通道UUID
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID = 0x1C03; //!< 第一服务ECG数据特征通道UUID
    /**
     * This characteristic is also the fallback write channel in getCommandChannelInfo, and it is
     * subscribed as well because the time-sync reply comes back on it.
     */
    protected static final int RIMARY_CHARACTERISTIC_WRITE_CMD_UUID = 0x1C0F; //!< 第一服务命令写入特征通道UUID

    /**
     * ECG results get two single-thread executors, one for EVENT_SHIRT_ECG and one for the
     * EVENT_DEVICE_DATA copy; each runs its tasks one at a time in submission order, while
     * heart-rate events use the two-argument fireEvent.
     */
    private final ExecutorService ecgDataEventExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService ecgEventExecutor = Executors.newSingleThreadExecutor();

    @Override
    public DeviceSettingResult getSetting() {
        // Reading settings is not supported for this device, so callers always get null.
        return null;
    }

    @Override
    protected CommandChannelInfo getCommandChannelInfo(String key) {
        // Keys the base class maps keep their own channel; for any key it returns null for, the
        // command is written to characteristic 0x1C0F of service 0x1C00.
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
     * Set by start, possibly later from the sync-time reply callback, and cleared by stop; read in
     * the GATT callback to gate the EVENT_DEVICE_DATA copies.
     */
    private boolean isStarted;

    @Override
    public void start(DeviceCommandParams params, DeviceCommandCallback cb) {
        // StringUtils.isNotEmpty treats null and an empty string alike, so a device with no
        // reported major version skips the time sync and starts immediately.
        if (StringUtils.isNotEmpty(getInfo("major"))) {
            int appFirmwareVersion = Integer.parseInt(getInfo("major"));
            // 固件主版本3及以上需要先同步时间
            if (appFirmwareVersion >= 3) {
                // Example: major "3" sends the current Date as CMD_SHIRT_SYNC_TIME, and cb
                // finishes only after that reply reaches fireCommand from the 0x1C0F notification;
                // on error isStarted stays false. Major "2" falls through to the immediate start
                // below.
                command(CMD_SHIRT_SYNC_TIME, new BLEHeartShirtSyncTimeCommandParams(new Date()),
                        new DeviceCommandCallback<BLEHeartShirtSyncTimeCommandResult>() {
                            @Override
                            public void onSuccess(Device device, BLEHeartShirtSyncTimeCommandResult result) {
                                isStarted = true;
                                cb.onSuccess(device, null);
                            }

                            @Override
                            public void onError(Device device, DeviceCallbackException callbackException) {
                                callbackException.printStackTrace();
                                cb.onError(device, callbackException);
                            }
                        }
                );
                // Returning here keeps the synchronous success below from reaching cb before the
                // sync reply does.
                return;
            }
        }
        isStarted = true;
        cb.onSuccess(this, null);
    }

    @Override
    public void stop(DeviceCommandParams params, DeviceCommandCallback cb) {
        // Only the flag changes: notifications keep flowing and EVENT_SHIRT_ECG and
        // EVENT_SHIRT_HEART still fire, while the EVENT_DEVICE_DATA copies stop.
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
        // second call cannot clear the running upgrade's flag.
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
        // forwarding; start and status-change notifications are dropped, and progress is passed
        // through unchanged.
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
        // Set before the DFU starts, so a call arriving during the upgrade is rejected by the
        // first check; true only means the upgrade was launched, and its outcome arrives later
        // through cb.
        isUpgrading = true;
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

    /**
     * Handed to the base class through getBluetoothGattCallback; each override calls super first,
     * so inherited handling runs before the shirt-specific work.
     */
    private final DefaultBluetoothGattCallback callback = new DefaultBluetoothGattCallback() {

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Subscriptions happen only in application mode, and each characteristic is looked up
            // first so one the device lacks is skipped rather than passed to notify.
            if (isApplicationMode()) {
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID) != null) {
                    //注册通知
                    BLEHeartShirtDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID, true);
                }
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID) != null) {
                    //注册通知
                    BLEHeartShirtDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID, true);
                }
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID) != null) {
                    //注册通知
                    BLEHeartShirtDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID, true);
                }
                // The write channel is subscribed too, since the time-sync reply is delivered as a
                // notification on it.
                if (getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID) != null) {
                    //注册通知
                    BLEHeartShirtDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID, true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            int uuid = getShortUUID(characteristic.getUuid());
            if (RIMARY_CHARACTERISTIC_NOTIFY_ECG_UUID == uuid) {//接收到ECG数据
                // Each parser returns a key naming the packet type and a ptr handle; a result
                // object is fetched only when the key is the expected one and ptr is non-zero, so
                // other packet types and failed parses are dropped silently.
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.
                        HeartShirtSeneorChannelParse(characteristic.getValue());
                if (bleDataParseResult.key == CommandKey.HeartShirtSensorsEvent //返回ECG
                        && bleDataParseResult.ptr != 0) {
                    final BLEHeartShirtEcgEventResult dataResult = bleProtocolParseAlg.getBLEHeartShirtEcgEventResult(bleDataParseResult.ptr);
                    fireEvent(EVENT_SHIRT_ECG, dataResult, ecgEventExecutor);
                    // The same result object is published twice: under EVENT_SHIRT_ECG always, and
                    // under EVENT_DEVICE_DATA only while started.
                    if (isStarted) {
                        fireEvent("EVENT_DEVICE_DATA", dataResult, ecgDataEventExecutor);
                    }
                }
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_RATE_UUID == uuid) { //收到实时心率数据
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.
                        HeartShirtRealTimeChannelParse(characteristic.getValue());
                if (bleDataParseResult.key == CommandKey.HeartShirtRate
                        && bleDataParseResult.ptr != 0) {
                    final BLEHeartShirtRateEventResult dataResult = bleProtocolParseAlg.
                            getBLEHeartShirtRateEventResult(bleDataParseResult.ptr);
                    fireEvent(EVENT_SHIRT_HEART, dataResult);
                    if (isStarted) {
                        fireEvent("EVENT_DEVICE_DATA", dataResult);
                    }
                }
            } else if (RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID == uuid) { //命令回复
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.
                        HeartShirtHistoryChannelParse(characteristic.getValue());
                if (bleDataParseResult.key == CommandKey.HeartShirtSectionRate
                        && bleDataParseResult.ptr != 0) {
                    // Passes the section-rate result to fireCommand under CMD_SHIRT_HISTORY_HEART.
                    fireCommand(CMD_SHIRT_HISTORY_HEART, bleProtocolParseAlg.
                            getBLEHeartShirtSectionRateCommandResult(bleDataParseResult.ptr));
                }
            } else if (RIMARY_CHARACTERISTIC_WRITE_CMD_UUID == uuid) {
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.
                        HeartShirtWriteChannelParse(characteristic.getValue());
                if (bleDataParseResult.key == CommandKey.HeartShirtSyncTime
                        && bleDataParseResult.ptr != 0) {
                    final BLEHeartShirtSyncTimeCommandResult dataResult = bleProtocolParseAlg.
                            getBLEHeartShirtSyncTimeCommandResult(bleDataParseResult.ptr);
                    // This is the reply awaited by the sync command sent from start, whose
                    // callback then sets isStarted.
                    fireCommand(CMD_SHIRT_SYNC_TIME, dataResult);
                }
            }
        }
    };
}
