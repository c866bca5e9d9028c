/*
 * Runs an over-the-air firmware upgrade of one Bluetooth device through the per-address
 * OtauManager, and turns its listener callbacks into progress, success and error calls on a
 * DeviceUpgradeCallback. doUpgrade initializes the manager, sets host validation, connects with
 * the listener and starts a one-second watchdog that reconnects after about 30 seconds without
 * progress. The listener gathers the device's Bluetooth address, crystal trim and identity and
 * encryption roots, either from direct callbacks or by reading CS blocks one at a time. When
 * transfer control is set, a background task merges those values into the image file and sends the
 * first chunk. On transfer complete it disconnects, refreshes and reports success four seconds
 * later, with follow-up steps posted to a main-looper Handler.
 */
package hk.teltetec.android.sdk.device.ota.csr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * An instance keeps the state of one upgrade run in its fields, which the watchdog, the listener
 * and the two background tasks all read and write.
 */
public class FirmwareUpgrade {
    public BluetoothDevice device;
    private String mBtAddress;
    /**
     * -1 means the crystal trim has not been received yet, and startDownloading refuses to start
     * while it is still -1.
     */
    private int mCrystalTrim = -1;
    private String mEncryptionRoot;
    private String mIdentityRoot;
    /**
     * Set once the run has ended in success, error or final timeout, and checked by the watchdog
     * so it stops rescheduling itself.
     */
    private boolean isComplete = false;

    /**
     * Counts watchdog reconnects and is reset by doUpgrade; see the runnable for how many are
     * allowed.
     */
    private int tryCount = 0;
    private Handler handler;
    private String filePath;
    private DeviceUpgradeCallback callback;
    /**
     * Result of OtauManager.initialize; cancel only reaches the manager when this is true.
     */
    public boolean initResult;
    /**
     * True from transfer complete until the delayed success report, so connection-state updates
     * caused by the refresh are ignored.
     */
    private boolean refreshing;
    /**
     * Watchdog ticks since the last progress update, one tick per second.
     */
    private int otaTimeCount;

    /**
     * Last CS build id read from the device; 0 means none has been read on this connection, since
     * every handled connection-state update resets it.
     */
    private int mCSVersion = 0;
    /**
     * Exclusive upper bound for an accepted CS build id: only 1 to 99 loads the key list.
     */
    private static final int MAX_CS_KEY_NUMBER = 100;
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * The main-looper Handler means every posted step, including the watchdog, runs on the UI
     * thread. If initialization fails, the method returns without connecting, and callers can
     * check initResult. Host validation must be set before startOta connects.
     */
    public void doUpgrade(Context context, @NonNull BluetoothDevice device, @NonNull File file, boolean isMeshDevice, @NonNull DeviceUpgradeCallback callback) {
        this.device = device;
        this.filePath = file.getPath();
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
        this.initResult = OtauManager.initialize(context, device);
        this.tryCount = 0;
        if (this.initResult) {
            OtauManager.getInstance(device.getAddress()).setIsMeshDevice(isMeshDevice);
            loadUserKeyConfiguration();
            startOta();
        }
    }

    /**
     * connect hands over the shared listener, which drives the rest of the flow; the watchdog's
     * first tick is one second later. A null file path or device is reported as error 13, which
     * ends the run.
     */
    private void startOta() {
        if (filePath != null && device != null) {
            OtauManager.getInstance(device.getAddress()).connect(iOtauMessageListener);
            isComplete = false;
            handler.postDelayed(runnable, 1000);
        } else {
            onOtaError(13);
            onOtaLog(device.getAddress() + ": Please choose updated image or set target!");
        }
    }

    /**
     * Confirmation methods 2 and 4 turn host validation on; every other value turns it off.
     */
    private void loadUserKeyConfiguration() {
        if (Config.getConfirmationMethod() == 2
                || Config.getConfirmationMethod() == 4) {
            OtauManager.getInstance(device.getAddress()).setHostValidation(true);
        } else {
            OtauManager.getInstance(device.getAddress()).setHostValidation(false);
        }
    }

    /**
     * The manager is destroyed at once, but the success callback and the reset of refreshing wait
     * 4000 ms, so a late callback can reach the listener in between. isComplete is only set inside
     * the delayed block.
     */
    private void onOtaSucess() {
        destroy();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isComplete = true;
                refreshing = false;
                onOtaLog(device.getAddress() + ": " + "Device has been updated successfully!");
                callback.onSuccess(null, null);
            }
        }, 4000L);
    }

    /**
     * getInstance is checked for null here because destroy may run after the manager has gone.
     */
    private void destroy() {
        OtauManager otauManager = OtauManager.getInstance(device.getAddress());
        if (otauManager != null) {
            otauManager.destroy();
        }
    }

    /**
     * Asks the manager to cancel the download; the outcome comes back through the listener, for
     * example as an abort state, which reports error 13.
     */
    public void cancel() {
        if (initResult) {
            OtauManager otauManager = OtauManager.getInstance(device.getAddress());
            if (otauManager != null) {
                otauManager.cancelDownload();
            }
        }
    }

    /**
     * Watchdog: every second it counts a tick unless the run is complete, and progress updates
     * reset the count. At 30 ticks it closes the connection and reconnects through startOta, which
     * schedules a new tick. Because tryCount++ compares the old value, retries happen when it was
     * 0, 1, 2 and 3, so there are four reconnects, and the fifth timeout reports
     * ERROR_IS_TIME_OUT.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isComplete) {
                return;
            }

            otaTimeCount++;
            if (otaTimeCount >= 30) {
                otaTimeCount = 0;
                onOtaLog(device.getAddress() + ": time out!");
                OtauManager.getInstance(device.getAddress()).disconnectAndClose();

                // Example: on the fifth timeout tryCount is 4, 4 <= 3 fails, and the run ends with
                // the timeout error.
                if (tryCount++ <= 3) {
                    onOtaLog(device.getAddress() + ": tryCount=" + tryCount);
                    startOta();
                } else {
                    isComplete = true;
                    if (callback != null) {
                        Log.e(FirmwareUpgrade.class.getName(), "Upgrade timeout!");
                        callback.onError(null, new DeviceCallbackException(Device.ERROR_IS_TIME_OUT));
                    }
                }
            } else {
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Only upgrade behaviours 1 and 4 select on-chip application 1; any other value leaves the
     * manager's current setting.
     */
    private void setApplicaitonId() {
        if (Config.getUpgradeBehaviour() == 1 || Config.getUpgradeBehaviour() == 4) {
            OtauManager.getInstance(device.getAddress()).setApplicationOnChip(1);
        }
    }

    /**
     * Reached from the transfer-control state. It needs the file path and both the address and the
     * crystal trim, which come from direct callbacks or from CS block reads; either one missing
     * ends the run with error 13.
     */
    private void startDownloading() {
        if (filePath == null) {
            onOtaError(13);
            onOtaLog(device.getAddress() + ": " + "mFilePath is null");
            return;
        }

        if (mBtAddress == null || mCrystalTrim == -1) {
            onOtaError(13);
            onOtaLog(device.getAddress() + ": " + "mBtAddress or mCrystalTrim is empty");
            return;
        }

        // Clears any pending client request before the image transfer starts.
        OtauManager.getInstance(device.getAddress()).clearClientRequest();

        // Merges the CS keys into the image in the background, then starts sending chunks.
        new MergeCsKeysToImage().execute(filePath);
    }

    /**
     * Only codes 13 and 17 end the run, by setting isComplete and reporting
     * ERROR_UPGRADE_OTHER_ERROR on the main thread. Any other code passed in, such as the
     * listener's message codes 1 to 12 and 14, is only logged by the caller.
     */
    private void onOtaError(int code) {
        if (code == 17 || code == 13) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FirmwareUpgrade.this.isComplete = true;
                    callback.onError(null, new DeviceCallbackException(Device.ERROR_UPGRADE_OTHER_ERROR));
                }
            });
        }
    }

    private void onOtaLog(String log) {
        Log.d(getClass().getName(), log);
    }

    /**
     * Copies a CS block read from the device into a new item built from the first key-list entry
     * with the same id, and queues it with the manager for merging into the image. With no key
     * list or no matching id nothing is added. If the copy throws, for instance because the data
     * is longer than the item's value array, the run ends with error 13.
     */
    private void setMergedCskeyValue(int cskeyId, byte[] data) {
        OtauManager otauManager = OtauManager.getInstance(device.getAddress());
        ArrayList<CskeyItem> cskeys = otauManager.getCskeyList();
        if (cskeys == null) {
            return;
        }

        try {
            for (CskeyItem key : cskeys) {
                if (key.id == cskeyId) {
                    CskeyItem cskeyItem = new CskeyItem(key.name, key.id, key.offset, key.length);
                    System.arraycopy(data, 0, cskeyItem.value, 0, data.length);
                    onOtaLog(device.getAddress() + ": " + "setMergedCskeyValue: name = "
                            + key.name + ", value = " + bytesToHex(cskeyItem.value));
                    otauManager.addMergedCskeyItem(cskeyItem);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onOtaError(13);
            onOtaLog(device.getAddress() + ": " + "Reading CS Block throw exception!");
        }
    }

    /**
     * Upper-case hex, two characters per byte in array order; for example {0x0A, 0xFF} gives
     * "0AFF", and an empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF makes negative bytes index 0 to 15 correctly in both nibble
            // lookups.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Runs off the UI thread because it reads the whole image file, then sends the first chunk on
     * the UI thread only if the merge succeeded.
     */
    private class MergeCsKeysToImage extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... filePath) {
            File otaFile = new File(filePath[0]);
            // The buffer is sized from the file length cast to int, and one read call fills it
            // before setImageData merges the address, trim and roots.
            int fileLength = (int) otaFile.length();
            byte[] imageData = new byte[fileLength];
            boolean readSuccess = false;
            try (BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(otaFile))) {
                bufInput.read(imageData, 0, imageData.length);
                readSuccess = OtauManager.getInstance(device.getAddress()).setImageData(imageData,
                        mBtAddress, mCrystalTrim, mIdentityRoot, mEncryptionRoot);
            } catch (Exception e) {
                e.printStackTrace();
                readSuccess = false;
            }
            return readSuccess;
        }

        @Override
        protected void onPostExecute(Boolean readSuccess) {
            if (readSuccess) {
                OtauManager.getInstance(device.getAddress()).sendNextImageChunk();
            } else {
                onOtaError(13);
                onOtaLog(device.getAddress() + ": " + "Merging image CS Key exception!");
            }
        }
    }

    /**
     * Started when the CS build id block arrives. An id from 1 to 99 loads the key list from
     * Config in the background, then advances to and reads the next CS block; any other id ends
     * the run with error 13.
     */
    private class LoadCskeysFromXmlFileTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {

            onOtaLog(device.getAddress() + ": " + "Cskey build id is:" + params[0]);
            if (params[0] > 0 && params[0] < MAX_CS_KEY_NUMBER) {
                onOtaLog(device.getAddress() + ": " + "LoadCskeysFromXmlFileTask setCskeyList");
                OtauManager.getInstance(device.getAddress()).setCskeyList(Config.loadCskeyList());
                return new Boolean(true);
            } else {
                onOtaLog(device.getAddress() + ": " +"Cskey build id is not right," + params[0]);
                return new Boolean(false);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                OtauManager.getInstance(device.getAddress()).setNextReadCsBlockState();
                OtauManager.getInstance(device.getAddress()).readNextCsBlock();
            } else {
                onOtaError(13);
                onOtaLog(device.getAddress() + ": " + "Read CSKey error!");
            }
        }
    }

    /**
     * The single listener passed to connect. Its callbacks fill the shared fields, log each step
     * and move the upgrade forward, and some steps are posted to the Handler rather than run
     * inline.
     */
    IOtauMessageListener iOtauMessageListener = new IOtauMessageListener() {
        @Override
        public void onBtAddressUpdate(String macAddress) {
            mBtAddress = macAddress;
            onOtaLog(device.getAddress() + ": " + "Read Bluetooth address succeed");
        }

        @Override
        public void onCrystalTrimUpdate(int crystalTrim) {
            mCrystalTrim = crystalTrim;
            onOtaLog(device.getAddress() + ": " + "Read crystal trim value succeed");
        }

        @Override
        public void onIdentityRootUpdate(String identityRoot) {
            mIdentityRoot = identityRoot;
            onOtaLog(device.getAddress() + ": " + "[Identity Root]:" + identityRoot);
        }

        @Override
        public void onEncryptionRootUpdate(String encryptionRoot) {
            mEncryptionRoot = encryptionRoot;
            onOtaLog(device.getAddress() + ": " + "[Encryption Root]:" + encryptionRoot);
        }

        @Override
        public void onBootloaderVersionUpdate(String bootloaderVersion) {
            onOtaLog(device.getAddress() + ": " + "onBootloaderVersionUpdate");
        }

        // Only a numeric version above 4 starts the CS block walk, with the first readNextCsBlock
        // posted to the main thread. Lower versions rely on the direct address, trim and root
        // callbacks, and a non-numeric string is only logged.
        @Override
        public void onCsrOtaVersionUpdate(String csrOtaVersionString) {
            onOtaLog(device.getAddress() + ": " + "Read CSR software version succeed");
            try {
                int csrOtaVersion = Integer.parseInt(csrOtaVersionString);
                if (csrOtaVersion > 4) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OtauManager.getInstance(device.getAddress()).readNextCsBlock();
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSoftwareVersionUpdate(String softwareVersion) {
            onOtaLog(device.getAddress() + ": " + "OTAU Software Version:" + softwareVersion);
        }

        @Override
        public void onApplicationVersionUpdate(String applicationVersion) {
            onOtaLog(device.getAddress() + ": " + "Read CSR software version succeed");
        }

        // Maps each failure code to a log message, with 9 and 10 sharing one. Codes 13 and 17 have
        // no message of their own and fall to the default text, but they are the only ones
        // onOtaError treats as ending the run.
        @Override
        public void onOtaMessageUpdate(int message) {
            String msg;
            switch (message) {
                case 1:
                    msg = "Read Bluetooth address error!";
                    break;

                case 2:
                    msg = "Read cyrstal trim value error!";
                    break;

                case 3:
                    msg = "Read identity root error!";
                    break;

                case 4:
                    msg = "Read encryption root error!";
                    break;
                    
                case 5:
                    msg = "Read challenge response failed, please check the configuration";
                    break;

                case 6:
                    msg = "Set OTAU mode error";
                    break;

                case 7:
                    msg = "Remote target rejected the package sent";
                    break;

                case 8:
                    msg = "Request boot loader transfer control notification failed!";
                    break;

                case 9:
                case 10:
                    msg = "Access remote GATT service or characteristic error.";
                    break;

                case 12:
                    msg = "The target might not have to set application position.";
                    break;

                case 14:
                    msg = "the BluetoothGatt instance is null";
                    break;

                default:
                    msg = "request failed. requestId: " + message;
                    break;
            }

            onOtaError(message);
            onOtaLog(device.getAddress() + ": " + msg);
        }

        // Ignored while refreshing. Otherwise every update clears mCSVersion, so after a reconnect
        // the next build id block is accepted whatever its value.
        @Override
        public void onConnectionStateUpdate(int connectionState) {
            if (refreshing) {
                return;
            }

            mCSVersion = 0;
            switch (connectionState) {
                case -1:
                    onOtaLog(device.getAddress() + ": " + "Remote device does not support OTAU update.");
                    break;
                case 2:
                    onOtaLog(device.getAddress() + ": " + "Gatt server connected and service discovery is completed.");
                    break;
                case 3:
                    onOtaLog(device.getAddress() + ": " + "gatt disconnected");
                    break;
                case -2:
                    onOtaLog(device.getAddress() + ": " + "InterruptedException!!!");
            }
        }

        @Override
        public void onOtaProgressUpdate(int progress, int total, int count) {
            if (callback != null) {
                double per = progress / 100.0;
                callback.onProgress(null, total, (long) (per * total));
            }
            otaTimeCount = 0;
        }

        @Override
        public void onOtaStateUpdate(State.OtaState state) {
            switch (state) {
                case STATE_OTA_INIT_READ_BT_ADDRESS:
                    onOtaLog(device.getAddress() + ": " + "Read Bluetooth address...");
                    break;
                case STATE_OTA_INIT_READ_XTAL_TRIM:
                    onOtaLog(device.getAddress() + ": " + "Read crystal trim value...");
                    break;
                case STATE_OTA_SET_MODE:
                    onOtaLog(device.getAddress() + ": " + "Enter OTAU boot loader mode");
                    break;
                case STATE_OTA_INIT_READ_IDENTITY_ROOT:
                    onOtaLog(device.getAddress() + ": " + "Read identity root...");
                    break;
                case STATE_OTA_INIT_READ_ENCRYPTION_ROOT:
                    onOtaLog(device.getAddress() + ": " + "Read encryption root...");
                    onOtaLog(device.getAddress() + ": " + "OTAU is enabled");
                    break;
                case STATE_OTA_SET_CURRENT_APP:
                    onOtaLog(device.getAddress() + ": " + "Set onchip application success, get ready to download image");
                    break;
                // Transfer control is set, so the image merge and chunk sending start here.
                case STATE_OTA_SET_TRANSFER_CTRL:
                    onOtaLog(device.getAddress() + ": " + "Downloading...");
                    startDownloading();
                    break;
                // Disconnects and refreshes with refreshing set first, so the refresh's connection
                // updates are ignored, then schedules the delayed success report.
                case STATE_OTA_SET_TRANSFER_COMPLETE:
                    onOtaLog(device.getAddress() + ": " + "Download completed");
                    OtauManager.getInstance(device.getAddress()).disconnect();

                    refreshing = true;
                    OtauManager.getInstance(device.getAddress()).refresh();

                    onOtaLog(device.getAddress() + ": " + "Completing update...");
                    onOtaSucess();
                    break;
                case STATE_OTA_PAUSE_DATA_TRANSFER:
                    onOtaLog(device.getAddress() + ": " + "Download Paused!");
                    break;
                case STATE_OTA_ABORT_DATA_TRANSFER:
                    onOtaLog(device.getAddress() + ": " + "Download cancelled!");
                    onOtaError(13);
                    break;
                case STATE_OTA_INIT_READ_CHALLENGE:
                    onOtaLog(device.getAddress() + ": " + "Read challenge key");
                    break;
                case STATE_OTA_WRITE_RESPONSE:
                    onOtaLog(device.getAddress() + ": " + "Respond to the challenge");
                    break;
                case STATE_OTA_READ_CS_BLOCK:
                    onOtaLog(device.getAddress() + ": " + "Read CS Block data...");
                    break;
                case STATE_OTA_RECONNECT_GATT:
                    onOtaLog(device.getAddress() + ": " + "Waiting in few seconds to refresh the version and cached attributes");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onOtaTransferControlStatus(short status) {
            // Status 0 reads the data transfer characteristic, and status 1 starts the bootloader
            // sequence. Both do so only when the bootloader software version is supported; the
            // other statuses are only logged.
            switch (status) {
                case 0:
                    onOtaLog(device.getAddress() + ": " + "SET_TRANSFER_CONTROL_INIT");
                    OtauManager otauManager = OtauManager.getInstance(device.getAddress());
                    if (otauManager.getBootloaderSoftwareVersionSupported()) {
                        otauManager.readDataTransferCharacteristic();
                    }
                    break;
                case 1:
                    onOtaLog(device.getAddress() + ": " + "SET_TRANSFER_CONTROL_READY");
                    otauManager = OtauManager.getInstance(device.getAddress());
                    if (otauManager.getBootloaderSoftwareVersionSupported()) {
                        onOtaLog(device.getAddress() + ": " + "registerBootloaderTransferControlNotifiocation");
                        otauManager.registerBootloaderTransferControlNotifiocation();
                        onOtaLog(device.getAddress() + ": " + "readBootloadVersion");
                        otauManager.readBootloadVersion();
                        onOtaLog(device.getAddress() + ": " + "readBootloaderSoftwareVersion");
                        otauManager.readBootloaderSoftwareVersion();

                        // Requests four CS keys from the bootloader, the log line before each
                        // naming it, each followed by a read of the data transfer characteristic
                        // so the value can be returned.
                        if (otauManager.getReadCskeyFromBootloader()) {
                            onOtaLog(device.getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_BT_FROM_BL");
                            otauManager.readCSKeysFromBootloaderService(21, 1);
                            otauManager.readDataTransferCharacteristic();

                            onOtaLog(device.getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_XLST_FROM_BL");
                            otauManager.readCSKeysFromBootloaderService(22, 2);
                            otauManager.readDataTransferCharacteristic();

                            onOtaLog(device.getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_IDROOT_FROM_BL");
                            otauManager.readCSKeysFromBootloaderService(23, 17);
                            otauManager.readDataTransferCharacteristic();

                            onOtaLog(device.getAddress() + ": " + "readCSKeysFromBootloaderService REQUEST_READ_CSKEYS_ENCROOT_FROM_BL");
                            otauManager.readCSKeysFromBootloaderService(24, 18);
                            otauManager.readDataTransferCharacteristic();
                        }

                        // Called even when no keys were requested; it posts the application id and
                        // transfer-control-in-progress steps.
                        onOtauStarted();
                    }
                    break;

                case 6:
                    onOtaLog(device.getAddress() + ": " + "Bootloader transfer control status is aborted");
                    break;

                case 4:
                    onOtaLog(device.getAddress() + ": " + "Bootloader transfer control status is completed");
                    break;

                case 5:
                    onOtaLog(device.getAddress() + ": " + "Bootloader transfer control status is failed");
                    break;

                case 15:
                    onOtaLog(device.getAddress() + ": " + "Bootloader transfer control status is in progress");
                    break;

                case 3:
                    onOtaLog(device.getAddress() + ": " + "Bootloader transfer control status is paused");
                    break;

                default:
                    onOtaLog(device.getAddress() + ": " + "Bootloader transfer control status is unknown");
                    break;
            }
        }

        @Override
        public void onCsBlockData(byte[] data) {
            // Blocks shorter than two bytes are logged and dropped without advancing, because the
            // build id and crystal trim parsing below read data[0] and data[1].
            if (data == null || data.length == 0 || data.length == 1) {
                onOtaLog(device.getAddress() + ": " + "data =" + (data == null ? "null" : bytesToHex(data)));
                return;
            }

            // Skips the block when no read state exists, or when it is a build id block and a
            // nonzero stored build id is lower than the new little-endian value. For example, with
            // mCSVersion 0x0100 and data {0x34, 0x12}, 0x0100 < 0x1234, so the block is skipped
            // without reading the next one.
            State.ReadCsBlockState state = State.getReadCsBlockState(device.getAddress());
            if (state == null || (state == State.ReadCsBlockState.READ_CS_BLOCK_BUILD_ID)
                    && mCSVersion < ((data[1] & 0xFF) << 8 | (data[0] & 0xFF)) && mCSVersion != 0) {
                onOtaLog(device.getAddress() + ": " + "state = " + state + ", mCSVersion = " + mCSVersion);
                return;
            }

            switch (state) {
                case READ_CS_BLOCK_BT_ADDRESS:
                    String address = "";
                    // Bytes are emitted last to first as upper-case pairs with a colon after each,
                    // and the final colon is cut; for example {0x01, 0x02, 0x03} gives "03:02:01".
                    for (int i = data.length - 1; i >= 0; --i) {
                        address += String.format("%02X:", data[i]);
                    }
                    mBtAddress = address.substring(0, address.length() - 1);
                    onOtaLog(device.getAddress() + ": " + "READ_CS_BLOCK_BT_ADDRESS: data = " + bytesToHex(data));
                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_BT_ADDRESS.valueOf(), data);
                    break;

                case READ_CS_BLOCK_XLST:
                    // Little-endian 16-bit value; for example {0x20, 0x00} gives 32, and any bytes
                    // past the second are ignored.
                    mCrystalTrim = (data[1] & 0xFF) << 8 | (data[0] & 0xFF);
                    onOtaLog(device.getAddress() + ": " + "READ_CS_BLOCK_XLST: data = " + bytesToHex(data));
                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_XLST.valueOf(), data);
                    break;

                case READ_CS_BLOCK_IDENTITY_ROOT:
                    String identityRoot = "";
                    // Lower-case hex in byte order with no separators, unlike the reversed,
                    // colon-separated address above.
                    for (byte aData : data) {
                        identityRoot += String.format("%02x", aData);
                    }
                    mIdentityRoot = identityRoot;
                    onOtaLog(device.getAddress() + ": " + "READ_CS_BLOCK_IDENTITY_ROOT: data = " + bytesToHex(data));
                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_IDENTITY_ROOT.valueOf(), data);
                    break;

                case READ_CS_BLOCK_ENCRYPTION_ROOT:
                    String encryptionRoot = "";
                    for (byte aData : data) {
                        encryptionRoot += String.format("%02x", aData);
                    }
                    mEncryptionRoot = encryptionRoot;
                    onOtaLog(device.getAddress() + ": " + "READ_CS_BLOCK_ENCRYPTION_ROOT: data = " + bytesToHex(data));
                    setMergedCskeyValue(State.ReadCsBlockState.READ_CS_BLOCK_ENCRYPTION_ROOT.valueOf(), data);
                    break;

                case READ_CS_BLOCK_BUILD_ID:
                    // Returns instead of breaking so the shared next-block post below is skipped;
                    // the loader task reads the next block once the key list is set.
                    mCSVersion = (data[1] & 0xFF) << 8 | (data[0] & 0xFF);
                    onOtaLog(device.getAddress() + ": " + "READ_CS_BLOCK_BUILD_ID: data = " + bytesToHex(data));
                    // call AsyncTask to prevent GUI blocking.
                    new LoadCskeysFromXmlFileTask().execute(mCSVersion);
                    return;

                // An unexpected read state ends the run with error 13, though the next block read
                // is still posted below.
                default:
                    onOtaError(13);
                    onOtaLog(device.getAddress() + ": " + "invalid_csblock_id");
                    break;
            }

            // Posted to the main thread so the state advance and the next read happen after this
            // callback returns, one block at a time.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OtauManager.getInstance(device.getAddress()).setNextReadCsBlockState();
                    OtauManager.getInstance(device.getAddress()).readNextCsBlock();
                }
            });
        }

        // Switches the device into OTA mode whatever the flag's value.
        @Override
        public void onOtauEnabled(boolean otauEnabled) {
            OtauManager.getInstance(device.getAddress()).enableOTAMode();
            onOtaLog(device.getAddress() + ": " + "OTAU is enabled");
        }

        // Posted so both steps run in order on the main thread: select the on-chip application,
        // then mark transfer control in progress.
        @Override
        public void onOtauStarted() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setApplicaitonId();
                    OtauManager.getInstance(device.getAddress()).setTransferControlInProgress();
                }
            });

        }

        @Override
        public void onOtherLog(String message) {
            onOtaLog(device.getAddress() + ": " + message);
        }
    };
}
