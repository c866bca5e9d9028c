/*
 * Talks to Pi devices over the BLE pipe: command numbers each text command, stores an empty result
 * under that number and writes the line, while the GATT callback feeds pipe notifications to
 * onReceiveText, which fills that result and fires the command when its result line arrives. SPS
 * notifications go to onReceiveSps, which reads the enabled channels, runs them through the shared
 * BLESpsAlg and fires events. start and stop wrap command and set isStarted, which decides whether
 * SPS values are also sent as device data. upgrade hands the firmware to a DFU upgrader and tracks
 * isUpgrading until it reports back.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.sps.BLESpsAlg;
import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.BLETeltetecPiCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.ota.DeviceFirmwareUpgradeCallback;
import hk.teltetec.android.sdk.device.ota.dfu.BLEDfuFirmwareUpgrade;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiEnableSpsParams;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiStartParams;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.pi.BLETeltetecPiCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pi.BLETeltetecPiSpsEventResult;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 肺康(Pi)系列设备基础类
 * <p>
 * Commands are text lines on the pipe (0x8001/0x808f): "number key p1 p2...\n", the number counted
 * up per command. The device answers with lines of the same number, "[number]heads\t...",
 * "[number]vals\t...", "[number]val\t...", and ends with "[number]result\tcode"; a code other than 0
 * reaches the callback as BLETeltetecPiCallbackException. SPS samples come as notifications on
 * 0x8001/0x8002, one big-endian unsigned short per SPS channel (position = index), once enabled.
 */
public class BLETeltetecPiDevice extends DefaultBLEDevice {
    private static final String TAG = BLETeltetecPiDevice.class.getSimpleName();

    //开始记录命令
    public final static String CMD_PI_START = "start";
    //结束记录命令
    public final static String CMD_PI_STOP = "stop";
    //开启SPS数据命令(参数 BLETeltetecPiEnableSpsParams，不发送文本，订阅SPS通道)
    public final static String CMD_PI_ENABLE_SPS = "CMD_PI_ENABLE_SPS";
    /**
     * SPS数据事件
     */
    public final static String EVENT_PI_SPS = "EVENT_PI_SPS";

    // SPS数据特征
    protected static final int SPS_CHARACTERISTIC_UUID = 0x8002;

    // 回复行: [number]name\tvalues
    private static final Pattern REPLY_LINE = Pattern.compile("\\[(-?\\d+)\\](\\w+)\\t(.*)");

    /**
     * Each event kind has its own single-thread executor, whose tasks run one at a time in
     * submission order.
     */
    private final ExecutorService spsDataEventExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService spsEventExecutor = Executors.newSingleThreadExecutor();

    // 命令序号
    private short cmdNumber = 0;
    // 等待回复的命令结果，按序号
    private final Map<Short, BLETeltetecPiCommandResult> results = new HashMap<>();
    // 回复文本缓冲
    private final StringBuilder lineBuffer = new StringBuilder();
    // 已开启的SPS通道
    private List<Integer> spsIndexs;

    /**
     * Set by a successful start and cleared by a successful stop; onReceiveSps reads it on the
     * notification thread.
     */
    private boolean isStarted = false;

    /**
     * True from the launch of an upgrade until the upgrader reports success or error.
     */
    private boolean isUpgrading = false;

    public BLETeltetecPiDevice() {
    }

    /**
     * Base commands keep the superclass's channels; every other key is a text line on the pipe.
     */
    @Override
    protected CommandChannelInfo getCommandChannelInfo(String key) {
        // The superclass answers for base commands; null means a Pi text command, which goes to
        // the pipe service and characteristic.
        CommandChannelInfo info = super.getCommandChannelInfo(key);
        if (info == null) {
            info = new CommandChannelInfo(key, PIPE_SERVICE_UUID, PIPE_CHARACTERISTIC_CHARACTERISTIC);
        }
        return info;
    }

    @Override
    public synchronized void command(String key, DeviceCommandParams params, int timeOut, final DeviceCommandCallback cb) {
        // 基础命令
        if (super.getCommandChannelInfo(key) != null) {
            // A base command is handled entirely by the superclass, with no number and no pending
            // result.
            super.command(key, params, timeOut, cb);
            return;
        }
        // 开启SPS在本地完成，无设备回复
        if (CMD_PI_ENABLE_SPS.equals(key)) {
            // params must be BLETeltetecPiEnableSpsParams; nothing is written and no result is
            // registered, so the callback is answered at once with a null result.
            if (enableSps(((BLETeltetecPiEnableSpsParams) params).getSpsIndexs())) {
                cb.onSuccess(this, null);
            } else {
                cb.onError(this, new DeviceCallbackException(ERROR_CHARACTERISTIC_NOT_EXISTS, "key=" + key));
            }
            return;
        }
        // Null params become empty params, so stop can be sent without any; other params must be
        // BLETeltetecPiCommandParams.
        BLETeltetecPiCommandParams piParams = params == null ? new BLETeltetecPiCommandParams() : (BLETeltetecPiCommandParams) params;
        // 结果码非0时回调错误
        DeviceCommandCallback piCallback = new DeviceCommandCallback<BLETeltetecPiCommandResult>() {
            @Override
            public void onSuccess(Device device, BLETeltetecPiCommandResult result) {
                // A result whose isSuccess is false reaches the caller as onError carrying its
                // code.
                if (result.isSuccess()) {
                    cb.onSuccess(device, result);
                } else {
                    cb.onError(device, new BLETeltetecPiCallbackException(result.getCode()));
                }
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                cb.onError(device, error);
            }
        };
        CommandChannelInfo cmd = getCommandChannelInfo(key);
        // A number is used only when registration succeeds, so refused commands consume none.
        if (registerCommand(cmd, timeOut, piCallback)) {
            // cmdNumber is a short: after 32767 it wraps to -32768, which the reply pattern's
            // optional minus sign still matches.
            cmdNumber++;
            piParams.setCmdNumber(cmdNumber);
            piParams.setKey(key);
            // The result is stored before the write so a quick reply finds its entry; the whole
            // method is synchronized, so two commands cannot interleave the increment and the put.
            synchronized (results) {
                results.put(cmdNumber, new BLETeltetecPiCommandResult(key, cmdNumber));
            }
            write(cmd.getService(), cmd.getCharacteristic(), piParams.toBytes());
            // The base class's after-registration step runs only after the line has been written.
            afterRegisterCommand(key, piCallback);
        }
    }

    @Override
    protected void afterRegisterCommand(String key, DeviceCommandCallback cb) {
        // Delegates unchanged to the superclass.
        super.afterRegisterCommand(key, cb);
    }

    /**
     * Drops the pending result of the key, so a late reply finds nothing.
     */
    @Override
    protected void onCommandTimeOut(String key) {
        // Every pending result with the key is removed, so two outstanding commands of the same
        // key both lose their entries.
        synchronized (results) {
            Iterator<BLETeltetecPiCommandResult> iterator = results.values().iterator();
            while (iterator.hasNext()) {
                if (key.equals(iterator.next().getKey())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Sends "start" with f and t (and the d/m entries set). When the params ask for SPS, it is
     * enabled here after the device has started.
     */
    @Override
    public void start(DeviceCommandParams params, final DeviceCommandCallback cb) {
        // params must be BLETeltetecPiStartParams; any other type fails at this cast.
        final BLETeltetecPiStartParams startParams = (BLETeltetecPiStartParams) params;
        command(CMD_PI_START, startParams, new DeviceCommandCallback<BLETeltetecPiCommandResult>() {
            @Override
            public void onSuccess(Device device, BLETeltetecPiCommandResult result) {
                // isStarted is set before SPS is enabled, so it stays true even when enableSps
                // then fails and onError is sent.
                isStarted = true;
                // Enabling SPS happens only after the device has confirmed start.
                if (startParams.isEnableSPS() && !enableSps(startParams.getSpsIndexs())) {
                    cb.onError(device, new DeviceCallbackException(ERROR_CHARACTERISTIC_NOT_EXISTS, "key=" + CMD_PI_ENABLE_SPS));
                    return;
                }
                cb.onSuccess(device, result);
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                cb.onError(device, error);
            }
        });
    }

    /**
     * Sends "stop"; params may be null. SPS stays as it was enabled.
     */
    @Override
    public void stop(DeviceCommandParams params, final DeviceCommandCallback cb) {
        command(CMD_PI_STOP, params, new DeviceCommandCallback<BLETeltetecPiCommandResult>() {
            @Override
            public void onSuccess(Device device, BLETeltetecPiCommandResult result) {
                // Cleared only on success; after a failed stop isStarted stays true and SPS values
                // are still sent as device data.
                isStarted = false;
                cb.onSuccess(device, result);
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                cb.onError(device, error);
            }
        });
    }

    /**
     * Subscribes the SPS channel for the given indexes; null or empty unsubscribes. False when the
     * device has no SPS characteristic.
     */
    private boolean enableSps(List<Integer> spsIndexs) {
        // Without the SPS characteristic nothing changes: the stored indexes and the filter keep
        // their previous state.
        if (!isFindCharacteristic(PIPE_SERVICE_UUID, SPS_CHARACTERISTIC_UUID)) {
            return false;
        }
        // The list is kept by reference and read by onReceiveSps on the notification thread.
        this.spsIndexs = spsIndexs;
        // BLESpsAlg filters each array position as one channel: a new channel set starts it afresh
        BLESpsAlg.getInstance().init();
        // Notifications are turned on for a non-empty list and off for null or empty; with indexes
        // [0, 2], each notification later yields two values.
        notify(PIPE_SERVICE_UUID, SPS_CHARACTERISTIC_UUID, spsIndexs != null && !spsIndexs.isEmpty());
        return true;
    }

    /**
     * Splits the pipe text into lines and completes the command whose number a result line names.
     */
    private void onReceiveText(byte[] data) {
        // Lines are cut under the lock and parsed outside it, so the buffer is held only while
        // splitting.
        List<String> lines = new ArrayList<>();
        synchronized (lineBuffer) {
            // A partial line waits in the buffer for a later notification: chunks "[3]val\t4" and
            // "2\n" become the single line "[3]val\t42".
            lineBuffer.append(new String(data));
            int end;
            while ((end = lineBuffer.indexOf("\n")) >= 0) {
                lines.add(lineBuffer.substring(0, end));
                lineBuffer.delete(0, end + 1);
            }
        }
        for (String line : lines) {
            ALog.d(TAG, "receive：" + line);
            Matcher matcher = REPLY_LINE.matcher(line);
            // find rather than matches, so text before the bracket is allowed; lines without a
            // bracketed number are only logged.
            if (!matcher.find()) {
                continue;
            }
            // The number is read as a short to match the keys of results.
            short number = Short.parseShort(matcher.group(1));
            String name = matcher.group(2);
            String value = matcher.group(3);
            BLETeltetecPiCommandResult result;
            synchronized (results) {
                // A result line removes the entry, completing the command, while other lines only
                // fill it; numbers with no entry, such as timed-out commands, are skipped.
                result = "result".equals(name) ? results.remove(number) : results.get(number);
            }
            if (result == null) {
                continue;
            }
            switch (name) {
                case "heads":
                    // A limit of -1 keeps trailing empty fields: "a\t\t" gives three entries.
                    result.setHeads(value.split("\t", -1));
                    break;
                case "vals":
                    result.setVals(value.split("\t", -1));
                    break;
                case "val":
                    result.setVal(value);
                    break;
                case "result":
                    // trim removes surrounding whitespace, such as a carriage return, before
                    // parsing the code.
                    result.setCode(Integer.parseInt(value.trim()));
                    fireCommand(result.getKey(), result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The samples of the enabled indexes go through BLESpsAlg, one per index in each array, so each
     * of its results follows its own channel; they are the event's values.
     */
    private void onReceiveSps(byte[] data) {
        // A local copy, so a concurrent enableSps cannot swap the list in the middle of a read.
        List<Integer> indexs = spsIndexs;
        if (indexs == null || indexs.isEmpty()) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        double[] raw = new double[indexs.size()];
        for (int i = 0; i < raw.length; i++) {
            // Channel c is read at byte offset 2c in big-endian order, masked to unsigned: for
            // channel 2, bytes 0xFF 0xFE give 65534 rather than -2.
            raw[i] = buffer.getShort(indexs.get(i) * 2) & 0xFFFF;
        }
        BLESpsAlg spsAlg = BLESpsAlg.getInstance();
        spsAlg.SendADRawDataToAlgLib(raw);
        // A size of zero or less means the filter has nothing ready, and no event is sent for this
        // notification.
        int size = spsAlg.StartSpsDataProcess();
        if (size <= 0) {
            return;
        }
        List<Integer> values = new ArrayList<>();
        for (double value : spsAlg.RcvResultDataFrmAlgLib(size)) {
            // Filtered values are rounded to the nearest int.
            values.add((int) Math.round(value));
        }
        // Indexes and values are paired by position in the event.
        BLETeltetecPiSpsEventResult result = new BLETeltetecPiSpsEventResult(indexs, values);
        fireEvent(EVENT_PI_SPS, result, spsEventExecutor);
        // EVENT_PI_SPS goes out whenever SPS is on, while device data is sent only while started.
        if (isStarted) {
            fireEvent(EVENT_DEVICE_DATA, result, spsDataEventExecutor);
        }
    }

    @Override
    public DeviceSettingResult getSetting() {
        // This device reports no settings, so the result is null.
        return null;
    }

    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        // Returns the callback that routes pipe and SPS notifications below.
        return callback;
    }

    @Override
    public boolean upgrade(File firmware, final DeviceUpgradeCallback cb) {
        // Checks run in order (already upgrading, missing file, disconnected); each reports
        // onError and returns false without starting.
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
            // Start and status changes are not passed on; only progress, success and error reach
            // the caller.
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
        // Set before the upgrader starts, so a second call during launch is refused.
        isUpgrading = true;
        BLEFirmwareUpgradeBase base = new BLEDfuFirmwareUpgrade();
        // The upgrader gets the SDK's application context together with this device.
        base.start(TeltetecAndroidSDK.getAppContext(), this, firmware, callback);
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

    private final DefaultBluetoothGattCallback callback = new DefaultBluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The superclass handles the change first; the 16-bit UUID then picks pipe text or SPS
            // samples, and other characteristics are ignored here.
            super.onCharacteristicChanged(gatt, characteristic);
            int uuid = getShortUUID(characteristic.getUuid());
            if (PIPE_CHARACTERISTIC_CHARACTERISTIC == uuid) {
                onReceiveText(characteristic.getValue());
            } else if (SPS_CHARACTERISTIC_UUID == uuid) {
                onReceiveSps(characteristic.getValue());
            }
        }
    };
}
