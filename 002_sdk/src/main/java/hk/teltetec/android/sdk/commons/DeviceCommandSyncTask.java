/*
 * Turns the callback-based Device.command into a blocking call. execute sends the command, then
 * parks the calling thread on a ConditionVariable until the success or error callback stores its
 * outcome and opens it. On success it returns the task itself, which carries the result. On error
 * it throws the stored exception. run wraps execute for executors and only prints a failure, so
 * callers check isSuccess or getError afterwards.
 */
package hk.teltetec.android.sdk.commons;

import android.os.ConditionVariable;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;

public class DeviceCommandSyncTask<T extends DeviceCommandResult> implements Runnable {
    private Device device;
    private String commandKey;
    private DeviceCommandParams params;
    /**
     * Zero unless set by the four-argument create, and zero selects the device's own default
     * timeout.
     */
    private int timeout;

    private T result;
    private DeviceCallbackException error;

    public static DeviceCommandSyncTask create(Device device, String commandKey, DeviceCommandParams params) {
        DeviceCommandSyncTask deviceCommandTask = new DeviceCommandSyncTask();
        deviceCommandTask.device = device;
        deviceCommandTask.commandKey = commandKey;
        deviceCommandTask.params = params;
        return deviceCommandTask;
    }

    public static DeviceCommandSyncTask create(Device device, String commandKey, DeviceCommandParams params, int timeout) {
        DeviceCommandSyncTask deviceCommandTask = new DeviceCommandSyncTask();
        deviceCommandTask.device = device;
        deviceCommandTask.commandKey = commandKey;
        deviceCommandTask.params = params;
        deviceCommandTask.timeout = timeout;
        return deviceCommandTask;
    }

    /**
     * Success is judged only by a stored result, which is cleared at the start of each execute.
     */
    public boolean isSuccess() {
        return result != null;
    }

    public T getResult() {
        return result;
    }

    public DeviceCallbackException getError() {
        return error;
    }

    public DeviceCommandSyncTask execute() throws DeviceCallbackException {
        // Clearing both fields lets one task be executed again without a stale outcome from the
        // previous run.
        result = null;
        error = null;

        final ConditionVariable conditionVariable = new ConditionVariable();

        DeviceCommandCallback callback = new DeviceCommandCallback() {
            @Override
            public void onSuccess(Device device, DeviceCommandResult result) {
                // The cast is unchecked, so a result of another type fails only where the caller
                // reads it as T.
                DeviceCommandSyncTask.this.result = (T) result;
                open();
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                DeviceCommandSyncTask.this.error = error;
                open();
            }

            private void open() {
                conditionVariable.open();
            }
        };

        if (timeout > 0) {
            device.command(commandKey, params, timeout, callback);
        } else {
            device.command(commandKey, params, callback);
        }

        // Blocks without a time limit and returns only after a callback opens the condition; any
        // timeout comes from the device command.
        conditionVariable.block();

        if (result == null) {
            throw error;
        }

        return this;
    }

    @Override
    public void run() {
        try {
            // Exceptions are printed rather than thrown, because run cannot throw checked
            // exceptions.
            execute();

        } catch (DeviceCallbackException e) {
            e.printStackTrace();
        }
    }

    public String getCommandKey() {
        return commandKey;
    }

    public Device getDevice() {
        return device;
    }

    public DeviceCommandParams getParams() {
        return params;
    }
}
