/*
 * Runs a firmware upgrade over BLE by streaming a file in sections through one characteristic,
 * driven by a handler-based state machine. prepareUpgrade asks the device to enter its bootloader
 * and drops the current link, then startUpgrade opens the file and starts a repeating connection
 * check that reconnects through BluetoothBLE with handlerUpgrade as its listener. Connect,
 * write-request and incoming-data events all arrive as messages on that handler. processSend
 * writes a 6-byte section head and then 20-byte data chunks, while processRecv reads the device's
 * replies and moves upgradeState between sending and waiting states. Timeouts, status queries and
 * the final success step are delayed messages on the same handler, and both success and error
 * close the file and the handler.
 */
package hk.teltetec.android.sdk.device.ota.teltetec;

import android.os.Message;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.ble.BLEBeltDevice;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceMode;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.params.ble.BLEIntoBootloaderCommandParams;
import hk.teltetec.android.sdk.device.result.ble.BLEIntoBootloaderCommandResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BLETeltetecFirmwareUpgrade extends BLEFirmwareUpgradeBase {
    public static final String TAG = "BLETeltetecFirmwareUpgrade";

    /**
     * Send state: 1 means the next write is a section head, 0x81 means a head was sent and its ack
     * is awaited, 2 means data chunks are being sent, 0x82 means a whole section was sent and
     * confirmation is awaited, and -1 is set on error. processSend writes only in states 1 and 2,
     * so every other value makes write requests do nothing.
     */
    private int upgradeState = 0;
    public static final int UUID_BELT_SERVERS = 0x8001;
    public static final int SMART_BELT_INFPIPE_Characteristic = 0x808f;
    public static final int UUID_Battery_Service = 0x180f;
    public static final int Battery_Level_Characteristic = 0x2a19;

    private BLEConnect connection;
    private RandomAccessFile randomAccessFile;
    /**
     * Bytes of the current section still to send. It is set from the head and counts down by up to
     * 20 per chunk.
     */
    private int sectionLen = 0;
    /**
     * progressTotal is the whole file length including the 6-byte heads, so progress counts head
     * bytes too and is wound back whenever bytes are resent.
     */
    private long progressTotal = 0;
    private long progress = 0;
    /**
     * Milliseconds slept before every write. It starts at 0 and grows by 5 per status query, up to
     * 100.
     */
    private int delay = 0;

    public static final int MSG_CHECK_CONNECT = 9999;
    public static final int MSG_UPGRADE_SUCCESS = 8888;
    public static final int MSG_DIS_CONNECT = 7777;
    public static final int MSG_CHECK_RECEIVE_STATUS = 1111;
    public static final int MSG_CLEAR_DATA = 2222;
    public static final int MSG_HEAD_DATA_TIMEOUT = 3333;


    @Override
    public void prepareUpgrade() {
        onStatusChange(STATUS_INTO_BOOTLOADER);
        // If the device is still open it is disconnected first, so startUpgrade runs only once the
        // old link is gone.
        getDevice().command("CMD_INTO_BOOTLOADER", new BLEIntoBootloaderCommandParams(), new DeviceCommandCallback<BLEIntoBootloaderCommandResult>() {
            @Override
            public void onSuccess(Device d, BLEIntoBootloaderCommandResult result) {
                if (!d.isClose()) {
                    disconnect();
                } else {
                    startUpgrade();
                }
            }

            @Override
            public void onError(Device d, DeviceCallbackException exception) {
                onUpgradeError(exception);
            }
        });
    }

    private void disconnect(){
        // The upgrade starts only after the disconnect succeeds. On failure the error is reported
        // and no file is opened.
        getDevice().disconnect(new DeviceDisconnectCallback() {
            @Override
            public void onSucceed(Device d) {
                startUpgrade();
            }

            @Override
            public void onError(Device d, DeviceCallbackException exception) {
                onUpgradeError(exception);
            }
        });
    }

    private void startUpgrade() {
        // Clearing the connection makes the first MSG_CHECK_CONNECT open a fresh connection.
        connection = null;
        try {
            this.randomAccessFile = new RandomAccessFile(getFile(), "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            error(Device.ERROR_UPGRADE_FILE_NOT_EXISTS);
            return;
        }
        this.progressTotal = getFile().length();
        this.progress = 0;
        // The handler is opened before the first message is posted to it.
        this.handlerUpgrade.open();
        this.handlerUpgrade.sendEmptyMessage(MSG_CHECK_CONNECT);


    }

    /**
     * Reached only through the delayed MSG_UPGRADE_SUCCESS, which is posted after the device
     * confirms the last section.
     */
    private void success() {
        this.connection.disconnect();
        closefi();
        this.handlerUpgrade.close();
        ALog.d(TAG, "upgrade success");
        onTransmitComplete();
    }

    private void error(int code) {
        if (this.connection != null) {
            this.connection.disconnect();
        }
        closefi();
        this.handlerUpgrade.close();
        ALog.d(TAG, "upgrade failed：" + code);
        // With the state at -1, any later write request sends nothing, because processSend acts
        // only on states 1 and 2.
        this.upgradeState = -1;
        onUpgradeError(new DeviceCallbackException(code));
    }

    private void closefi() {
        try {
            // Close errors are ignored, so both success and error can call this after a failed or
            // partial read.
            this.randomAccessFile.close();
        } catch (Exception e) {
        }
    }

    private EventHandler handlerUpgrade = new EventHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothBLE.MESSAGE_GATT_CONNECTED:
                    try {
                        // If neither battery-level characteristic is found, the link is used for
                        // sending sections and the first head goes out on the next write request.
                        // If either is found, byte 0x04 is written and the link is dropped after 2
                        // s, and the repeating connection check then reconnects.
                        if (!BLETeltetecFirmwareUpgrade.this.connection.existCharacteristic(UUID_BELT_SERVERS, Battery_Level_Characteristic) &&
                                !BLETeltetecFirmwareUpgrade.this.connection.existCharacteristic(UUID_Battery_Service, Battery_Level_Characteristic)) {
                            BLETeltetecFirmwareUpgrade.this.upgradeState = 1;
                            BLETeltetecFirmwareUpgrade.this.connection.setCharacteristicNotification(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, true);
                            onTransmitProgress(progressTotal, progress);
                        } else {
                            onStatusChange(STATUS_INTO_BOOTLOADER);
                            BLETeltetecFirmwareUpgrade.this.connection.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{0x04});
                            sendEmptyMessageDelayed(MSG_DIS_CONNECT, 2000);
                        }
                    } catch (Exception e) {
                        ALog.e(TAG, e);
                    }
                    break;
                case BluetoothBLE.MESSAGE_DATA_AVAILABLE:
                    BLEData valuesData = (BLEData) msg.obj;
                    // Only non-empty notifications from the pipe characteristic are parsed. Other
                    // characteristics are ignored.
                    if (valuesData.value.length > 0 && valuesData.characteristic == SMART_BELT_INFPIPE_Characteristic) {
                        processRecv(valuesData.value);
                    }
                    break;
                case BluetoothBLE.MESSAGE_DATA_REQUEST:
                    // A write request sends the next packet only once the pipe characteristic is
                    // enabled, so no data is written before notifications are set up.
                    if(connection.isCharacteristicEnable(SMART_BELT_INFPIPE_Characteristic)){
                        processSend();
                    }
                    break;
                case MSG_CHECK_CONNECT:
                    if (BLETeltetecFirmwareUpgrade.this.connection == null
                            || !BLETeltetecFirmwareUpgrade.this.connection.isCharacteristicEnable(SMART_BELT_INFPIPE_Characteristic)) {
                        if (BLETeltetecFirmwareUpgrade.this.connection != null) {
                            BLETeltetecFirmwareUpgrade.this.connection.disconnect();
                        }
                        onStatusChange(STATUS_RECONNECTED);
                        BLETeltetecFirmwareUpgrade.this.connection = BluetoothBLE.getInstance().connect(getContext(), getAddress(), this);
                    }
                    // This check reschedules itself every 3 s while the handler is open. It
                    // reconnects, closing the connection before, whenever there is no connection
                    // or the characteristic is not enabled.
                    this.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 3000);
                    break;
                case MSG_DIS_CONNECT:
                    BLETeltetecFirmwareUpgrade.this.connection.disconnect();
                    onStatusChange(STATUS_DISCONNECTED);
                    break;
                case MSG_CHECK_RECEIVE_STATUS:
                    // Each unanswered query slows the following writes. After 20 queries the delay
                    // reaches 100 ms and stays there.
                    if (delay < 100) delay += 5;
                    BLETeltetecFirmwareUpgrade.this.connection.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{0x00});
                    ALog.d(TAG, "section data query:00");
                    // The 0x00 query repeats every 5 s until processRecv removes it on a 0x03
                    // reply or on a loss report.
                    this.sendEmptyMessageDelayed(MSG_CHECK_RECEIVE_STATUS, 5000);
                    break;
                case MSG_CLEAR_DATA:
                    // Writes 0xFF to clear the section on the device. Its 0xFF reply sets state 1,
                    // which resends the head from the rewound file position.
                    BLETeltetecFirmwareUpgrade.this.connection.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{-1});
                    ALog.d(TAG, "section data clear:ff");
                    break;
                case MSG_UPGRADE_SUCCESS:
                    success();
                    break;
                case MSG_HEAD_DATA_TIMEOUT:
                    try {
                        BLETeltetecFirmwareUpgrade.this.upgradeState = 1;
                        // The head got no ack within 3 s. Both the file pointer and progress step
                        // back by 6 so the same head is resent after reconnecting.
                        BLETeltetecFirmwareUpgrade.this.progress -= 6;
                        BLETeltetecFirmwareUpgrade.this.randomAccessFile.seek(BLETeltetecFirmwareUpgrade.this.randomAccessFile.getFilePointer() - 6);
                        BLETeltetecFirmwareUpgrade.this.connection.disconnect();
                        onStatusChange(STATUS_RECONNECTED);
                        BLETeltetecFirmwareUpgrade.this.connection = BluetoothBLE.getInstance().connect(getContext(), getAddress(), this);
                    } catch (IOException e) {
                        ALog.e(TAG, e);
                    }
                    break;
            }

        }
    };

    private void writePackage(byte[] data, int len) {
        try {
            // The sleep runs on the calling thread before the write, so a larger delay spaces out
            // consecutive packets.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            ALog.e(TAG, e);
        }
        connection.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, data);
        // progress is capped at progressTotal so the reported progress never goes past 100
        // percent.
        progress += len;
        if (progress > progressTotal) {
            progress = progressTotal;
        }
        onTransmitProgress(progressTotal, progress);
    }

    private void processSend() {
        try {
            if (progress < progressTotal) {
                switch (upgradeState) {
                    case 1:
                        upgradeState = 0x81;
                        byte[] sectionHead = new byte[6];
                        if (this.randomAccessFile.read(sectionHead) == 6) {
                            // The section length is little-endian in head bytes 4 and 5. For
                            // example, 0x2C and 0x01 give 44 + 1×256 = 300.
                            this.sectionLen = (sectionHead[4] & 0xFF) + (sectionHead[5] & 0xFF) * 256;//获取数据包长度信息
                            ALog.d(TAG, "section head send:len=" + this.sectionLen + ", " + CommonUtils.bytesToHexString(sectionHead));
                            if (this.sectionLen <= 0) {
                                error(Device.ERROR_UPGRADE_OTHER_ERROR);
                                break;
                            }
                            writePackage(sectionHead, 6);
                            // If no 0x01 ack arrives within 3 s, MSG_HEAD_DATA_TIMEOUT rewinds and
                            // reconnects. The ack handler removes this message.
                            handlerUpgrade.sendEmptyMessageDelayed(MSG_HEAD_DATA_TIMEOUT, 3000);
                        } else {
                            error(Device.ERROR_UPGRADE_OTHER_ERROR);
                        }
                        break;
                    case 2:
                        if (this.sectionLen > 0) {
                            int len;
                            // Chunks are at most 20 bytes. A 45-byte section goes out as 20, 20
                            // and 5, and sectionLen goes 25, then 5, then 0.
                            byte[] sectionData = new byte[Math.min(this.sectionLen, 20)];
                            if (this.sectionLen > 20) {
                                len = this.randomAccessFile.read(sectionData, 0, 20);
                                this.sectionLen -= 20;
                            } else {
                                len = this.randomAccessFile.read(sectionData, 0, this.sectionLen);
                                this.sectionLen = 0;
                            }
                            ALog.d(TAG, "section data send:more=" + this.sectionLen + ", " + CommonUtils.bytesToHexString(sectionData));
                            writePackage(sectionData, len);
                        }
                        if (this.sectionLen <= 0) {
                            // After the last chunk, the device is queried with 0x00 after 3 s, and
                            // state 0x82 stops further sends until a reply arrives.
                            handlerUpgrade.sendEmptyMessageDelayed(MSG_CHECK_RECEIVE_STATUS, 3000);
                            upgradeState = 0x82;
                        }

                        break;

                }
            }
        } catch (Exception e) {
            ALog.e(TAG, e);
            error(Device.ERROR_UPGRADE_OTHER_ERROR);
        }
    }

    private void processRecv(byte[] data) {
        // The first byte of a reply selects its meaning. Unknown codes fall through the switch and
        // are ignored.
        switch (data[0] & 0xFF) {
            case 0x00:
                ALog.d(TAG, "section data received:" + CommonUtils.bytesToHexString(data));
                if (data.length == 11) {
                    // Bytes 7–8 hold the section length and bytes 9–10 the bytes received, both
                    // little-endian. For example, len=300 and rec=280 means data was lost.
                    int len = (data[7] & 0xFF) + (data[8] & 0xFF) * 256;
                    int rec = (data[9] & 0xFF) + (data[10] & 0xFF) * 256;
                    if (rec < len) {//接收数据异常（可能有丢包），尝试回退到上包头，重写数据
                        this.sectionLen = len;
                        this.progress -= this.sectionLen;
                        this.progress -= 6;
                        try {
                            // This assumes the file pointer sits at the end of the section just
                            // sent. For a 300-byte section it moves back 306 bytes to the head,
                            // and progress drops by the same amount.
                            this.randomAccessFile.seek(this.randomAccessFile.getFilePointer() - this.sectionLen - 6);
                            handlerUpgrade.removeMessages(MSG_CHECK_RECEIVE_STATUS);
                            handlerUpgrade.sendEmptyMessage(MSG_CLEAR_DATA);
                        } catch (IOException e) {
                            ALog.e(TAG, e);
                        }
                    }
                }
                break;
            case 0x01:
                handlerUpgrade.removeMessages(MSG_HEAD_DATA_TIMEOUT);
                ALog.d(TAG, "section head receive ok:" + CommonUtils.bytesToHexString(data));
                // A non-zero second byte rejects the head and ends the upgrade with an error.
                if (data[1] == 0) {
                    upgradeState = 0x02;
                } else {
                    error(Device.ERROR_UPGRADE_OTHER_ERROR);
                }
                break;
            case 0x02:
                ALog.d(TAG, "section data receive ok:" + CommonUtils.bytesToHexString(data));
                break;
            case 0x03:
                handlerUpgrade.removeMessages(MSG_CHECK_RECEIVE_STATUS);
                ALog.d(TAG, "section data write ok:" + CommonUtils.bytesToHexString(data));
                // The 0x03 reply also cancels the pending status query, and success is scheduled 3
                // s after the final 0x04 write.
                if (progress >= progressTotal) {//传输完成，发送结束指令，等待超时完成升级
                    onStatusChange(STATUS_OUT_BOOTLOADER);
                    connection.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{0x04});
                    handlerUpgrade.sendEmptyMessageDelayed(MSG_UPGRADE_SUCCESS, 3000);
                } else {
                    // More file remains, so the next write request sends the next section head.
                    upgradeState = 0x01;
                }
                break;
            case 0xFF:
                ALog.d(TAG, "section data clear ok:" + CommonUtils.bytesToHexString(data));
                upgradeState = 0x01;
                break;
        }
    }

    @Override
    protected void deviceScan() {
        // Marks a belt device as being in Application mode before connecting.
        if (getDevice() instanceof BLEBeltDevice) {
            ((BLEBeltDevice) getDevice()).setInfo("mode", String.valueOf(DeviceMode.Application));
        }
        super.deviceConnect();
    }
}
