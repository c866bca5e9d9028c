package hk.teltetec.android.sdk.device.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.DeviceManager;
import hk.teltetec.android.sdk.device.result.BatchDeviceConnectResult;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceConnectResult;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;
import hk.teltetec.android.sdk.device.result.DeviceScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainThreadCallbacksTest {
    private final List<String> calls = new ArrayList<>();
    private final DeviceCallbackException error = new DeviceCallbackException(500);

    /** 记录回调名, 以及是否在主线程执行 */
    private void on(String name, Object arg) {
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        calls.add(name + (main ? "" : "@bg") + (arg == error ? "!" : ""));
    }

    @Test
    public void wrappersDeliverOnMainLooper() throws Exception {
        final MainThreadDeviceCommandCallback<DeviceCommandResult> command = new MainThreadDeviceCommandCallback<DeviceCommandResult>() {
            public void onMainThreadSuccess(Device device, DeviceCommandResult msg) { on("cmdOk", msg); }
            public void onMainThreadError(Device baseDevice, DeviceCallbackException e) { on("cmdErr", e); }
        };
        final MainThreadDeviceEventCallback<DeviceEventResult> event = new MainThreadDeviceEventCallback<DeviceEventResult>() {
            public void onMainThreadData(Device baseDevice, DeviceEventResult data) { on("event", data); }
        };
        final MainThreadDeviceConnectCallback<DeviceConnectResult> connect = new MainThreadDeviceConnectCallback<DeviceConnectResult>() {
            public void onMainThreadSucceed(Device baseDevice, DeviceConnectResult result) { on("conOk", result); }
            public void onMainThreadError(Device baseDevice, DeviceCallbackException e) { on("conErr", e); }
        };
        final MainThreadDeviceDisconnectCallback disconnect = new MainThreadDeviceDisconnectCallback() {
            public void onMainThreadSucceed(Device baseDevice) { on("disOk", null); }
            public void onMainThreadError(Device baseDevice, DeviceCallbackException e) { on("disErr", e); }
        };
        final MainThreadDeviceManagerScanCallback<DeviceScanResult> scan = new MainThreadDeviceManagerScanCallback<DeviceScanResult>() {
            protected void onMainThreadScanning(DeviceScanResult msg) { on("scan", msg); }
            protected void onMainThreadStop() { on("scanStop", null); }
            protected void onMainThreadError(DeviceCallbackException e) { on("scanErr", e); }
        };
        final MainThreadBatchDeviceConnectCallback<BatchDeviceConnectResult> batch = new MainThreadBatchDeviceConnectCallback<BatchDeviceConnectResult>() {
            public void onMainThreadCreated(DeviceManager.DeviceConnection c, Device d) { on("created", c); }
            public void onMainThreadConnectSuccess(DeviceManager.DeviceConnection c, Device d) { on("batchOk", c); }
            public void onMainThreadFinish(BatchDeviceConnectResult result) { on("finish", result); }
            public void onMainThreadError(DeviceCallbackException e) { on("batchErr", e); }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                command.onSuccess(null, null);
                command.onError(null, error);
                event.onData(null, null);
                connect.onSucceed(null, null);
                connect.onError(null, error);
                disconnect.onSucceed(null);
                disconnect.onError(null, error);
                scan.onScanning(null);
                scan.onStop();
                scan.onError(error);
                batch.onCreated(null, null);
                batch.onConnectSuccess(null, null);
                batch.onFinish(null);
                batch.onError(error);
            }
        });
        thread.start();
        thread.join();
        assertEquals(Arrays.asList(), calls);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cmdOk", "cmdErr!", "event", "conOk", "conErr!", "disOk", "disErr!",
                "scan", "scanStop", "scanErr!", "created", "batchOk", "finish", "batchErr!"), calls);
    }

    @Test
    public void filterCallbackDropsRefusedResults() {
        final DeviceScanResult keep = new DeviceScanResult() {
        };
        DeviceManagerScanFilterCallback<DeviceScanResult> filter = new DeviceManagerScanFilterCallback<DeviceScanResult>() {
            public boolean onFilter(DeviceScanResult msg) { return msg == keep; }
            public void onFilterScanning(DeviceScanResult msg) { on("kept", msg == keep ? null : msg); }
            public void onStop() { }
            public void onError(DeviceCallbackException e) { }
        };
        filter.onScanning(new DeviceScanResult() {
        });
        filter.onScanning(keep);
        assertEquals(Arrays.asList("kept"), calls);
    }
}
