/*
 * Runs the shared part of a Bluetooth LE firmware upgrade, while the subclass's prepareUpgrade
 * does the device-specific transfer and reports back through onStatusChange, onTransmitProgress,
 * onTransmitComplete and onUpgradeError. start saves the context, device, file and callback, reads
 * the address and ID from the device info, clears both transfer flags, logs step 0 and calls
 * prepareUpgrade. The first progress report raises STATUS_TRANSMIT_START once. Completion then
 * scans for the device by its saved address, reopens it and connects. Only a successful connection
 * reports the upgrade as done. Every status reaches the caller's callback, and some are also
 * logged with a step code.
 */
package hk.teltetec.android.sdk.device.ota;

import android.content.Context;

import hk.teltetec.android.core.log.ALogger;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.ble.BLEDeviceManager;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceManagerScanCallback;
import hk.teltetec.android.sdk.device.result.DeviceConnectResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;

import java.io.File;

abstract public class BLEFirmwareUpgradeBase implements DeviceFirmwareUpgrade
{
    private Context context;
    private Device device;
    private String address;
    private File file;
    private String deviceId;
    private DeviceFirmwareUpgradeCallback callback;
    /**
     * isTransmiting is true from the first progress report until completion. isTransmitSuccess
     * turns true at completion and stays so until the next start.
     */
    private boolean isTransmiting = false;
    private boolean isTransmitSuccess = false;

    @Override
    public final void start(Context context, Device device, File file, DeviceFirmwareUpgradeCallback callback)
    {
        this.context = context;
        this.device = device;
        this.file = file;
        this.callback = callback;
        // Read once here because every later log line and the reconnect scan use these values.
        this.address = device.getInfo("address");
        this.deviceId = device.getInfo("deviceID");
        // Clearing both flags lets one object run another upgrade; a leftover success flag would
        // suppress STATUS_TRANSMIT_START and mislog reconnects.
        this.isTransmiting = false;
        this.isTransmitSuccess = false;

        ALogger.i("fw_upgrade",
                "id", deviceId,
                "mac", address,
                "s", "0");

        // The callback sees STATUS_PREPARE_UPGRADE before the subclass hook, which must drive the
        // rest of the flow.
        onStatusChange(STATUS_PREPARE_UPGRADE);
        prepareUpgrade();
    }

    /**
     * 当升级操作状态发生变化
     *
     * @param status 状态码
     */
    public void onStatusChange(int status)
    {
        // Step codes logged: bootloader entry 1, reconnect 2 before the transfer or 5 after it,
        // transfer start 3, bootloader exit 4. Other statuses are only forwarded.
        switch (status)
        {
            case STATUS_INTO_BOOTLOADER:
                ALogger.i("fw_upgrade",
                        "id", getDeviceId(),
                        "mac", address,
                        "s", "1");
                break;
            case STATUS_OUT_BOOTLOADER:
                ALogger.i("fw_upgrade",
                        "id", getDeviceId(),
                        "mac", address,
                        "s", "4");
                break;
            case STATUS_RECONNECTED:
                if(isTransmitSuccess) {
                    ALogger.i("fw_upgrade",
                            "id", getDeviceId(),
                            "mac", address,
                            "s", "5");
                } else {
                    ALogger.i("fw_upgrade",
                            "id", getDeviceId(),
                            "mac", address,
                            "s", "2");
                }
                break;
            case STATUS_TRANSMIT_START:
                ALogger.i("fw_upgrade",
                        "id", getDeviceId(),
                        "mac", address,
                        "s", "3");
                break;
        }
        // Every status is forwarded, logged or not; a null callback from start would throw here.
        callback.onStatusChange(device, status);
    }

    /**
     * 当提交进度
     *
     * @param totalSize   文件总大小
     * @param sucessCount 成功大小
     */
    public void onTransmitProgress(long totalSize, long sucessCount)
    {
        // For example, the first call sees both flags false, raises the flag and emits
        // STATUS_TRANSMIT_START; later calls skip this. Once isTransmitSuccess is true, late
        // reports cannot restart it.
        if (!isTransmiting && !isTransmitSuccess)
        {
            isTransmiting = true;
            onStatusChange(STATUS_TRANSMIT_START);
        }
        callback.onProgress(device, totalSize, sucessCount);
    }

    /**
     * 成功完成固件数据传输
     */
    public void onTransmitComplete()
    {
        isTransmiting = false;
        isTransmitSuccess = true;
        onStatusChange(STATUS_TRANSMIT_COMPLETE);
        // The subclass must call this only after the whole file is sent, since reconnection starts
        // here and success waits for it.
        deviceScan();
    }

    /**
     * 当升级成功
     */
    public void onUpgradeSuccess()
    {
        ALogger.i("fw_upgrade",
                "id", getDeviceId(),
                "mac", address,
                "s", "6");
        callback.onSuccess(device);
    }

    /**
     * 当升级期间产生异常
     *
     * @param error 错误信息
     */
    public void onUpgradeError(DeviceCallbackException error)
    {
        // Errors share step code 6 with success but go to the error log with the error's code.
        ALogger.e("fw_upgrade",
                "id", getDeviceId(),
                "mac", address,
                "s", "6",
                "err", String.valueOf(error.getCode()));

        callback.onError(device, error);
    }

    protected void deviceScan()
    {
        onStatusChange(STATUS_BLE_SCAN);
        BLEDeviceManager deviceManager = TeltetecAndroidSDK.getDeviceManager(BLEDeviceManager.class);
        DeviceManager.DeviceConnection connection = new DeviceManager.DeviceConnection(address);
        // A found device leads to reconnection; onStop does nothing, and a scan error ends the
        // upgrade as an error.
        deviceManager.instance(connection, 30, new DeviceManagerScanCallback<BLEDeviceScanResult>()
        {
            @Override
            public void onScanning(BLEDeviceScanResult result)
            {
                // Here isTransmitSuccess is already true, so this logs step 5. The device is
                // opened with the fresh scan result before connecting.
                BLEFirmwareUpgradeBase.this.onStatusChange(STATUS_RECONNECTED);
                BLEFirmwareUpgradeBase.this.device.open(result);
                BLEFirmwareUpgradeBase.this.deviceConnect();
            }

            @Override
            public void onStop()
            {
            }

            @Override
            public void onError(DeviceCallbackException error)
            {
                BLEFirmwareUpgradeBase.this.onUpgradeError(error);
            }
        });
    }

    /**
     * 设备连接
     */
    protected void deviceConnect()
    {
        // This connection's outcome is the upgrade's final result, reported as success or error.
        device.connect(new DeviceConnectCallback()
        {
            @Override
            public void onSucceed(Device device, DeviceConnectResult result)
            {
                BLEFirmwareUpgradeBase.this.onUpgradeSuccess();
            }

            @Override
            public void onError(Device device, DeviceCallbackException error)
            {
                BLEFirmwareUpgradeBase.this.onUpgradeError(error);
            }
        });
    }

    public Device getDevice()
    {
        return device;
    }

    public String getAddress()
    {
        return address;
    }

    public File getFile()
    {
        return file;
    }

    /**
     * These fields stay null until start has run.
     */
    public String getDeviceId()
    {
        return deviceId;
    }

    public Context getContext()
    {
        return context;
    }

    public boolean isTransmitSuccess()
    {
        return isTransmitSuccess;
    }

    public boolean isTransmiting()
    {
        return isTransmiting;
    }
}
