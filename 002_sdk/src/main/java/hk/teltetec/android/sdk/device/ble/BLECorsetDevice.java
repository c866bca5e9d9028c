/*
 * Drives a Bluetooth LE corset device on top of DefaultBLEDevice. Commands are written to one
 * primary service, and a heartbeat is sent every five seconds after connect. Once services are
 * discovered in application mode, notifications are switched on for a command characteristic and a
 * real-time characteristic. Incoming packets are parsed into real-time events or command results.
 * The isStarted flag set by start/stop decides whether real-time data is also sent as the generic
 * device data event. The isUpgrading flag, held for the length of a DFU firmware upgrade, pauses
 * the heartbeat and blocks a second upgrade.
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
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetHeartbeatCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetRealDataEventResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.io.File;
import java.util.TimerTask;

public class BLECorsetDevice extends DefaultBLEDevice {

    /**
     * Fired for every parsed real-time step packet, whether or not the device has been started.
     */
    public static final String EVENT_CORSET_REALTIME    = "EVENT_CORSET_REALTIME";

    /**
     * Command names passed to fireCommand when a packet on the command notify characteristic
     * parses to the matching CommandKey.
     */
    public static final String CMD_CORSET_HISTORY_STEP  = "CMD_CORSET_HISTORY_STEP";
    public static final String CMD_CORSET_SECTION_STEP  = "CMD_CORSET_SECTION_STEP";
    public static final String CMD_CORSET_SYNC_TIME     = "CMD_CORSET_SYNC_TIME";
    public static final String CMD_CORSET_CLEAR_DATA    = "CMD_CORSET_CLEAR_DATA";

    private static final String TAG = BLECorsetDevice.class.getSimpleName();

    /**
     * Short 16-bit UUIDs, compared against getShortUUID of incoming characteristics.
     */
    protected static final int PRIMARY_SERVICE_UUID                     = 0x1c00;

    /**
     * Replies on this characteristic are parsed with CorsetHistoryChannelParse.
     */
    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID    = 0x1c01;

    protected static final int RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID = 0x1C02;

    /**
     * Target for the heartbeat and for every command the base class does not route itself.
     */
    protected static final int RIMARY_CHARACTERISTIC_WRITE_CMD_UUID     = 0x1c0f;

    /**
     * Asks the base class first and only falls back when it returns null. The default branch then
     * maps any command name to the primary service write characteristic. For example,
     * CMD_CORSET_SYNC_TIME with no base mapping resolves to service 0x1c00 and characteristic
     * 0x1c0f.
     */
    @Override
    protected CommandChannelInfo getCommandChannelInfo(String cmdName){
        CommandChannelInfo channelInfo = super.getCommandChannelInfo(cmdName);
        if(channelInfo == null){
            switch (cmdName){
                default:
                    channelInfo = new CommandChannelInfo(cmdName,PRIMARY_SERVICE_UUID,RIMARY_CHARACTERISTIC_WRITE_CMD_UUID);
            }
        }

        return channelInfo;
    }

    @Override
    protected void afterRegisterCommand(String cmdName, DeviceCommandCallback callback) {
        super.afterRegisterCommand(cmdName, callback);
    }

    /**
     * Overrides without calling super, so command timeouts get no handling at this level.
     */
    @Override
    protected void onCommandTimeOut(String commandKey) {
    }

    /**
     * The heartbeat is only scheduled when the base connect left a non-null timer. It first runs
     * 5000 ms after connect and then every 5000 ms.
     */
    @Override
    public void connect(int timeout, DeviceConnectCallback callback) {
        super.connect(timeout, callback);
        if (timer == null) return;
        // periodic heartbeat while connected and not upgrading
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skipped during a firmware upgrade so heartbeat writes do not mix with DFU
                // traffic, and skipped while disconnected.
                if(!isUpgrading() && isConnected()){
                    ALog.d(TAG,
                            String.format(
                                    "[%s] send to heart beat.",
                                    bluetoothDevice.getAddress()));
                    write(
                            PRIMARY_SERVICE_UUID,
                            RIMARY_CHARACTERISTIC_WRITE_CMD_UUID,
                            BLECorsetHeartbeatCommandParams.buildHeartbeatCommand());
                }
            }
        },5 * 1000,5 * 1000);
    }

    /**
     * Set just before DFU starts and cleared by the upgrade callback on success or error. Read by
     * the heartbeat and by the guard in upgrade.
     */
    protected boolean isUpgrading = false;
    /**
     * Only gates whether real-time data is also fired as EVENT_DEVICE_DATA. Nothing is sent to the
     * device.
     */
    protected boolean isStarted = false;

    /**
     * Sends nothing over Bluetooth. It sets the flag and reports success with a null result, so
     * callback must be non-null.
     */
    @Override
    public void start(DeviceCommandParams params, DeviceCommandCallback callback) {
        isStarted = true;
        callback.onSuccess(this, null);
    }

    @Override
    public void stop(DeviceCommandParams params, DeviceCommandCallback callback) {
        isStarted = false;
        callback.onSuccess(this, null);
    }

    /**
     * Returns no settings, so callers must handle null.
     */
    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }

    /**
     * Checks in order: already upgrading, missing file, not connected. Each failure reports an
     * error and returns false. A true result only means DFU was started, not that it finished.
     */
    @Override
    public boolean upgrade(@NonNull File file, @NonNull final DeviceUpgradeCallback callback) {
        if(isUpgrading()){
            callback.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE));
            return false;
        }

        if(!file.exists()){
            callback.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS));
            return false;
        }

        if(!isConnected()){
            callback.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return false;
        }

        // Passes progress, success (with a null result) and errors on to the caller. Start and
        // status-change notices are dropped. The flag is cleared before forwarding, so the
        // caller's handler can start a new upgrade.
        DeviceFirmwareUpgradeCallback firmwareUpgradeCallback = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device device) {
            }

            @Override
            public void onStatusChange(Device device, int status) {
            }

            @Override
            public void onProgress(Device device, long total, long progress) {
                callback.onProgress(device,total,progress);
            }

            @Override
            public void onSuccess(Device device) {
                isUpgrading = false;
                callback.onSuccess(device,null);
            }

            @Override
            public void onError(Device device, DeviceCallbackException e) {
                isUpgrading = false;
                callback.onError(device,e);
            }
        };

        // Set before DFU starts, so heartbeats stop and a repeated upgrade call is rejected at
        // once.
        isUpgrading = true;
        BLEFirmwareUpgradeBase firmwareUpgradeBase = new BLEDfuFirmwareUpgrade();
        firmwareUpgradeBase.start(TeltetecAndroidSDK.getAppContext(), this, file, firmwareUpgradeCallback);
        return true;
    }

    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    protected class CorsetDeviceBluetoothGattCallback extends DefaultBLEDevice.DefaultBluetoothGattCallback{
        protected CorsetDeviceBluetoothGattCallback(){
            super();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only in application mode. Each characteristic is checked for presence before notify,
            // so a device that lacks one still gets the other enabled.
            if(isApplicationMode()){
                if(getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID) != null){
                    BLECorsetDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID, true);
                }

                if(getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID) != null){
                    BLECorsetDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID, true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Incoming characteristics are matched by short UUID against the constants above.
            int characteristicUuid = getShortUUID(characteristic.getUuid());
            BLEProtocolParseAlg.BLEDataParseResult parseResult;
            if(RIMARY_CHARACTERISTIC_NOTIFY_REAL_TIME_UUID == characteristicUuid) {
                parseResult = bleProtocolParseAlg.CorsetRealTimeChannelParse(characteristic.getValue());
                // real-time data
                if(parseResult.key == CommandKey.CorsetNotifyStep && parseResult.ptr != 0){
                    BLECorsetRealDataEventResult result = bleProtocolParseAlg.getBLECorsetRealDataEventResult(parseResult.ptr);
                    fireEvent(EVENT_CORSET_REALTIME, result);
                    // EVENT_CORSET_REALTIME always fires; the generic device data event fires only
                    // after start and before stop.
                    if(isStarted()){
                        fireEvent("EVENT_DEVICE_DATA", result);
                    }
                }
            }
            else if(RIMARY_CHARACTERISTIC_NOTIFY_CMD_UUID == characteristicUuid)
            {
                byte[] value = characteristic.getValue();
                // Logs each raw command-channel packet as hex before parsing.
                Log.d(TAG, CommonUtils.bytesToHexString(value));
                parseResult = bleProtocolParseAlg.CorsetHistoryChannelParse(value);
                // Keys with no case here are ignored. Each handled key fires its result only when
                // ptr is non-zero.
                switch (parseResult.key){
                    // 同步时间
                    case CommandKey.CorsetSyncTime:
                        if(parseResult.ptr != 0){
                            fireCommand(
                                    CMD_CORSET_SYNC_TIME,
                                    bleProtocolParseAlg.getBLECorsetSyncTimeCommandResult(parseResult.ptr));
                        }
                        break;
                    // 分段获取步数
                    case CommandKey.CorsetSectionStep:
                        if(parseResult.ptr != 0){
                            fireCommand(
                                    CMD_CORSET_SECTION_STEP,
                                    bleProtocolParseAlg.getBLECorsetSectionStepCommandResult(parseResult.ptr));
                        }
                        break;
                    // 数据历史
                    case CommandKey.CorsetStep:
                        if(parseResult.ptr != 0){
                            fireCommand(
                                    CMD_CORSET_HISTORY_STEP,
                                    bleProtocolParseAlg.getBLECorsetStepCommandResult(parseResult.ptr));
                        }
                        break;
                    case CommandKey.CorsetClearAll:
                        if(parseResult.ptr != 0){
                            fireCommand(
                                    CMD_CORSET_CLEAR_DATA,
                                    bleProtocolParseAlg.getBLECorsetClearAllCommandResult(parseResult.ptr));
                        }
                        break;
                }
            }
        }
    }
    /**
     * Returns the instance created in the field initialiser, so the base class reuses one callback
     * per device.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return bluetoothGattCallback;
    }

    /**
     * As an inner-class instance it is bound to this device and reads its flags and parser.
     */
    CorsetDeviceBluetoothGattCallback bluetoothGattCallback = new CorsetDeviceBluetoothGattCallback();




}
