package hk.teltetec.android.sdk.device.ble;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.callback.BatchDeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceEventCallback;
import hk.teltetec.android.sdk.device.callback.DeviceManagerScanCallback;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceConnectResult;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;
import hk.teltetec.android.sdk.device.result.ble.BLEDeviceScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback of a test in one place: each call is kept as (what, value) until a test takes it.
 * what: scan, stop, error, created, connected, finish, ok (command), disconnected, or an event key.
 */
public class Calls implements DeviceManagerScanCallback<BLEDeviceScanResult>, BatchDeviceConnectCallback<BatchDeviceConnectResult>,
        DeviceConnectCallback<DeviceConnectResult>, DeviceDisconnectCallback, DeviceCommandCallback<DeviceCommandResult> {
    private final List<Object[]> calls = new ArrayList<>();

    public synchronized void add(String what, Object value) {
        calls.add(new Object[]{what, value});
        notifyAll();
    }

    /**
     * Waits up to 10 s for the first call named what whose value's text contains text, and takes it.
     */
    public synchronized Object take(String what, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Object[] call : calls) {
                if (call[0].equals(what) && text(call[1]).contains(text)) {
                    calls.remove(call);
                    return call[1];
                }
            }
            wait(100);
        }
        throw new AssertionError("no " + what + " " + text + " in " + this);
    }

    public Object take(String what) throws InterruptedException {
        return take(what, "");
    }

    public synchronized boolean has(String what) {
        for (Object[] call : calls) {
            if (call[0].equals(what)) {
                return true;
            }
        }
        return false;
    }

    /**
     * DeviceCallbackException code of the next error.
     */
    public int error() throws InterruptedException {
        return ((DeviceCallbackException) take("error")).getCode();
    }

    public static String text(Object value) {
        if (value instanceof DeviceEventResult) {
            return String.valueOf(((DeviceEventResult) value).toJSONObject());
        }
        if (value instanceof DeviceCommandResult) {
            return String.valueOf(((DeviceCommandResult) value).toJSONObject());
        }
        return String.valueOf(value);
    }

    /**
     * A listener that keeps the events of key.
     */
    public DeviceEventCallback<DeviceEventResult> event(final String key) {
        return new DeviceEventCallback<DeviceEventResult>() {
            @Override
            public void onData(Device baseDevice, DeviceEventResult msg) {
                add(key, msg);
            }
        };
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object[] call : calls) {
            sb.append(call[0]).append('=').append(text(call[1])).append("; ");
        }
        return sb.toString();
    }

    public void onScanning(BLEDeviceScanResult msg) { add("scan", msg); }
    public void onStop() { add("stop", null); }
    public void onError(DeviceCallbackException error) { add("error", error); }
    public void onCreated(DeviceManager.DeviceConnection connection, Device device) { add("created", device); }
    public void onConnectSuccess(DeviceManager.DeviceConnection connection, Device device) { add("connected", device); }
    public void onFinish(BatchDeviceConnectResult result) { add("finish", result); }
    public void onSucceed(Device device, DeviceConnectResult result) { add("connected", device); }
    public void onError(Device device, DeviceCallbackException error) { add("error", error); }
    public void onSucceed(Device device) { add("disconnected", device); }
    public void onSuccess(Device device, DeviceCommandResult result) { add("ok", result); }
}
