/*
 * Runs a Nordic DFU firmware upgrade on a BLE device. If the device is in application mode, it
 * first sends the into-bootloader command, then disconnects, and starts DFU only after the
 * disconnect succeeds. Otherwise it starts DFU straight away. startUpgrade registers
 * mDfuProgressListener and launches DfuUpgradeService. The listener turns DFU library events into
 * the base class's status, progress, completion and error callbacks. On completion and on error it
 * unregisters itself through destory. A failure at the command, disconnect or DFU step is reported
 * through onUpgradeError.
 */
package hk.teltetec.android.sdk.device.ota.dfu;

import android.os.Build;
import android.support.annotation.RequiresApi;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.params.ble.BLEIntoBootloaderCommandParams;
import hk.teltetec.android.sdk.device.result.ble.BLEIntoBootloaderCommandResult;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class BLEDfuFirmwareUpgrade extends BLEFirmwareUpgradeBase {
    public static final String TAG = BLEDfuFirmwareUpgrade.class.getSimpleName();
    private String mFilePath;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void prepareUpgrade() {
        // A device already out of application mode skips the bootloader command and disconnect
        // steps.
        if (getDevice().isApplicationMode()) {
            onStatusChange(STATUS_INTO_BOOTLOADER);
            // The into-bootloader command only chains to disconnect on success; a command error
            // ends the upgrade without disconnecting or starting DFU.
            getDevice().command("CMD_INTO_BOOTLOADER", new BLEIntoBootloaderCommandParams(), new DeviceCommandCallback<BLEIntoBootloaderCommandResult>() {
                @Override
                public void onSuccess(Device device, BLEIntoBootloaderCommandResult result) {
                    disconnect();
                }

                @Override
                public void onError(Device device, DeviceCallbackException exception) {
                    onUpgradeError(exception);
                }
            });
        } else {
            startUpgrade();
        }
    }

    public void disconnect() {
        // DFU starts from the disconnect callback, so the transfer begins only once this
        // connection is released; a disconnect error aborts the upgrade instead.
        getDevice().disconnect(new DeviceDisconnectCallback() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public void onSucceed(Device device) {
                startUpgrade();
            }

            @Override
            public void onError(Device device, DeviceCallbackException e) {
                onUpgradeError(e);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startUpgrade(){
        // Notification channels exist only from Android 8, so the channel is created only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(getContext());
        }
        mFilePath = getFile().getPath();
        // The listener is registered before start so that events sent as soon as the service
        // begins, such as connecting, reach it.
        DfuServiceListenerHelper.registerProgressListener(getContext(), mDfuProgressListener);
        // Bonds are not kept, DFU is not forced, the library's own notification is disabled, and
        // buttonless Secure DFU without a bond is allowed.
        DfuServiceInitiator starter = new DfuServiceInitiator(getAddress())
                .setDeviceName(getDevice().getInfo("name"))
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        starter.setZip(mFilePath);
        // The zip path comes from getFile at start time, and DfuUpgradeService runs the transfer.
        starter.start(getContext(), DfuUpgradeService.class);
    }

    /**
     * Maps DFU events to upgrade status. Connecting reports STATUS_RECONNECTED and disconnecting
     * reports STATUS_DISCONNECTED. The other stage events only log.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade connecting", deviceAddress));
            onStatusChange(STATUS_RECONNECTED);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade starting", deviceAddress));
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade switching to dfu", deviceAddress));
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade validating", deviceAddress));
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade disconnecting", deviceAddress));
            onStatusChange(STATUS_DISCONNECTED);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade completed", deviceAddress));
            // Unregisters before reporting completion, so no further DFU events reach this
            // upgrade.
            destory();
            onTransmitComplete();
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            ALog.i(TAG, String.format("[%s] dfu upgrade aborted", deviceAddress));
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            // Passes a fixed total of 100 with the percent as the current value, so 45 percent is
            // reported as 45 of 100.
            onTransmitProgress(100L,percent);
            ALog.d(TAG,String.format("[%s]dfu uploading progress ,speed =%f,avgSpeed =%f,currentPart=%d，partsTotal=%d,percent=%d",deviceAddress,speed,avgSpeed,currentPart,partsTotal,percent));
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            ALog.e(TAG,message);
            destory();
            // The DFU library's integer error code is wrapped in a DeviceCallbackException. Its
            // message is only logged.
            onUpgradeError(new DeviceCallbackException(error));
        }
    };

    /**
     * Removes mDfuProgressListener from the DFU service broadcasts; the listener calls it on
     * completion and on error.
     */
    public void destory() {
        DfuServiceListenerHelper.unregisterProgressListener(getContext(), mDfuProgressListener);
    }
}
