/*
 * Runs a firmware upgrade of a BLE insole through OtauManager. prepareUpgrade sends a protect
 * command if the device is in application mode, then disconnects, waits half a second and calls
 * startUpgrade, which initializes the manager and connects it with the shared listener. The
 * listener's state, CS block and transfer control callbacks fill the Bluetooth address, crystal
 * trim and two root fields; once transfer control is set, startDownloading merges those values
 * into the image on a background task and starts sending chunks. A one-second watchdog on the main
 * looper retries stalled connections and reports a timeout, while codes 13 and 17 end the upgrade
 * with an error.
 */
package hk.teltetec.android.sdk.device.ota.csr;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.ble.BLEDevice;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.params.ble.insole.BLEInsoleFirmwareUpgradeProtectCommandParams;
import hk.teltetec.android.sdk.device.result.ble.insole.BleInsoleFirmwareUpgradeProtectCommandResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BLEInsoleFirmwareUpgrade extends BLEFirmwareUpgradeBase {

    public static final String TAG = "BLEInsoleFirmwareUpgrade";

    /**
     * Exclusive upper bound for the CS build id accepted by LoadCskeysFromXmlFileTask; the id must
     * be between 1 and 99.
     */
    private static final int MAX_CS_KEY_NUMBER = 100;

    /**
     * Starts as the scanned address in startUpgrade and may be replaced by onBtAddressUpdate or a
     * CS block read, which formats it as colon-separated hex; it is passed to setImageData when
     * the image is merged.
     */
    private String mBtAddress;
    /**
     * -1 means no crystal trim has been read yet; startDownloading refuses to merge the image
     * while it is still -1.
     */
    private int mCrystalTrim = -1;
    private String mIdentityRoot;
    private String mEncryptionRoot;

    /**
     * Result of OtauManager.initialize; cancel only asks the manager to cancel a download when
     * this is true.
     */
    public boolean initResult;

    /**
     * True from the end of the transfer until the delayed success callback, so disconnects caused
     * by the refresh are not reported as status changes.
     */
    private boolean refreshing;
    /**
     * Bound to the main looper, so the watchdog and every runnable posted by the listener run on
     * the main thread.
     */
    private Handler handler;
    /**
     * Seconds since the last progress callback; the watchdog increments it each tick and
     * onOtaProgressUpdate resets it to 0.
     */
    private int otaTimeCount;
    /**
     * Once true, the watchdog stops rescheduling itself; set on success, on a fatal error and when
     * retries run out.
     */
    private boolean isComplete = false;
    //Repeat Test Action
    private int tryCount = 0;

    /**
     * Build id from the last accepted CS block; 0 means none has been read since the last
     * connection state change.
     */
    private int mCSVersion = 0;

    private String filePath;
    private BluetoothDevice bluetoothDevice;

    /**
     * Captures the image path and the scanned BluetoothDevice before anything else, because
     * startOta checks both later and the device is disconnected before the upgrade begins.
     */
    @Override
    public void prepareUpgrade() {
        filePath = getFile().getPath();
        bluetoothDevice = ((BLEDevice) getDevice()).getScanResult().getBluetoothDevice();
        if (getDevice().isApplicationMode()) {
            onStatusChange(STATUS_INTO_BOOTLOADER);
            // In application mode the protect command must succeed before the disconnect; if it
            // fails, the error is reported and the upgrade stops there.
            getDevice().command(
                    "CMD_INSOLE_FIRMWARE_UPGRADE_PROTECT",
                    new BLEInsoleFirmwareUpgradeProtectCommandParams(),
                    30,
                    new DeviceCommandCallback<BleInsoleFirmwareUpgradeProtectCommandResult>() {
                        @Override
                        public void onSuccess(Device device, BleInsoleFirmwareUpgradeProtectCommandResult result) {
                            disconnect();
                        }

                        @Override
                        public void onError(Device device, DeviceCallbackException error) {
                            onUpgradeError(error);
                        }
                    }
            );
        } else {
            disconnect();
        }
    }

    /**
     * Disconnects the SDK's own connection so OtauManager can open its own; startUpgrade only runs
     * after a successful disconnect.
     */
    public void disconnect() {
        onStatusChange(STATUS_DISCONNECTED);
        getDevice().disconnect(new DeviceDisconnectCallback() {
            @Override
            public void onSucceed(Device device) {
                try {
                    // Half-second pause before OtauManager connects, blocking the thread that
                    // delivered the disconnect callback.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    ALog.e(TAG, e);
                }
                startUpgrade();
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                onUpgradeError(error);
            }
        });
    }

    /**
     * Initializes OtauManager for the scanned device; on success it sets non-mesh mode and host
     * validation before connecting, and on failure it ends the upgrade with code 13.
     */
    public void startUpgrade() {
        mBtAddress = getAddress();
        handler = new Handler(Looper.getMainLooper());
        initResult = OtauManager.initialize(getContext(), bluetoothDevice);
        // Reset here so each new upgrade gets the full set of watchdog retries.
        tryCount = 0;
        if (initResult) {
            OtauManager.getInstance(getAddress()).setIsMeshDevice(false);
            loadUserKeyConfiguration();
            startOta();
        } else {
            onOtaLog(getAddress() + ": OtauManager init error!");
            onOtaError(13);
        }
    }
    /**
     * Starts one connection attempt and is also the retry path of the watchdog. The first watchdog
     * tick is scheduled one second later, and isComplete is cleared so that tick is not skipped.
     */
    private void startOta(){
        if (filePath != null && bluetoothDevice != null) {
            isComplete = false;
            handler.postDelayed(runnable, 1000);
            OtauManager.getInstance(getAddress()).connect(iOtauMessageListener);
        } else {
            onOtaError(13);
            onOtaLog(getAddress() + ": Please choose updated image or set target!");
        }
    }

    private void loadUserKeyConfiguration() {
        // Only confirmation methods 2 and 4 turn on host validation; every other value turns it
        // off.
        if (Config.getConfirmationMethod() == 2 || Config.getConfirmationMethod() == 4) {
            OtauManager.getInstance(getAddress()).setHostValidation(true);
        } else {
            OtauManager.getInstance(getAddress()).setHostValidation(false);
        }
    }

    /**
     * Tears down the manager at once but delays the completion report by four seconds. isComplete
     * stays false until then, so the watchdog keeps ticking during that gap.
     */
    private void onOtaSuccess() {
        destroy();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isComplete = true;
                refreshing = false;
                onOtaLog(getAddress() + ": " + "Device has been updated successfully!");
                onTransmitComplete();
            }
        }, 4000);
    }

    private void destroy() {
        OtauManager manager = OtauManager.getInstance(getAddress());
        if (manager != null) {
            manager.destroy();
        }
    }

    /**
     * Has no effect if initialization failed or no manager is registered for the address.
     */
    public void cancel() {
        if (initResult) {
            OtauManager manager = OtauManager.getInstance(getAddress());
            if (manager != null) {
                manager.cancelDownload();
            }
        }
    }

    /**
     * Watchdog that runs once a second on the main looper. After 15 ticks with no progress it
     * closes the connection and retries. tryCount++ <= 3 passes for counts 0 to 3, so the upgrade
     * gets four retries (five attempts in all) before reporting ERROR_IS_TIME_OUT.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (isComplete) return;
            otaTimeCount++;
            if (otaTimeCount >= 15) {
                otaTimeCount = 0;
                onOtaLog(getAddress() + ": time out!");
                OtauManager.getInstance(getAddress()).disconnectAndClose();
                if (tryCount++ <= 3) {
                    onOtaLog(getAddress() + ": " + "tryCount=" + tryCount);
                    // startOta schedules a fresh tick, so this chain stops here without posting
                    // again.
                    startOta();
                } else {
                    isComplete = true;
                    ALog.e(TAG, "Upgrade timeout!");
                    onUpgradeError(new DeviceCallbackException(Device.ERROR_IS_TIME_OUT));
                }
            } else {
                // Reschedules only while under the limit; the timeout branch relies on startOta or
                // the error path for what follows.
                handler.postDelayed(runnable, 1000);
            }

        }
    };

    /**
     * Only upgrade behaviours 1 and 4 select on-chip application 1; otherwise the application id
     * is left unchanged.
     */
    private void setApplicaitonId() {
        if (Config.getUpgradeBehaviour() == 1 || Config.getUpgradeBehaviour() == 4)
            OtauManager.getInstance(getAddress()).setApplicationOnChip(1);
    }

    /**
     * Called when transfer control is set. It needs the image path plus an address and a crystal
     * trim from earlier listener or CS block callbacks, and stops with code 13 if the trim was
     * never read. Pending client requests are cleared before the background merge starts.
     */
    private void startDownloading() {
        if (filePath == null) {
            onOtaError(13);
            onOtaLog(getAddress() + ": " + "mFilePath is null");
            return;
        }
        if (mBtAddress == null || mCrystalTrim == -1) {
            onOtaError(13);
            onOtaLog(getAddress() + ": " + "mBtAddress or mCrystalTrim is empty");
            return;
        }
        OtauManager.getInstance(getAddress()).clearClientRequest();

        new MergeCsKeysToImage().execute(filePath);
    }

    /**
     * Only codes 17 and 13 end the upgrade. Any other code, such as most ids from
     * onOtaMessageUpdate, is only logged by the caller.
     */
    private void onOtaError(int err) {
        if (err == 17 || err == 13) {
            isComplete = true;
            onUpgradeError(new DeviceCallbackException(Device.ERROR_UPGRADE_OTHER_ERROR));
        }
    }

    private void onOtaLog(String log) {
        ALog.d(getClass().getName(), log);
    }

    /**
     * Reads the whole image on a worker thread and merges the device values into it through
     * setImageData; onPostExecute runs on the main thread and sends the first chunk only if the
     * merge succeeded.
     */
    private class MergeCsKeysToImage extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... filePath) {
            File imgFile = new File(filePath[0]);
            // The file length is cast to int and used as the buffer size, and the whole file is
            // read with a single read call.
            int size = (int) imgFile.length();
            byte[] data = new byte[size];
            boolean rtn;
            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imgFile))) {
                buf.read(data, 0, data.length);
                rtn = OtauManager.getInstance(getAddress()).setImageData(data, mBtAddress, mCrystalTrim,
                        mIdentityRoot, mEncryptionRoot);
            } catch (Exception e) {
                e.printStackTrace();
                rtn = false;
            }

            return rtn;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                OtauManager.getInstance(getAddress()).sendNextImageChunk();
            } else {
                onOtaError(13);
                onOtaLog(getAddress() + ": " + "Merging image CS Key exception!");
            }

        }
    }

    /**
     * Checks the build id, then loads the CS key list from Config into the manager on a worker
     * thread. On success the main thread advances to the next CS block read, which continues the
     * chain driven by onCsBlockData.
     */
    private class LoadCskeysFromXmlFileTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... integers) {
            onOtaLog(getAddress() + ": " + "Cskey build id is:" + integers[0]);

            // Rejects 0, negative values and anything from MAX_CS_KEY_NUMBER up; for example, a
            // build id of 100 fails with "Read CSKey error!".
            if (integers[0] <= 0 || integers[0] >= MAX_CS_KEY_NUMBER) {
                onOtaLog(getAddress() + ": " + "Cskey build id is not right," + integers[0]);
                return false;
            }
            onOtaLog(getAddress() + ": " + "LoadCskeysFromXmlFileTask setCskeyList");
            ArrayList<CskeyItem> list = Config.loadCskeyList();
            OtauManager.getInstance(getAddress()).setCskeyList(list);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                OtauManager.getInstance(getAddress()).setNextReadCsBlockState();
                OtauManager.getInstance(getAddress()).readNextCsBlock();
            } else {
                onOtaError(13);
                onOtaLog(getAddress() + ": " + "Read CSKey error!");
            }
        }
    }

    /**
     * Shared by every connection attempt, so its field writes from a retry replace those from an
     * earlier attempt.
     */
    IOtauMessageListener iOtauMessageListener = new IOtauMessageListener() {

        @Override
        public void onBtAddressUpdate(String btAddress) {
            mBtAddress = btAddress;
            onOtaLog(getAddress() + ": " + "Read Bluetooth address succeed");
        }

        @Override
        public void onCrystalTrimUpdate(int crystalTrim) {
            mCrystalTrim = crystalTrim;
            onOtaLog(getAddress() + ": " + "Read crystal trim value succeed");
        }

        @Override
        public void onIdentityRootUpdate(String identityRoot) {
            mIdentityRoot = identityRoot;
            onOtaLog(getAddress() + ": " + "[Identity Root]:" + identityRoot);
        }

        @Override
        public void onEncryptionRootUpdate(String encryptionRoot) {
            mEncryptionRoot = encryptionRoot;
            onOtaLog(getAddress() + ": " + "[Encryption Root]:" + encryptionRoot);
        }

        @Override
        public void onBootloaderVersionUpdate(String version) {
            onOtaLog(getAddress() + ": " + "onBootloaderVersionUpdate");
        }

        // A version that is not a number is only printed, and then no CS block read is started
        // from here.
        @Override
        public void onCsrOtaVersionUpdate(String version) {
            onOtaLog(getAddress() + ": " + "Read CSR software version succeed");
            try {
                // Newer versions read the CS block before the transfer
                if (Integer.parseInt(version) > 4) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OtauManager.getInstance(getAddress()).readNextCsBlock();
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSoftwareVersionUpdate(String version) {
            onOtaLog(getAddress() + ": " + "OTAU Software Version:" + version);
        }

        @Override
        public void onApplicationVersionUpdate(String version) {
            onOtaLog(getAddress() + ": " + "Read CSR software version succeed");
        }

        // Picks a readable message for known request ids and falls back to a generic one with the
        // id. Only ids 13 and 17 end the upgrade, through onOtaError.
        @Override
        public void onOtaMessageUpdate(int requestId) {
            String message = "request failed. requestId: " + requestId;
            switch (requestId) {
                case 1:
                    message = "Read Bluetooth address error!";
                    break;
                case 2:
                    message = "Read cyrstal trim value error!";
                    break;
                case 3:
                    message = "Read identity root error!";
                    break;
                case 4:
                    message = "Read encryption root error!";
                    break;
                case 5:
                    message = "Read challenge response failed, please check the configuration";
                    break;
                case 6:
                    message = "Set OTAU mode error";
                    break;
                case 7:
                    message = "Remote target rejected the package sent";
                    break;
                case 8:
                    message = "Request boot loader transfer control notification failed!";
                    break;
                case 9:
                case 10:
                    message = "Access remote GATT service or characteristic error.";
                    break;
                case 12:
                    message = "The target might not have to set application position.";
                    break;
                case 14:
                    message = "the BluetoothGatt instance is null";
                    break;
            }
            onOtaError(requestId);
            onOtaLog(getAddress() + ": " + message);
        }

        // Ignored while refreshing. Otherwise every update clears mCSVersion, so the next build id
        // read on a new connection is accepted.
        @Override
        public void onConnectionStateUpdate(int status) {
            if (refreshing) {
                return;
            }
            mCSVersion = 0;
            switch (status) {
                case -2:
                    onOtaLog(getAddress() + ": " + "InterruptedException!!!");
                    break;
                case 3:
                    onStatusChange(STATUS_DISCONNECTED);
                    onOtaLog(getAddress() + ": " + "gatt disconnected");
                    break;
                case -1:
                    onOtaLog(getAddress() + ": " + "Remote device does not support OTAU update.");
                    break;
                case 2:
                    onStatusChange(STATUS_RECONNECTED);
                    onOtaLog(getAddress() + ": " + "Gatt server connected and service discovery is completed.");
                    break;
            }
        }

        // Treats progress as a percentage of size; for example, progress 50 with size 2000 reports
        // 1000 bytes. Any progress also resets the watchdog count.
        @Override
        public void onOtaProgressUpdate(int progress, int size, int sentNumber) {
            double percent = progress / 100.0;
            onTransmitProgress(size, (long) (size * percent));
            otaTimeCount = 0;
        }

        // Device state is changed
        @Override
        public void onOtaStateUpdate(State.OtaState state) {
            switch (state) {
                case STATE_OTA_INIT_READ_BT_ADDRESS:
                    onOtaLog(getAddress() + ": " + "Read Bluetooth address...");
                    break;
                case STATE_OTA_INIT_READ_XTAL_TRIM:
                    onOtaLog(getAddress() + ": " + "Read crystal trim value...");
                    break;
                case STATE_OTA_INIT_READ_IDENTITY_ROOT:
                    onOtaLog(getAddress() + ": " + "Read identity root...");
                    break;
                case STATE_OTA_INIT_READ_ENCRYPTION_ROOT:
                    onOtaLog(getAddress() + ": " + "Read encryption root...");
                    onOtaLog(getAddress() + ": " + "OTAU is enabled");
                    break;
                case STATE_OTA_INIT_READ_CHALLENGE:
                    onOtaLog(getAddress() + ": " + "Read challenge key");
                    break;
                case STATE_OTA_SET_MODE:
                    onOtaLog(getAddress() + ": " + "Enter OTAU boot loader mode");
                    break;
                case STATE_OTA_WRITE_RESPONSE:
                    onOtaLog(getAddress() + ": " + "Respond to the challenge");
                    break;
                case STATE_OTA_SET_CURRENT_APP:
                    onOtaLog(getAddress() + ": " + "Set onchip application success, get ready to download image");
                    break;
                // The merge and the first chunk start only after this state; the device values
                // must already be read by then.
                case STATE_OTA_SET_TRANSFER_CTRL:
                    onOtaLog(getAddress() + ": " + "Downloading...");
                    startDownloading();
                    break;
                case STATE_OTA_SET_TRANSFER_COMPLETE:
                    onOtaLog(getAddress() + ": " + "Download completed");
                    // refreshing is set between the disconnect and the refresh so that the
                    // connection changes they cause are ignored.
                    OtauManager.getInstance(getAddress()).disconnect();
                    refreshing = true;
                    OtauManager.getInstance(getAddress()).refresh();
                    onOtaLog(getAddress() + ": " + "Completing update...");
                    onOtaSuccess();
                    break;
                case STATE_OTA_PAUSE_DATA_TRANSFER:
                    onOtaLog(getAddress() + ": " + "Download Paused!");
                    break;

                // A cancelled transfer is reported as fatal error 13.
                case STATE_OTA_ABORT_DATA_TRANSFER:
                    onOtaLog(getAddress() + ": " + "Download cancelled!");
                    onOtaError(13);
                    break;
                case STATE_OTA_READ_CS_BLOCK:
                    onOtaLog(getAddress() + ": " + "Read CS Block data...");
                    break;
                case STATE_OTA_RECONNECT_GATT:
                    onOtaLog(getAddress() + ": " + "Waiting in few seconds to refresh the version and cached attributes");
                    break;
            }
        }

        @Override
        public void onOtaTransferControlStatus(short value) {
            switch (value) {
                case 15:
                    // the bootloader transfer is in progress
                    onOtaLog(getAddress() + ": " + "Bootloader transfer control status is in progress");
                    break;
                case 5:
                    // control command failed state
                    onOtaLog(getAddress() + ": " + "Bootloader transfer control status is failed");
                    break;
                case 6:
                    // the bootloader transfer is aborted
                    onOtaLog(getAddress() + ": " + "Bootloader transfer control status is aborted");
                    break;
                case 4:
                    // the bootloader transfer is completed
                    onOtaLog(getAddress() + ": " + "Bootloader transfer control status is completed");
                    break;
                case 3:
                    // the bootloader transfer is paused
                    onOtaLog(getAddress() + ": " + "Bootloader transfer control status is paused");
                    break;
                // When the bootloader software version is supported, the data transfer
                // characteristic is read to move past the init status.
                case 0:
                    onOtaLog(getAddress() + ": " + "SET_TRANSFER_CONTROL_INIT");
                    OtauManager otauManager = OtauManager.getInstance(getAddress());
                    if (otauManager.getBootloaderSoftwareVersionSupported()) {
                        otauManager.readDataTransferCharacteristic();
                    }
                    break;
                // On ready, if the bootloader version is supported: it registers for transfer
                // control notifications, reads both versions, optionally requests four CS keys
                // from the bootloader (each followed by a data transfer read), then starts OTAU.
                // If the version is not supported, nothing starts from here.
                case 1:
                    onOtaLog(getAddress() + ": " + "SET_TRANSFER_CONTROL_READY");
                    OtauManager manager = OtauManager.getInstance(getAddress());
                    if (manager.getBootloaderSoftwareVersionSupported()) {
                        onOtaLog(getAddress() + ": " + "registerBootloaderTransferControlNotifiocation");
                        manager.registerBootloaderTransferControlNotifiocation();
                        onOtaLog(getAddress() + ": " + "readBootloadVersion");
                        manager.readBootloadVersion();
                        onOtaLog(getAddress() + ": " + "readBootloaderSoftwareVersion");
                        manager.readBootloaderSoftwareVersion();
                        if (manager.getReadCskeyFromBootloader()) {
                            onOtaLog(getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_BT_FROM_BL");
                            manager.readCSKeysFromBootloaderService(21, 1);
                            manager.readDataTransferCharacteristic();
                            onOtaLog(getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_XLST_FROM_BL");
                            manager.readCSKeysFromBootloaderService(22, 2);
                            manager.readDataTransferCharacteristic();
                            onOtaLog(getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_IDROOT_FROM_BL");
                            manager.readCSKeysFromBootloaderService(23, 17);
                            manager.readDataTransferCharacteristic();
                            onOtaLog(getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_ENCROOT_FROM_BL");
                            manager.readCSKeysFromBootloaderService(24, 18);
                            manager.readDataTransferCharacteristic();
                        }
                        onOtauStarted();
                    }
                    break;
                default:
                    onOtaLog(getAddress() + ": " + "Bootloader transfer control status is unknown");
            }
        }

        // Handles one CS block read. Null, empty and one-byte data are only logged and do not
        // advance the chain. Other data is decoded according to the manager's current read state,
        // stored, added to the merged CS key list, and then the next block is read on the main
        // thread.
        @Override
        public void onCsBlockData(byte[] data) {
            if (data == null || data.length == 0 || data.length == 1) {
                onOtaLog(getAddress() + ": " + "data =" + (data == null ? "null" : bytesToHex(data)));
            } else {
                State.ReadCsBlockState state = State.getReadCsBlockState(getAddress());
                if (state == null) {
                    onOtaLog(getAddress() + ": " + "state = " + state + ", mCSVersion = " + mCSVersion);
                    return;
                }
                // Values are two bytes, little-endian; for example, data {0x34, 0x12} gives 0x1234
                // = 4660. A build id above a nonzero mCSVersion read earlier on this connection is
                // ignored without advancing.
                if (state == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID) {
                    int version = (((data[1] & 0xFF) << 8) | (data[0] & 0xFF));
                    if (mCSVersion < version && mCSVersion != 0) {
                        onOtaLog(getAddress() + ": " + "state = " + state + ", mCSVersion = " + mCSVersion);
                        return;
                    }
                }
                switch (state) {
                    case READ_CS_BLOCK_BUILD_ID:
                        mCSVersion = (((data[1] & 0xFF) << 8) | (data[0] & 0xFF));
                        onOtaLog(getAddress() + ": " + "READ_CS_BLOCK_BUILD_ID: data = " + bytesToHex(data));
                        // Returns without posting the next read, because LoadCskeysFromXmlFileTask
                        // advances the chain after loading the key list.
                        new LoadCskeysFromXmlFileTask().execute(mCSVersion);
                        return;
                    case READ_CS_BLOCK_BT_ADDRESS: {
                        String tmp = "";
                        // Bytes are written in reverse order with colons and the trailing colon is
                        // removed; for example, {0x01, 0x02, 0x03} becomes "03:02:01".
                        for (int i = data.length - 1; i >= 0; i--) {
                            tmp += String.format("%02X:", data[i]);
                        }
                        mBtAddress = tmp.substring(0, tmp.length() - 1);
                        onOtaLog(getAddress() + ": " + "READ_CS_BLOCK_BT_ADDRESS: data = " + bytesToHex(data));
                        setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(), data);
                    }
                    break;
                    case READ_CS_BLOCK_XLST: {
                        mCrystalTrim = (((data[1] & 0xFF) << 8) | (data[0] & 0xFF));
                        onOtaLog(getAddress() + ": " + "READ_CS_BLOCK_XLST: data = " + bytesToHex(data));
                        setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(), data);
                    }
                    break;
                    case READ_CS_BLOCK_IDENTITY_ROOT: {
                        String tmp = "";
                        // Bytes are kept in order as lowercase hex without separators; for
                        // example, {0x0A, 0xFF} becomes "0aff".
                        for (byte bb : data) {
                            tmp += String.format("%02x", bb);
                        }
                        mIdentityRoot = tmp;
                        onOtaLog(getAddress() + ": " + "READ_CS_BLOCK_IDENTITY_ROOT: data = " + bytesToHex(data));
                        setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(), data);
                    }
                    break;
                    case READ_CS_BLOCK_ENCRYPTION_ROOT: {
                        String tmp = "";
                        for (byte bb : data) {
                            tmp += String.format("%02x", bb);
                        }
                        mEncryptionRoot = tmp;
                        onOtaLog(getAddress() + ": " + "READ_CS_BLOCK_ENCRYPTION_ROOT: data = " + bytesToHex(data));
                        setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.valueOf(), data);
                    }
                    break;
                    // An unexpected state reports error 13 but still falls through to the next
                    // read below.
                    default:
                        onOtaError(13);
                        onOtaLog(getAddress() + ": " + "invalid_csblock_id");
                        break;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OtauManager.getInstance(getAddress()).setNextReadCsBlockState();
                        OtauManager.getInstance(getAddress()).readNextCsBlock();
                    }
                });
            }


        }

        @Override
        public void onOtauEnabled(boolean bEnable) {
            OtauManager.getInstance(getAddress()).enableOTAMode();
            onOtaLog(getAddress() + ": " + "OTAU is enabled");
        }

        // Runs on the main thread. It may set the on-chip application first, then marks transfer
        // control as in progress, which should lead to the transfer control state that starts
        // downloading.
        @Override
        public void onOtauStarted() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setApplicaitonId();
                    OtauManager.getInstance(getAddress()).setTransferControlInProgress();
                }
            });

        }

        @Override
        public void onOtherLog(String log) {
            onOtaLog(getAddress() + ": " + log);
        }

    };

    /**
     * Copies the bytes into a new item built from the first list entry with a matching id and adds
     * it to the merged list. If the list is missing or has no matching id, nothing happens. If the
     * copy throws, for example because data is longer than the item's value array, the upgrade
     * ends with code 13.
     */
    private void setMergedCskeyValue(int id, byte[] data) {
        OtauManager otauManager = OtauManager.getInstance(getAddress());
        ArrayList<CskeyItem> cskeyList = otauManager.getCskeyList();
        if (cskeyList == null) {
            return;
        }
        try {
            for (CskeyItem item : cskeyList) {
                if (item.id == id) {
                    CskeyItem cskeyItem = new CskeyItem(item.name, item.id, item.offset, item.length);
                    System.arraycopy(data, 0, cskeyItem.value, 0, data.length);
                    onOtaLog(getAddress() + ": " + "setMergedCskeyValue: name = " + item.name + ", value = " + bytesToHex(cskeyItem.value));
                    otauManager.addMergedCskeyItem(cskeyItem);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onOtaError(13);
            onOtaLog(getAddress() + ": " + "Reading CS Block throw exception!");
        }
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits from its high and low nibble; for example, {0x0A,
     * 0xFF} gives "0AFF" and an empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
