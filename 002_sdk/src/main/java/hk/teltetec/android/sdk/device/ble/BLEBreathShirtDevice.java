/*
 * Drives a breathing-shirt BLE device whose only data source is one real-time sensor
 * characteristic on service 0x1C00. In application mode, service discovery enables its
 * notifications. Each notification is logged and parsed, and when parsing yields a sensor event it
 * is fired as EVENT_SHIRT_REAL_SENSOR and, while started, as EVENT_DEVICE_DATA, each on its own
 * single-thread executor. start and stop send nothing to the device and only toggle the local
 * isStarted flag that gates the second event. upgrade runs a DFU firmware transfer guarded by
 * isUpgrading.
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
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.ota.DeviceFirmwareUpgradeCallback;
import hk.teltetec.android.sdk.device.ota.dfu.BLEDfuFirmwareUpgrade;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEBreathShirtFssAccEventResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEBreathShirtDevice extends DefaultBLEDevice{
    private static final String TAG = BLEBreathShirtDevice.class.getSimpleName();
    /**
     * 实时传感数据
     */
    public final static String EVENT_SHIRT_REAL_SENSOR = "EVENT_SHIRT_REAL_SENSOR";

    /**
     * Each executor runs its tasks one at a time in the order submitted; because the two events
     * have separate executors, work queued for one never waits behind work for the other.
     */
    private final ExecutorService sensorDataEventExecutor = Executors.newSingleThreadExecutor();

    private final ExecutorService sensorEventExecutor = Executors.newSingleThreadExecutor();
    /*主服务UUID*/
    protected final static int PRIMARY_SERVICE_UUID = 0x1C00;
    /*Real sensor channel*/
    protected final static int RIMARY_CHARACTERISTIC_NOTIFY_REAL_SENSOR_UUID = 0x1C03;

    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }

    @Override
    protected CommandChannelInfo getCommandChannelInfo(String command) {
        // There is no fallback channel here, so a command the base class cannot map gets whatever
        // the base class returns.
        return super.getCommandChannelInfo(command);
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return callback;
    }

    @Override
    public void start(DeviceCommandParams params, DeviceCommandCallback cb) {
        // No command reaches the device, params is unused, and cb succeeds at once with a null
        // result.
        isStarted = true;
        cb.onSuccess(this, null);
    }

    @Override
    public void stop(DeviceCommandParams params, DeviceCommandCallback cb) {
        isStarted = false;
        cb.onSuccess(this, null);
    }

    @Override
    public boolean upgrade(File firmware, final DeviceUpgradeCallback cb) {
        // The guards run in order: already upgrading, missing file, disconnected. The first that
        // fails is reported to cb, and false is returned without starting a transfer.
        if (isUpgrading()) {
            cb.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE));
            return false;
        } else if (!firmware.exists()) {
            cb.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS));
            return false;
        } else if (!isConnected()) {
            cb.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED));
            return false;
        }
        DeviceFirmwareUpgradeCallback callback = new DeviceFirmwareUpgradeCallback() {
            @Override
            public void start(Device dev) {

            }

            @Override
            public void onStatusChange(Device dev, int status) {

            }

            @Override
            public void onProgress(Device dev, long max, long current) {
                cb.onProgress(dev, max, current);
            }

            @Override
            public void onSuccess(Device dev) {
                isUpgrading = false;
                cb.onSuccess(dev, null);
            }

            @Override
            public void onError(Device dev, DeviceCallbackException exp) {
                isUpgrading = false;
                cb.onError(dev, exp);
            }
        };
        // Raised before the DFU starts and cleared only in the callback's onSuccess or onError, so
        // an upgrade call made in between is refused.
        isUpgrading = true;
        BLEFirmwareUpgradeBase base = new BLEDfuFirmwareUpgrade();
        base.start(TeltetecAndroidSDK.getAppContext(), this, firmware, callback);
        return true;
    }

    private boolean isUpgrading = false;

    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * Changed only by start and stop; it decides whether each parsed frame is also fired as
     * EVENT_DEVICE_DATA.
     */
    private boolean isStarted = false;

    @Override
    public boolean isStarted() {
        return isStarted;
    }

    @Override
    protected void onCommandTimeOut(String command) {

    }

    @Override
    protected void afterRegisterCommand(String command, DeviceCommandCallback callback) {
        super.afterRegisterCommand(command, callback);
    }

    /**
     * Returned by getBluetoothGattCallback; both overrides call the default callback first.
     */
    private final DefaultBLEDevice.DefaultBluetoothGattCallback callback = new DefaultBLEDevice.DefaultBluetoothGattCallback() {

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Notifications are enabled only in application mode and only if the device exposes
            // the characteristic.
            if (isApplicationMode()) {
                if (null != getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_REAL_SENSOR_UUID)) {
                    BLEBreathShirtDevice.this.notify(PRIMARY_SERVICE_UUID, RIMARY_CHARACTERISTIC_NOTIFY_REAL_SENSOR_UUID, true);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            int uuid = getShortUUID(characteristic.getUuid());
            byte[] tdata = characteristic.getValue();
            if (RIMARY_CHARACTERISTIC_NOTIFY_REAL_SENSOR_UUID == uuid) {
                // Each real-sensor frame is logged with the device address, service UUID,
                // characteristic UUID and hex payload before parsing.
                ALog.d(TAG, String.format("[%s] notify real data %s & %s [%s]", bluetoothDevice.getAddress(),
                        characteristic.getService().getUuid().toString(),
                        characteristic.getUuid().toString(), CommonUtils.bytesToHexString(tdata)));
                BLEProtocolParseAlg.BLEDataParseResult bleDataParseResult =
                        bleProtocolParseAlg.BreathShirtSeneorChannelParse(tdata);
                if (bleDataParseResult.key == CommandKey.BreathShirtSensorsEvent) {
                    // A frame whose parse gives another key or a zero ptr produces no event.
                    if(0 != bleDataParseResult.ptr) {
                        BLEBreathShirtFssAccEventResult result =
                                bleProtocolParseAlg.getBLEBreathShirtFssAccEventResult(bleDataParseResult.ptr);
                        /** 发送事件 - 普通事件 */
                        fireEvent(EVENT_SHIRT_REAL_SENSOR, result, sensorEventExecutor);
                        if(isStarted){
                            fireEvent("EVENT_DEVICE_DATA", result, sensorDataEventExecutor);
                        }
                    }
                }
            }
        }
    };
}
