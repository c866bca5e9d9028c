/*
 * Models a Bluetooth LE shirt device on top of the shared BLE device base. Once services are
 * discovered in application mode, it reads the range characteristic and enables notifications.
 * Each notification is routed by its short UUID to a protocol parser and fired as a specific
 * event. While the device is started, the same result is also fired as the generic
 * EVENT_DEVICE_DATA event. The range value read from the device is kept and used to scale later
 * sensor frames, and firmware upgrades are delegated to a DFU upgrader guarded by an upgrading
 * flag.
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
import hk.teltetec.android.sdk.device.protocol.BLEShirtProtocol;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltHeartRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtECGEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEShirtRealSensorEventResult;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 衣服设备
 */
public class BLEShirtDevice extends DefaultBLEDevice {
    /**
     * 心电事件
     */
    public static final String EVENT_SHIRT_ECG = "EVENT_SHIRT_ECG";
    /**
     * 体征事件
     */
    public static final String EVENT_SHIRT_REAL_SENSOR = "EVENT_SHIRT_REAL_SENSOR";
    /**
     * 心跳行为事件
     */
    public static final String EVENT_BELT_HEART_RATE = "EVENT_BELT_HEART_RATE";

    /**
     * 主服务
     */
    protected static final int UUID_SERVICE_PRIMARY = 0x8001;

    /**
     * 体征特征值
     */
    protected static final int UUID_CHARACTERISTIC_REAL_SENSOR = 0x8002;

    /**
     * 量程特征值
     */
    protected static final int UUID_RANGE_CHARACTERISTIC_CHARACTERISTIC = 0x8006;
    /**
     * 写管道
     */
    protected static final int UUID_CHARACTERISTIC_PIPE = 0x8007;


    // Heart Rate Characteristic
    protected static final int HEAR_RATE_CHARACTERISTIC = 0x2A37;
    protected static final int UUID_SERVICE_HEART_RATE = 0x180D;
    protected static final int UUID_CHARACTERISTIC_HEART = 0x8018;

    /**
     * Holds the range read from the range characteristic; it stays 0 until that read completes, so
     * sensor frames parsed earlier are built with a range of 0.
     */
    private int fssRange = 0;

    /**
     * No settings object is provided for this device, so callers must handle a null result.
     */
    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }

    @Override
    protected CommandChannelInfo getCommandChannelInfo(String command) {
        return super.getCommandChannelInfo(command);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // Hands the base class this class's callback instance, which is how discovery,
        // notification and read events reach the handlers below.
        return callback;
    }

    /**
     * Controls only whether parsed results are also fired as EVENT_DEVICE_DATA; the
     * device-specific events fire regardless.
     */
    private boolean isStarted;

    @Override
    public void start(DeviceCommandParams params, DeviceCommandCallback callback) {
        // Nothing is sent to the device; starting just sets the flag and reports success at once
        // with a null result.
        isStarted = true;
        callback.onSuccess(this, null);
    }

    @Override
    public void stop(DeviceCommandParams params, DeviceCommandCallback callback) {
        // Like start, this only clears the flag and reports success, so specific events keep
        // flowing after stop.
        isStarted = false;
        callback.onSuccess(this, null);
    }


    @Override
    public boolean upgrade(File file, DeviceUpgradeCallback callback) {
        // The checks run in this order: already upgrading, missing file, then disconnected. Each
        // failure reports its own error code and returns false before any upgrade state is
        // touched.
        if (isUpgrading()) {
            callback.onError(this,
                    new DeviceCallbackException(ERROR_ALREADY_UPGRADE));
            return false;
        }
        if (!file.exists()) {
            callback.onError(this,
                    new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS));
            return false;
        }
        if (!isConnected()) {
            callback.onError(this,
                    new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return false;
        }
        // Adapts the DFU callback to the caller's callback: progress, success and error are
        // forwarded, while start and status changes are dropped.
        DeviceFirmwareUpgradeCallback upgradeCallback = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device device) {

            }

            @Override
            public void onStatusChange(Device device, int status) {

            }

            @Override
            public void onProgress(Device device, long totalLength, long progress) {
                callback.onProgress(device, totalLength, progress);
            }

            @Override
            public void onSuccess(Device device) {
                // The flag is cleared before the caller is notified, so a new upgrade requested
                // from inside the callback is not rejected as already running.
                isUpgrading = false;
                callback.onSuccess(device, null);
            }

            @Override
            public void onError(Device device, DeviceCallbackException e) {
                isUpgrading = false;
                callback.onError(device, e);
            }
        };
        // Set before the upgrader starts so that a second upgrade call made meanwhile fails the
        // first check.
        isUpgrading = true;
        //使用DFU升级
        BLEFirmwareUpgradeBase upgrade = new BLEDfuFirmwareUpgrade();

        upgrade.start(TeltetecAndroidSDK.getAppContext(), this, file, upgradeCallback);
        // True only means the upgrade was launched; success or failure is reported later through
        // the callback.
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

    @Override
    protected void afterRegisterCommand(String command, DeviceCommandCallback callback) {
        super.afterRegisterCommand(command, callback);
    }

    /**
     * Command timeouts are ignored for this device.
     */
    @Override
    protected void onCommandTimeOut(String command) {
    }

    private final DefaultBluetoothGattCallback callback = new DefaultBluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Outside application mode, no reads or notifications are set up.
            if (!isApplicationMode()) {
                return;
            }
            // The result arrives in onCharacteristicRead, which stores it in fssRange.
            read(UUID_SERVICE_PRIMARY, UUID_RANGE_CHARACTERISTIC_CHARACTERISTIC);

            BLEShirtDevice.this.notify(UUID_SERVICE_PRIMARY, UUID_CHARACTERISTIC_REAL_SENSOR, true);
            // This characteristic carries ECG frames (see onCharacteristicChanged) and is enabled
            // without first checking that it exists, unlike the one below.
            BLEShirtDevice.this.notify(UUID_SERVICE_HEART_RATE, UUID_CHARACTERISTIC_HEART, true);
            //有的设备没有心跳,所以先查询是否有心跳特征值才开启通知
            if (getBluetoothGattCharacteristic(UUID_SERVICE_HEART_RATE, HEAR_RATE_CHARACTERISTIC) != null) {
                BLEShirtDevice.this.notify(UUID_SERVICE_HEART_RATE, HEAR_RATE_CHARACTERISTIC, true);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notifications are matched on the short form of the UUID against the constants above.
            int uuid = getShortUUID(characteristic.getUuid());
            if (UUID_CHARACTERISTIC_HEART == uuid) {//心电
                BLEShirtECGEventResult ecgEventResult = BLEShirtProtocol.buildECGEventResult(characteristic.getValue());
                // ECG events and ECG data events each use their own single-thread executor, and a
                // single-thread executor runs its tasks one at a time in submission order.
                fireEvent(EVENT_SHIRT_ECG, ecgEventResult, ecgEventExecutor);
                if (isStarted) {
                    fireEvent("EVENT_DEVICE_DATA", ecgEventResult, ecgDataEventExecutor);
                }
            } else if (UUID_CHARACTERISTIC_REAL_SENSOR == uuid) {//体征
                // Sensor parsing depends on the previously read range, using 0 if the read has not
                // finished.
                BLEShirtRealSensorEventResult realSensorEventResult = BLEShirtProtocol.buildRealSensorEventResult(fssRange, characteristic.getValue());
                // Unlike the ECG and heart-rate paths, sensor events are fired without an
                // executor.
                fireEvent(EVENT_SHIRT_REAL_SENSOR, realSensorEventResult);
                if (isStarted) {
                    fireEvent("EVENT_DEVICE_DATA", realSensorEventResult);
                }
            } else if (HEAR_RATE_CHARACTERISTIC == uuid) {
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult = bleProtocolParseAlg.HeartRateChannelParse(characteristic.getValue());
                // Only HeartRateEvent parse results are fired; frames that parse to any other key
                // are dropped.
                if (bleDataParseResult.key == CommandKey.HeartRateEvent) {
                    //心跳结果
                    BLEBeltHeartRateEventResult heartRateEventResult = bleProtocolParseAlg.getBLEBeltHeartRateEventResult(bleDataParseResult.ptr);
                    fireEvent(EVENT_BELT_HEART_RATE, heartRateEventResult, heartEventExecutor);
                    if (isStarted) {
                        // The heart-rate data event shares the heart-rate event executor, whereas
                        // ECG data has an executor separate from ECG events.
                        fireEvent("EVENT_DEVICE_DATA", heartRateEventResult, heartEventExecutor);
                    }
                }
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            int uuid = getShortUUID(characteristic.getUuid());
            if (UUID_RANGE_CHARACTERISTIC_CHARACTERISTIC == uuid) {//量程
                // Only the range characteristic is handled on read; results from other reads are
                // left to the base class.
                BLEShirtDevice.this.fssRange = BLEShirtProtocol.buildFssRange(characteristic.getValue());
            }
        }

    };

    /**
     * Each executor is created once per device instance and processes one task at a time.
     */
    private final ExecutorService ecgDataEventExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService ecgEventExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService heartEventExecutor = Executors.newSingleThreadExecutor();
}
