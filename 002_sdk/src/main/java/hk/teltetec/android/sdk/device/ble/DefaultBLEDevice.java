/*
 * Drives a BLE device through a fixed set of GATT services: a pipe service whose main
 * characteristic carries command replies and newline-terminated QC data, the Device Information
 * service, and a battery characteristic. getCommandChannelInfo maps each command key to a service
 * and characteristic pair, and command issues the info reads itself. The inner
 * DefaultBluetoothGattCallback fills the shared info map from read and notify results and
 * completes the registered commands with fireCommand. After service discovery it subscribes to
 * notifications, reports the connection and reads device info, optionally followed by the start
 * config, before calling onConnectedCallback.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import hk.teltetec.android.core.log.ALogger;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolParseAlg;
import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceInfoResult;
import hk.teltetec.android.sdk.device.result.ble.BLEIntoBootloaderCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLESendStartQCCommandResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * BLE设备基础实现
 */
public abstract class DefaultBLEDevice extends BLEDevice {

    // 开启写入权限命令
    public static final String CMD_ENABLE_WRITE_PERMISSION = "CMD_ENABLE_WRITE_PERMISSION";
    // 发送权限码命令
    public static final String CMD_SEND_PERMISSION_CODE = "CMD_SEND_PERMISSION_CODE";
    // 写入设备观检验码命令
    public static final String CMD_WRITE_DEVICE_CODE = "CMD_WRITE_DEVICE_CODE";
    // 写入设备ID命令
    public static final String CMD_WRITE_DEVICE_ID = "CMD_WRITE_DEVICE_ID";
    // 开启质控命令
    public static final String CMD_START_QC = "CMD_START_QC";
    // 结束质控命令
    public static final String CMD_STOP_QC = "CMD_STOP_QC";
    // 读取设备信息命令
    public static final String CMD_GET_INFO = "CMD_GET_INFO";
    // 获取质控信息事件
    public static final String EVENT_GET_QC = "EVENT_GET_QC";
    // 写入广播名称
    public static final String CMD_UPDATE_DEVICE_BROADCAST_NAME = "CMD_UPDATE_DEVICE_BROADCAST_NAME";
    // 进入bootloader模式
    public static final String CMD_INTO_BOOTLOADER = "CMD_INTO_BOOTLOADER";

    /**
     * These constants are 16-bit short UUIDs and are compared with BLEDevice.getShortUUID of a
     * characteristic's full UUID. 0x180a and 0x180f are the Bluetooth SIG assigned numbers for the
     * Device Information and Battery services.
     */
    protected static final int INFO_SERVICE_UUID = 0x180a;
    // 厂商ID特征
    protected static final int ID_INFO_CHARACTERISTIC_UUID = 0x2A24;
    // 厂商代码特征
    protected static final int CODE_CHARACTERISTIC_UUID = 0x2A25;
    // 固件版本代码
    protected static final int FIRMWARE_CHARACTERISTIC_UUID = 0x2A26;
    // 硬件版本代码
    protected static final int HARDWARE_CHARACTERISTIC_UUID = 0x2A27;
    // 电池服务
    protected static final int BATTERY_SERVICE_UUID = 0x180f;
    // 电池电量
    protected static final int BATTERY_CHARACTERISTIC_UUID = 0x2A19;
    // 通讯服务
    protected static final int PIPE_SERVICE_UUID = 0x8001;
    // 数据发送&接收特征
    protected static final int PIPE_CHARACTERISTIC_CHARACTERISTIC = 0x808f;
    // 广播名称命令
    protected static final int UPDATE_BROADCAST_NAME_CHARACTERISTIC = 0x8007;


    /**
     * The tag is taken from BLEDevice, not from this class, so log lines from here appear under
     * the parent class name.
     */
    private static final String TAG = BLEDevice.class.getSimpleName();
    // 连接的BluetoothGattCallback
    private BluetoothGattCallback callback = new DefaultBluetoothGattCallback();
    // 是否读取了设备信息
    private boolean isInfoRead = false;
    // BLE数据解析协议
    protected BLEProtocolParseAlg bleProtocolParseAlg;
    // 结果缓冲区
    private ByteBuffer buffer = ByteBuffer.allocate(20);

    public DefaultBLEDevice() {
        // The parser is created in the constructor, so it exists before any GATT callback can call
        // PermissionChannelParse on pipe data.
        bleProtocolParseAlg = new BLEProtocolParseAlg();
    }

    /**
     * 是否读取了设备信息
     *
     * @return
     */
    @Override
    public boolean isInfoRead() {
        // This becomes true only in readDeviceInfo's success path and is cleared again by connect,
        // so it refers to the current connection only.
        return isInfoRead;
    }

    /**
     * 同步设备是否断开
     *
     * @param cb
     * @see Device#disconnect(DeviceDisconnectCallback)
     */
    @Override
    public synchronized void disconnect(DeviceDisconnectCallback cb) {
        // This is synchronized on the device, like command, so a disconnect cannot interleave with
        // a command being registered and written.
        super.disconnect(cb);
    }

    /**
     * 连接设备
     *
     * @param timeOut
     * @param cb
     * @see Device#connect(int, DeviceConnectCallback)
     */
    @Override
    public void connect(int timeOut, DeviceConnectCallback cb) {
        // The flag is reset before the base connect starts. Battery notifications then skip their
        // log line, and isInfoRead reports false, until info has been read again on this
        // connection.
        isInfoRead = false;
        super.connect(timeOut, cb);
    }

    /**
     * 获取通道信息
     *
     * @param key
     * @return
     * @see BLEDevice.CommandChannelInfo
     */
    @Override
    protected BLEDevice.CommandChannelInfo getCommandChannelInfo(String key) {
        // Unknown keys return null, and command checks for that before registering. Every key
        // except CMD_GET_INFO and CMD_UPDATE_DEVICE_BROADCAST_NAME uses the pipe characteristic.
        BLEDevice.CommandChannelInfo info = null;
        switch (key) {
            case CMD_ENABLE_WRITE_PERMISSION:
                info = new BLEDevice.CommandChannelInfo(CMD_ENABLE_WRITE_PERMISSION,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_SEND_PERMISSION_CODE:
                info = new BLEDevice.CommandChannelInfo(CMD_SEND_PERMISSION_CODE,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_WRITE_DEVICE_CODE:
                info = new BLEDevice.CommandChannelInfo(CMD_WRITE_DEVICE_CODE,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_WRITE_DEVICE_ID:
                info = new BLEDevice.CommandChannelInfo(CMD_WRITE_DEVICE_ID,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_START_QC:
                info = new BLEDevice.CommandChannelInfo(CMD_START_QC,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_STOP_QC:
                info = new BLEDevice.CommandChannelInfo(CMD_STOP_QC,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_GET_INFO:
                // CMD_GET_INFO is bound to the hardware version characteristic. That is the read
                // command issues last, and its completion in onCharacteristicRead fires this
                // command.
                info = new BLEDevice.CommandChannelInfo(CMD_GET_INFO,
                        INFO_SERVICE_UUID, HARDWARE_CHARACTERISTIC_UUID);
                break;
            case CMD_INTO_BOOTLOADER:
                info = new BLEDevice.CommandChannelInfo(key,
                        PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
                break;
            case CMD_UPDATE_DEVICE_BROADCAST_NAME:
                // The broadcast name goes to its own characteristic inside the pipe service, not
                // through the shared pipe characteristic.
                info = new BLEDevice.CommandChannelInfo(key,
                        PIPE_SERVICE_UUID, UPDATE_BROADCAST_NAME_CHARACTERISTIC);
                break;
            default:
                break;
        }
        return info;
    }

    /**
     * 注册命令后的回调
     *
     * @param key
     * @param cb
     * @see BLEDevice#registerCommand(BLEDevice.CommandChannelInfo, int, DeviceCommandCallback)
     */
    @Override
    protected void afterRegisterCommand(final String key, DeviceCommandCallback cb) {
        // START_QC, STOP_QC and UPDATE_DEVICE_BROADCAST_NAME are completed right after
        // registration with a result whose JSON is null. No device reply is waited for.
        if (key.equals(CMD_START_QC)) {
            this.fireCommand(key, new DeviceCommandResult() {
                @Override
                public JSONObject toJSONObject() {
                    return null;
                }
            });
        }
        if (key.equals(CMD_STOP_QC) || key.equals(CMD_UPDATE_DEVICE_BROADCAST_NAME)) {
            this.fireCommand(key, new DeviceCommandResult() {
                @Override
                public JSONObject toJSONObject() {
                    return null;
                }
            });
        }
    }

    /**
     * @return
     * @see BluetoothGattCallback
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // One callback instance serves every connection of this device, so it shares the outer
        // buffer and info map across reconnects.
        return callback;
    }

    /**
     * BLE设备Android BLE系统回调
     */
    public class DefaultBluetoothGattCallback extends BLEDeviceBluetoothGattCallback {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A non-success discovery status does nothing in this override: no connected event, no
            // subscriptions and no info read.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The failure needs both the pipe and info services to be missing, and is checked
                // only in application mode. If only one of them exists, the code goes on and
                // subscribes to whatever it finds.
                if (isApplicationMode() && !isFindService(PIPE_SERVICE_UUID) && !isFindService(INFO_SERVICE_UUID)) {
                    fireConnected(new DeviceCallbackException(ERROR_SERVICE_NOT_EXISTS));
                    return;
                }

                // 注册订阅
                if (isApplicationMode()) {
                    // 注册通讯通道
                    if (isFindService(PIPE_SERVICE_UUID)) {
                        // Subscribing to the pipe routes command replies and QC data into
                        // onCharacteristicChanged.
                        DefaultBLEDevice.this.notify(PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC, true);
                    }
                    // 注册电池通道
                    if (isFindCharacteristic(PIPE_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID)) {
                        // The battery level is looked for on the pipe service first and on the
                        // standard battery service second. command uses the same order for its
                        // battery read.
                        DefaultBLEDevice.this.notify(PIPE_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID, true);
                    } else if (isFindCharacteristic(BATTERY_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID)) {
                        DefaultBLEDevice.this.notify(BATTERY_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID, true);
                    } else {
                        ALog.e(TAG, "Cannot find battery characteristic.");
                    }
                }

                // 连接成功回调
                fireConnected(null);
                // 读取设备信息
                readDeviceInfo(new DeviceCommandCallback() {
                    @Override
                    public void onSuccess(Device device, DeviceCommandResult result) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Both the success and the error path call onConnectedCallback(null), so a
                        // failed info read does not stop the connect flow from finishing.
                        DefaultBLEDevice.this.onConnectedCallback(null);
                    }

                    @Override
                    public void onError(Device device, DeviceCallbackException error) {
                        DefaultBLEDevice.this.onConnectedCallback(null);
                    }
                });

            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A disconnect of the GATT object this device currently holds completes
            // CMD_INTO_BOOTLOADER with a true result. This runs before the base class handles the
            // state change. A disconnect reported for any other GATT object is ignored here.
            if (BluetoothProfile.STATE_DISCONNECTED == newState &&
                    DefaultBLEDevice.this.gatt != null &&
                    DefaultBLEDevice.this.gatt == gatt) {
                DefaultBLEDevice.this.fireCommand(CMD_INTO_BOOTLOADER, new BLEIntoBootloaderCommandResult(true));
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            int shortCharacteristicUUID = BLEDevice.getShortUUID(characteristic.getUuid());
            // Every notification is logged with its service UUID, its characteristic UUID and its
            // value in hex, before any filtering by characteristic.
            ALog.d(TAG, String.format("[%s] notify %s & %s [%s]",
                    bluetoothDevice.getAddress(),
                    characteristic.getService().getUuid().toString(),
                    characteristic.getUuid().toString(),
                    CommonUtils.bytesToHexString(characteristic.getValue()))
            );
            // 处理通讯数据
            if (PIPE_CHARACTERISTIC_CHARACTERISTIC == shortCharacteristicUUID) {
                byte[] data = characteristic.getValue();
                // 剩余空间不足时扩充空间（至少20字节，且不小于本次数据长度）
                int growth = Math.max(20, data.length);
                if (buffer.remaining() < growth) {
                    byte[] bb = buffer.array();
                    int written = buffer.position();
                    buffer = ByteBuffer.allocate(bb.length + growth);
                    buffer.put(bb, 0, written);
                }
                buffer.put(data);
                // \n为数据包结束标志，因此当数据包末尾为该字节时将缓冲区数据输出给回调
                if (data.length > 0 && data[data.length - 1] == '\n') {
                    byte[] bb = Arrays.copyOf(buffer.array(), buffer.position());
                    buffer = ByteBuffer.allocate(20);
                    fireEvent(EVENT_GET_QC, new BLESendStartQCCommandResult(bb));
                }
                // Each pipe packet is also parsed on its own, whether or not it ended a frame.
                // Parse keys other than the four below complete no command.
                BLEProtocolParseAlg.BLEDataParseResult parseResult = bleProtocolParseAlg.PermissionChannelParse(data);
                switch (parseResult.key) {
                    case CommandKey.EnableWritePermission:
                        fireCommand(CMD_ENABLE_WRITE_PERMISSION,
                                bleProtocolParseAlg.getBLEEnableWritePermissionCommandResult(parseResult.ptr));
                        break;
                    case CommandKey.SendPermission:
                        fireCommand(CMD_SEND_PERMISSION_CODE,
                                bleProtocolParseAlg.getBLESendPermissionCodeCommandResult(parseResult.ptr));
                        break;
                    case CommandKey.WriteDeviceId:
                        fireCommand(CMD_WRITE_DEVICE_ID,
                                bleProtocolParseAlg.getBLEWriteDeviceIdCommandResult(parseResult.ptr));
                        break;
                    case CommandKey.WriteDeviceCode:
                        fireCommand(CMD_WRITE_DEVICE_CODE,
                                bleProtocolParseAlg.getBLEWriteDeviceCodeCommandResult(parseResult.ptr));
                        break;
                }
            } else if (BATTERY_CHARACTERISTIC_UUID == shortCharacteristicUUID) {
                // The battery is kept as a string in the info map, and an event fires only when
                // that string changes. The value is read as a signed 8-bit integer at offset 0, so
                // a byte 0x64 becomes "100", while bytes above 0x7F come out negative.
                String oldString = info.get("battery");
                String newString = String.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0));
                if (!newString.equals(oldString)) {
                    info.put("battery", newString);
                    // The log line is written only once info has been read, so that deviceID is
                    // filled in.
                    if (isInfoRead) {
                        ALogger.i("battery", "id", getInfo("deviceID"), "bat", getInfo("battery"));
                    }
                    fireEvent("EVENT_BATTERY_CHANGE", new BLEDeviceInfoResult(info));
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            int shortCharacteristicUUID = BLEDevice.getShortUUID(characteristic.getUuid());
            if (ID_INFO_CHARACTERISTIC_UUID == shortCharacteristicUUID) {
                // 读取ID
                info.put("deviceID", new String(characteristic.getValue()).replace('\0', ' ').trim());
            }
            if (CODE_CHARACTERISTIC_UUID == shortCharacteristicUUID) {
                // 读取验证码
                info.put("deviceCode", new String(characteristic.getValue()).replace('\0', ' ').trim());
            }
            if (FIRMWARE_CHARACTERISTIC_UUID == shortCharacteristicUUID) {
                // 读取固件版本
                info.put("firmware", new String(characteristic.getValue()).replace('\0', ' ').trim());
            }
            if (HARDWARE_CHARACTERISTIC_UUID == shortCharacteristicUUID) {
                // 读取硬件版本
                info.put("hardware", new String(characteristic.getValue()).replace('\0', ' ').trim());
            }
            if (BATTERY_CHARACTERISTIC_UUID == shortCharacteristicUUID) {
                // Unlike the notify path, a battery read always logs and fires
                // EVENT_BATTERY_CHANGE, even when the value has not changed.
                info.put("battery", String.valueOf(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0)));
                ALogger.i("battery", "id", getInfo("deviceID"), "bat", getInfo("battery"));
                fireEvent("EVENT_BATTERY_CHANGE", new BLEDeviceInfoResult(info));
            }
            // 读取到硬件版本或非应用模式时完成设备信息读取
            if (HARDWARE_CHARACTERISTIC_UUID == shortCharacteristicUUID || !isApplicationMode()) {
                // In application mode CMD_GET_INFO completes when the hardware version read
                // returns. Outside application mode any read completion completes it, and only the
                // hardware read is issued then.
                fireCommand(CMD_GET_INFO, new BLEDeviceInfoResult(info));
            }
        }
    }


    /**
     * 当前是否是应用模式
     *
     * @return
     * @see DeviceMode
     */
    @Override
    public boolean isApplicationMode() {
        // The mode comes from the info map's "mode" entry and is compared with the enum constant's
        // name. A missing entry gives false, which turns off the service checks, the subscriptions
        // and the extra reads.
        return DeviceMode.Application.name().equals(getInfo("mode"));
    }

    /**
     * 执行蓝牙命令
     *
     * @param key
     * @param params
     * @param timeOut
     * @param cb
     * @see BLEDevice#command(String, DeviceCommandParams, int, DeviceCommandCallback)
     */
    @Override
    public synchronized void command(String key, DeviceCommandParams params, int timeOut, DeviceCommandCallback cb) {
        // Only CMD_GET_INFO is handled here, because it needs several reads. Every other key goes
        // to the base class command.
        if (CMD_GET_INFO.equals(key)) {
            BLEDevice.CommandChannelInfo cmd = getCommandChannelInfo(key);
            // The reads are issued only after registration succeeds. If registration fails,
            // nothing is read and cb is not called from here.
            if (cmd != null && registerCommand(cmd, timeOut, cb)) {
                if (isApplicationMode()) {
                    read(INFO_SERVICE_UUID, ID_INFO_CHARACTERISTIC_UUID);
                    read(INFO_SERVICE_UUID, CODE_CHARACTERISTIC_UUID);
                    read(INFO_SERVICE_UUID, FIRMWARE_CHARACTERISTIC_UUID);
                    if (isFindCharacteristic(PIPE_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID)) {
                        read(PIPE_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID);
                    } else if (isFindCharacteristic(BATTERY_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID)) {
                        read(BATTERY_SERVICE_UUID, BATTERY_CHARACTERISTIC_UUID);
                    }
                }
                // The hardware version is read in every mode, since its completion is what
                // finishes CMD_GET_INFO.
                read(INFO_SERVICE_UUID, HARDWARE_CHARACTERISTIC_UUID);
                // afterRegisterCommand has no branch for CMD_GET_INFO. Its result comes later from
                // onCharacteristicRead.
                afterRegisterCommand(cmd.getKey(), cb);
            }
        } else {
            super.command(key, params, timeOut, cb);
        }
    }


    /**
     * 读取设备信息
     *
     * @param cb
     * @see Device#readDeviceInfo(DeviceCommandCallback)
     */
    @Override
    public void readDeviceInfo(@NonNull final DeviceCommandCallback cb) {
        command(CMD_GET_INFO, null, new DeviceCommandCallback() {
            @Override
            public void onSuccess(Device device, final DeviceCommandResult result) {
                // When a start config is wanted, the code waits 100 ms and then reads it. The info
                // result, not the start config result, is what goes to cb.
                if (!isReadStartConfig()) {
                    fireSuccess(result);
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    readStartConfig(new DeviceCommandCallback() {
                        @Override
                        public void onSuccess(Device device, DeviceCommandResult startConfigResult) {
                            fireSuccess(result);
                        }

                        @Override
                        public void onError(Device device, DeviceCallbackException error) {
                            fireError(error);
                        }
                    });
                }
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                fireError(error);
            }

            void fireError(DeviceCallbackException error) {
                // The error event fires with a null payload before cb runs. cb may be null when
                // the no-argument readDeviceInfo is used.
                fireEvent("EVENT_READ_INFO_ERROR", null);
                if (cb != null) {
                    cb.onError(DefaultBLEDevice.this, error);
                }
            }

            void fireSuccess(DeviceCommandResult result) {
                // This is the only place that sets isInfoRead. It is set before EVENT_READ_INFO
                // fires, so listeners of that event see it as true.
                isInfoRead = true;
                fireEvent("EVENT_READ_INFO", new BLEDeviceInfoResult(info));
                // 记录设备信息获取记录
                ALogger.i("dev_info_read",
                        "addr", getInfo("address"),
                        "id", getInfo("deviceID"),
                        "code", getInfo("deviceCode"),
                        "fw", getInfo("firmware"),
                        "hw", getInfo("hardware")
                );
                if (cb != null) {
                    cb.onSuccess(DefaultBLEDevice.this, result);
                }
            }
        });
    }


    public void readDeviceInfo() {
        // A null callback is fine here because fireSuccess and fireError both check cb before
        // calling it.
        readDeviceInfo(null);
    }

    /**
     * 获取启动配置
     *
     * @return
     */
    public Map<String, Object> getStartConfig() {
        // A new empty map is returned on each call, so callers get nothing shared and an empty map
        // means no config.
        return new HashMap<>();
    }

    public void readStartConfig(DeviceCommandCallback cb) {
        // This completes at once with a null result and calls cb without a null check.
        // readDeviceInfo always passes a non-null callback.
        cb.onSuccess(this, null);
    }
}
