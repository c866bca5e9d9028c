/*
 * Moves command outcomes onto the main thread through one static Handler bound to the main Looper,
 * which all instances share. Only post is used, and the handleMessage override just calls super.
 */
package hk.teltetec.android.sdk.device.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public abstract class MainThreadDeviceCommandCallback<T extends DeviceCommandResult> implements DeviceCommandCallback<T> {
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Handler.post always queues the Runnable, even when the caller is already on the main thread.
     * Posted outcomes therefore run later and in the order they were posted.
     */
    @Override
    public void onSuccess(final Device baseDevice, final T msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMainThreadSuccess(baseDevice, msg);
            }
        });
    }

    /**
     * Not final, so a subclass that overrides this method loses the main-thread delivery.
     */
    @Override
    public void onError(final Device baseDevice, final DeviceCallbackException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMainThreadError(baseDevice, error);
            }
        });
    }

    public abstract void onMainThreadSuccess(Device device, T msg);

    public abstract void onMainThreadError(Device baseDevice, DeviceCallbackException error);
}
