/*
 * Drives a BLE base device through one primary service that has three characteristics: one pushes
 * network status, one pushes command replies, and one receives written commands. When services are
 * discovered in application mode, the GATT callback turns on notifications for the two push
 * characteristics. Each notification is parsed by BLEProtocolParseAlg and passed on as an event or
 * as a command completion. start and stop only toggle a flag that decides whether network status
 * is also sent as device data. upgrade runs a DFU firmware transfer and uses an in-progress flag
 * that the upgrade callback clears.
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
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseNetworkStatusEventResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseSetupWifiCommandResult;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UmapBase设备类
 */
public class BLEUmapBaseDevice extends DefaultBLEDevice {
    private static final String TAG = BLEUmapBaseDevice.class.getSimpleName();

    /**
     * A full set of supported commands.
     */
    public static final String CMD_BASE_SETUP_WIFI = "CMD_SHIRT_SYNC_TIME";

    /**
     * 网络状态事件
     */
    public static final String EVENT_BASE_NETWORK_STATUS = "EVENT_BASE_NETWORK_STATUS";

    // A BLE communication mode of a device.
    /**
     * By default, the UUID (primary service) of this communication channel.
     */
    protected static final int PRIMARY_SERVICE_UUID = 0x1C00;
    /**
     * By default, the UUID (characteristic) of this communication channel.
     */
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_NETWORK_UUID = 0x1C01;
    /**
     * Notifications from this characteristic are parsed as setup-WiFi command results and finish
     * the pending CMD_BASE_SETUP_WIFI command.
     */
    protected static final int RIMARY_CHARACTERISTIC_REPLY_CMD_UUID = 0x1C02;
    /**
     * Commands for which the parent class has no channel are written to this characteristic.
     */
    protected static final int RIMARY_CHARACTERISTIC_WRITE_CMD_UUID = 0x1C0F;

    /**
     * Set by start and cleared by stop; while true, each parsed network-status notification is
     * also fired as EVENT_DEVICE_DATA.
     */
    private boolean isStarted;

    /**
     * One single-thread executor per event stream, so the tasks handed to each one run one at a
     * time in the order they were submitted.
     */
    private final ExecutorService networkDataEventExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService networkEventExecutor = Executors.newSingleThreadExecutor();



    /**
     * Returns the parent's channel when it has one; otherwise it builds a channel that sends the
     * command to service 0x1C00 and characteristic 0x1C0F, so a command unknown to the parent
     * still gets a channel.
     */
    @Override
    protected CommandChannelInfo getCommandChannelInfo(String commandName) {
        CommandChannelInfo commandChannelInfo = super.getCommandChannelInfo(commandName);
        if(commandChannelInfo == null){
            commandChannelInfo = new CommandChannelInfo(commandName, PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_WRITE_CMD_UUID);
        }
        return commandChannelInfo;
    }


    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }

    /**
     * Always the same callback instance held in the field below, so discovery and notification
     * handling go through it.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {  return callback; }
    protected void afterRegisterCommand(String commandName, DeviceCommandCallback commandCallback) {
        super.afterRegisterCommand(commandName, commandCallback);
    }
    protected void onCommandTimeOut(String commandName) {

    }

    /**
     * Sends nothing to the device: it only sets the flag and reports success at once with a null
     * result, so commandCallback must not be null.
     */
    @Override
    public void start(DeviceCommandParams deviceCommandParams, final DeviceCommandCallback commandCallback) {
        isStarted = true;
        commandCallback.onSuccess(this, null);
    }

    /**
     * Clears the flag so later network-status notifications stop producing EVENT_DEVICE_DATA, then
     * reports success at once.
     */
    @Override
    public void stop(DeviceCommandParams deviceCommandParams, DeviceCommandCallback commandCallback) {
        isStarted = false;
        commandCallback.onSuccess(this, null);
    }

    /**
     * The checks run in order: already upgrading, then file missing, then disconnected. The first
     * one that fails reports through cb and returns false without starting anything. True means
     * only that the DFU transfer has begun; the outcome arrives later through cb.
     */
    @Override
    public boolean upgrade(final File firmwareFile, final DeviceUpgradeCallback cb) {
        if(isUpgrading()) {
            cb.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE));
            return false;
        }
        if(!firmwareFile.exists()) {
            cb.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS));
            return false;
        }
        if(!isConnected()) {
            cb.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return false;
        }
        // Forwards progress unchanged and clears isUpgrading on both success and error, so a later
        // upgrade call is accepted again; start and status changes are ignored.
        DeviceFirmwareUpgradeCallback firmwareUpgradeCallback = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device device) {

            }
            @Override
            public void onStatusChange(Device device, int status) {

            }
            @Override
            public void onProgress(Device device, long fileLength, long uploadLength) {
                cb.onProgress(device, fileLength, uploadLength);
            }
            @Override
            public void onSuccess(Device device) {
                isUpgrading = false;
                cb.onSuccess(device, null);
            }
            @Override
            public void onError(Device device, DeviceCallbackException deviceCallbackException) {
                isUpgrading = false;
                cb.onError(device, deviceCallbackException);
            }
        };
        // Set before the transfer starts, so a second upgrade call during this one is rejected
        // with ERROR_ALREADY_UPGRADE.
        isUpgrading = true;
        BLEFirmwareUpgradeBase bleFirmwareUpgrade = new BLEDfuFirmwareUpgrade();
        bleFirmwareUpgrade.start(TeltetecAndroidSDK.getAppContext(), this, firmwareFile, firmwareUpgradeCallback);
        return true;
    }
    private boolean isUpgrading = false;
    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }
    @Override
    public boolean isStarted() {
        return isStarted;
    }



    private final DefaultBluetoothGattCallback callback = new DefaultBluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Outside application mode no notifications are enabled. Each characteristic is
            // checked for presence so that a missing one is skipped rather than subscribed.
            if(isApplicationMode()) {
                if(getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_NETWORK_UUID) != null) {
                    BLEUmapBaseDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_NETWORK_UUID, true);
                }
                if(getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_REPLY_CMD_UUID) != null) {
                    BLEUmapBaseDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_REPLY_CMD_UUID, true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Reduces the full UUID to its short form so it can be compared with the constants,
            // for example 0x1C01 for network status.
            int characteristicUUID = BLEDevice.getShortUUID(characteristic.getUuid());

            if(RIMARY_CHARACTERISTIC_NOTIFY_NETWORK_UUID == characteristicUUID) { //通知网络状态
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.UmapBaseRealTimeChannelParse(characteristic.getValue());
                // A result is handled only when the parsed key matches and ptr is non-zero;
                // anything else is dropped silently.
                if(bleDataParseResult.key == CommandKey.UmapBaseNetWorkStatusEvent && bleDataParseResult.ptr != 0) {
                    BLEUmapBaseNetworkStatusEventResult bleUmapBaseNetworkStatusEventResult = bleProtocolParseAlg.getBLEUmapBaseNetworkStatusEventResult(bleDataParseResult.ptr);
                    // The status event is always fired; it is fired a second time as device data
                    // only while started, and each copy goes to its own executor.
                    fireEvent(EVENT_BASE_NETWORK_STATUS, bleUmapBaseNetworkStatusEventResult, networkEventExecutor);
                    if(isStarted) {
                        fireEvent("EVENT_DEVICE_DATA", bleUmapBaseNetworkStatusEventResult, networkDataEventExecutor);
                    }
                }
            } else if(RIMARY_CHARACTERISTIC_REPLY_CMD_UUID == characteristicUUID) {  //设置WiFi命令回复
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.UmapBaseWriteChannelParse(characteristic.getValue());
                // Only setup-WiFi replies are handled on this channel; other keys are ignored, so
                // their commands get no completion here.
                if(bleDataParseResult.key == CommandKey.UmapBaseSetupWifi && bleDataParseResult.ptr != 0) {
                    BLEUmapBaseSetupWifiCommandResult bleUmapBaseSetupWifiCommandResult = bleProtocolParseAlg.getBLEUmapBaseSetupWifiCommandResult(bleDataParseResult.ptr);
                    // Completes whichever callback is registered under the CMD_BASE_SETUP_WIFI
                    // name with the parsed result.
                    fireCommand(CMD_BASE_SETUP_WIFI, bleUmapBaseSetupWifiCommandResult);
                }
            }
        }
    };
}
