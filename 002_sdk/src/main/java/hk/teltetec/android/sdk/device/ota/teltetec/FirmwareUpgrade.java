/*
 * Streams a firmware file to a BLE device over one characteristic, section by section. Each
 * section is a 6-byte header, whose last two bytes give a little-endian data length, followed by
 * that many data bytes sent in chunks of at most 20. One handler drives the whole run: a 3 s poll
 * keeps the connection up, data-request messages call processSend, and notification data goes to
 * processRecv, which moves upgradeState forward. The file pointer and the progress counter move
 * together, so every rewind subtracts the same byte count from both, and success or error ends the
 * run before the Callback is told.
 */
package hk.teltetec.android.sdk.device.ota.teltetec;

import android.content.Context;
import android.os.Message;

import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FirmwareUpgrade {
    public static final String TAG = "FirmwareUpgrade";
    public static final int UUID_BELT_SERVERS = 0x8001;
    public static final int UUID_Battery_Service = 0x180f;
    public static final int Battery_Level_Characteristic = 0x2a19;
    /**
     * All upgrade commands, data and replies go through this characteristic under
     * UUID_BELT_SERVERS.
     */
    public static final int SMART_BELT_INFPIPE_Characteristic = 0x808f;

    private Context context;
    private BLEConnect connB;
    private RandomAccessFile fi;
    /**
     * 0 before connecting, 1 means send the next header, 2 means send data, 0x81 and 0x82 mean
     * wait for a reply, and -1 follows an error; no case in processSend matches 0, 0x81, 0x82 or
     * -1.
     */
    private int upgradeState = 0;
    /**
     * Bytes of the current section still to send: set from the header, counted down per chunk, and
     * reset by a failed status check.
     */
    private int sectionLen = 0;
    /**
     * progress counts header and data bytes alike, so it tracks the file pointer and reaching
     * progressTotal, the file length, means the whole file was sent.
     */
    private long progressTotal = 0, progress = 0;
    private String devMacAddr;
    private File file;
    private Callback upgradeCallback;
    /**
     * Milliseconds slept before each write, raised by 5 per status query up to 100.
     */
    private int delay = 0;
    /**
     * Each call builds a fresh instance, so no state carries over between upgrades.
     */
    public static void doUpgrade(Context context, String devMacAddr, File file, Callback callback){
        new FirmwareUpgrade(context).doUpgrade(devMacAddr, file, callback);
    }

    private FirmwareUpgrade(Context context){
        this.context = context;
    }
    private void doUpgrade(String devMacAddr, File file, Callback callback){
        this.devMacAddr = devMacAddr;
        this.file = file;
        this.connB = null;
        this.upgradeCallback = callback;
        try {
            fi = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // connB is still null here, so error skips the disconnect.
            error(Device.ERROR_UPGRADE_FILE_NOT_EXISTS);
            return;
        }
        progressTotal = this.file.length();
        progress = 0;
        this.handlerUpgrade.open();
        this.handlerUpgrade.sendEmptyMessage(MSG_CHECK_CONNECT);
    }

    private void success(){
        connB.disconnect();
        closefi();
        handlerUpgrade.close();
        ALog.d(TAG, "upgrade success");
        upgradeCallback.onSuccess();
    }

    private void error(int code){
        if(connB != null)
            connB.disconnect();
        closefi();
        handlerUpgrade.close();
        ALog.d(TAG, "upgrade failed：" + code);
        upgradeCallback.onError(new DeviceCallbackException(code));
        // Set after the callback; processSend has no case for -1, so no further packets are sent.
        upgradeState = -1;
    }

    private void closefi(){
        try {
            fi.close();
        }catch (Exception e){}
    }

    public final static int MSG_CHECK_CONNECT = 9999;
    public final static int MSG_UPGRADE_SUCCESS = 8888;
    public final static int MSG_DIS_CONNECT = 7777;
    public final static int MSG_CHECK_RECEIVE_STATUS = 1111;
    public final static int MSG_CLEAR_DATA = 2222;
    public final static int MSG_HEAD_DATA_TIMEOUT = 3333;
    /**
     * dataLen is the number of bytes actually read, which is what progress advances by; progress
     * is capped at progressTotal before being reported.
     */
    private void writePackage(byte[] echo, int dataLen){
        try {
            // Runs inside handleMessage, so the sleep also holds back the handler's other
            // messages.
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            ALog.e(TAG, e);
        }
        connB.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, echo);
        progress += dataLen;
        if(progress > progressTotal)
            progress = progressTotal;
        upgradeCallback.onProgress(progressTotal, progress);
    }
    private void processSend(){
        try {
            // Once everything is sent nothing more goes out here; the end of the run is driven by
            // the type 3 reply in processRecv.
            if(progress < progressTotal){
                switch (upgradeState){
                case 1: { //发升级固件头
                    // The state changes before the read so that data requests arriving before the
                    // device answers the header send nothing.
                    upgradeState = 0x81; //防止重复发送
                    byte[] echo = new byte[6];
                    // A short read of the header is an error.
                    if(6 == fi.read(echo)){
                        // For example, header bytes 4 and 5 of 0x10 and 0x02 give 16 + 2*256 = 528
                        // data bytes.
                        sectionLen = (echo[4]&0xFF) + (echo[5]&0xFF)*256;
                        ALog.d(TAG, "section head send:len="+sectionLen+", " + CommonUtils.bytesToHexString(echo));
                        if(sectionLen > 0) {
                            writePackage(echo, 6);
                            // Without a type 1 reply within 3 s, MSG_HEAD_DATA_TIMEOUT rewinds
                            // over this header and reconnects.
                            handlerUpgrade.sendEmptyMessageDelayed(MSG_HEAD_DATA_TIMEOUT, 3000);
                        }else{
                            error(Device.ERROR_UPGRADE_OTHER_ERROR);
                        }
                    }else{
                        error(Device.ERROR_UPGRADE_OTHER_ERROR);
                    }
                    break;
                }
                case 2: { //发升级数据
                    if(sectionLen>0){
                        int dataLen = 0;
                        // For a 45-byte section, the chunks are 20, 20 and 5 bytes, and sectionLen
                        // goes 45, 25, 5, 0.
                        byte[] echo = new byte[Math.min(sectionLen, 20)];
                        if(sectionLen > 20){
                            dataLen = fi.read(echo, 0, 20);
                            sectionLen -= 20;
                        }else{
                            dataLen = fi.read(echo, 0, sectionLen);
                            sectionLen = 0;
                        }
                        ALog.d(TAG, "section data send:more="+sectionLen+", " + CommonUtils.bytesToHexString(echo));
                        writePackage(echo, dataLen);
                    }
                    if(sectionLen<=0){ //发送完成
                        // The status query runs 3 s after the last chunk; state 0x82 blocks
                        // sending until a reply moves it on.
                        handlerUpgrade.sendEmptyMessageDelayed(MSG_CHECK_RECEIVE_STATUS, 3000);
                        upgradeState = 0x82; //防止重复发送
                    }
                    break;
                }
                }
            }
        } catch (Exception e) {
            ALog.e(TAG, e);
            error(Device.ERROR_UPGRADE_OTHER_ERROR);
        }
    }

    private void processRecv(byte[] echo){
        // The first byte of the notification selects the reply type.
        switch (echo[0]&0xFF){
        case 0: //固件升级数据接收终端状态
            ALog.d(TAG, "section data received:" + CommonUtils.bytesToHexString(echo));
            // Only 11-byte status replies are parsed: bytes 7-8 hold the section length and bytes
            // 9-10 the received count, both little-endian.
            if(echo.length == 11){
                int seclen = (echo[7]&0xFF) + (echo[8]&0xFF)*256;
                int recved = (echo[9]&0xFF) + (echo[10]&0xFF)*256;
                if(recved < seclen){ //校验没过，需要重新发送此section的部分数据
                    // The file pointer is at the end of this section's data, so stepping back by
                    // the section length plus 6 lands on its header; for seclen 528 that is 534
                    // bytes. The 0xFF clear is then sent, and its 0xFF reply sets state 1 so that
                    // the header is sent again.
                    sectionLen = seclen;
                    progress -= sectionLen;
                    progress -= 6;
                    try {
                        fi.seek(fi.getFilePointer() - sectionLen - 6);
                        handlerUpgrade.removeMessages(MSG_CHECK_RECEIVE_STATUS);
                        handlerUpgrade.sendEmptyMessage(MSG_CLEAR_DATA);
                    } catch (IOException e) {
                        ALog.e(TAG, e);
                    }
                }
            }
            break;
        case 1: //接收到发送固件头返回的数据
            handlerUpgrade.removeMessages(MSG_HEAD_DATA_TIMEOUT);
            ALog.d(TAG, "section head receive ok:" + CommonUtils.bytesToHexString(echo));
            // A zero in the second byte means the header was accepted, so data sending starts.
            if(echo[1] == 0x00)
                upgradeState = 2;
            else
                error(Device.ERROR_UPGRADE_OTHER_ERROR);
            break;
        case 2: //接收到发送固件数据返回的数据
            ALog.d(TAG, "section data receive ok:" + CommonUtils.bytesToHexString(echo));
            break;
        case 3: //固件数据写入完成
            handlerUpgrade.removeMessages(MSG_CHECK_RECEIVE_STATUS);
            ALog.d(TAG, "section data write ok:" + CommonUtils.bytesToHexString(echo));
            // When the whole file has been sent, 0x04 is written and success follows 3 s later;
            // otherwise the next section's header is sent.
            if(progress >= progressTotal){
                connB.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{0x04});
                handlerUpgrade.sendEmptyMessageDelayed(MSG_UPGRADE_SUCCESS, 3000);
            }else
                upgradeState = 1;
            break;
        case 0xFF: //清除OK
            ALog.d(TAG, "section data clear ok:" + CommonUtils.bytesToHexString(echo));
            upgradeState = 1;
            break;
        }
    }

    private EventHandler handlerUpgrade = new EventHandler(){
        @Override
        public void handleMessage(Message message) {
            switch(message.what){
            case BluetoothBLE.MESSAGE_GATT_CONNECTED: //连接OK，如存在电量特征则发0x04后断开，否则开启通知开始升级
                try {
                    // If a battery level characteristic is present under either service, 0x04 is
                    // written and the link drops after 2 s, and the 3 s poll then reconnects;
                    // otherwise notifications are enabled and the upgrade starts at state 1.
                    if(connB.existCharacteristic(UUID_BELT_SERVERS, Battery_Level_Characteristic)
                            || connB.existCharacteristic(UUID_Battery_Service, Battery_Level_Characteristic)){
                        connB.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{0x04});
                        sendEmptyMessageDelayed(MSG_DIS_CONNECT, 2000);
                    }else{
                        upgradeState = 1;
                        connB.setCharacteristicNotification(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, true);
                        upgradeCallback.onProgress(progressTotal, progress);
                    }
                } catch (Exception e) {
                    ALog.e(TAG, e);
                }
                break;
            case MSG_CHECK_CONNECT: //检测连接成功
                // This poll repeats every 3 s until the handler is closed. It reconnects, closing
                // the connection before, whenever the characteristic is not enabled.
                if((null==connB || !connB.isCharacteristicEnable(SMART_BELT_INFPIPE_Characteristic))){
                    if(null!=connB)
                        connB.disconnect();
                    connB = BluetoothBLE.getInstance().connect(context, devMacAddr, this);
                }
                sendEmptyMessageDelayed(MSG_CHECK_CONNECT, 3000);
                break;
            case MSG_DIS_CONNECT:
                connB.disconnect();
                break;
            case BluetoothBLE.MESSAGE_DATA_REQUEST: //通知已开启
                // Data requests are ignored until the pipe characteristic is enabled.
                if(connB.isCharacteristicEnable(SMART_BELT_INFPIPE_Characteristic)){
                    processSend(); //发送命令
                }
                break;
            case MSG_UPGRADE_SUCCESS:
                success();
                break;
            case MSG_CHECK_RECEIVE_STATUS:
                // Each query slows the writes by another 5 ms, and the query repeats every 5 s
                // until a type 3 reply or a rewind removes it.
                if(delay < 100)
                    delay += 5;
                connB.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{0x00});
                ALog.d(TAG, "section data query:00");
                sendEmptyMessageDelayed(MSG_CHECK_RECEIVE_STATUS, 5000);
                break;
            case MSG_CLEAR_DATA:
                connB.writeCharacteristic(UUID_BELT_SERVERS, SMART_BELT_INFPIPE_Characteristic, new byte[]{(byte)0xFF});
                ALog.d(TAG, "section data clear:ff");
                break;
            case MSG_HEAD_DATA_TIMEOUT:
                try {
                    // writePackage already counted the 6 header bytes, so both progress and the
                    // file pointer step back by 6 before the header is resent over a new
                    // connection.
                    upgradeState = 1;
                    progress -= 6;
                    fi.seek(fi.getFilePointer() - 6);
                    connB.disconnect();
                    connB = BluetoothBLE.getInstance().connect(context, devMacAddr, this);
                } catch (IOException e) {
                    ALog.e(TAG, e);
                }
                break;
            case BluetoothBLE.MESSAGE_DATA_AVAILABLE: //收到通知数据
                BLEData bleData = (BLEData) message.obj;
                // Only non-empty notifications from the pipe characteristic reach processRecv.
                if(bleData.value.length > 0
                        && bleData.characteristic == SMART_BELT_INFPIPE_Characteristic)
                    processRecv(bleData.value);
                break;
            }
        }
    };

    /**
     * onProgress receives byte counts, total first, and is called after each write and once when
     * the upgrade starts.
     */
    public interface Callback{
        void onSuccess();
        void onError(DeviceCallbackException e);
        void onProgress(long total, long progress);
    }
}
