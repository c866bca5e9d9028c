/*
 * Re-posts each device event to the main thread through one static Handler on the main Looper,
 * which every instance shares.
 */
package hk.teltetec.android.sdk.device.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceEventResult;

/**
 * @description 订阅事件回调
 */
public abstract class MainThreadDeviceEventCallback<T extends DeviceEventResult> implements DeviceEventCallback<T> {

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Each event becomes its own queued Runnable, so onMainThreadData sees the events in the order
     * onData received them.
     */
    @Override
    public void onData(final Device baseDevice, final T data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMainThreadData(baseDevice, data);
            }
        });
    }

    public abstract void onMainThreadData(Device baseDevice, T data);
}
