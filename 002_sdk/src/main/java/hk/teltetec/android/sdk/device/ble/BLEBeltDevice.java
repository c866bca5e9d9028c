/*
 * Drives a belt-style Bluetooth LE sensor. On service discovery it reads a range characteristic
 * and subscribes to sensor, axis and heart-rate notifications. Each incoming packet is handed to
 * the shared bleProtocolParseAlg parser, and the parsed result is fired as an event or as the
 * reply to a pending command. Live sensor frames also feed optional breath and sleep analyzers.
 * start and stop chain storage commands with the breath-notify command and keep isStarted and
 * startConfig in step with the device, and upgrade chooses one of two firmware upgraders from the
 * reported company and hardware info.
 */
package hk.teltetec.android.sdk.device.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;

import hk.teltetec.android.core.utils.VersionUtil;
import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.algorithm.belt.BLEBeltAlg;
import hk.teltetec.android.sdk.algorithm.belt.BLEBeltBreathAnalyzer;
import hk.teltetec.android.sdk.algorithm.belt.BLEBeltSleepAnalyzer;
import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolParseAlg;
import hk.teltetec.android.sdk.device.Device;
import hk.teltetec.android.sdk.device.callback.DeviceCallbackException;
import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceSettingCallback;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.ota.BLEFirmwareUpgradeBase;
import hk.teltetec.android.sdk.device.ota.DeviceFirmwareUpgradeCallback;
import hk.teltetec.android.sdk.device.ota.teltetec.BLETeltetecFirmwareUpgrade;
import hk.teltetec.android.sdk.device.ota.dfu.BLEDfuFirmwareUpgrade;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltNotifyBreathCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltNotifySleepCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltStartCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltStorageQueryCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltStorageStartCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.BLEBeltStorageStopCommandParams;
import hk.teltetec.android.sdk.device.protocol.BLEBeltProtocol;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltHeartRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyBreathCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifySleepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRangeResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageClearCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageQueryCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStartCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BleBeltNotifyBreathEventResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds belt-specific commands and events to DefaultBLEDevice. The values cached from notifications
 * (range, accRange, the axis buffers) are written on the GATT callback thread and read when the
 * next sensor packet is parsed.
 */
public class BLEBeltDevice extends DefaultBLEDevice {

    /**
     * Event keys passed to fireEvent. Sensor, heart-rate and breath results are also re-fired as
     * EVENT_DEVICE_DATA while isStarted is true.
     */
    public static final String EVENT_BELT_REAL_SENSOR = "EVENT_BELT_REAL_SENSOR";
    public static final String EVENT_BELT_HEART_RATE = "EVENT_BELT_HEART_RATE";
    public static final String EVENT_BELT_NOTIFY_STEP = "EVENT_BELT_NOTIFY_STEP";
    public static final String EVENT_BELT_NOTIFY_BREATH = "EVENT_BELT_NOTIFY_BREATH";
    public static final String EVENT_BELT_NOTIFY_SLEEP = "EVENT_BELT_NOTIFY_SLEEP";

    /**
     * Command keys answered through the step characteristic. Some of them are refused in command()
     * when the company info matches the value tested there.
     */
    public static final String CMD_BELT_STEP = "CMD_BELT_STEP";
    public static final String CMD_BELT_SECTION_STEP = "CMD_BELT_SECTION_STEP";
    public static final String CMD_BELT_NOTIFY_STEP = "CMD_BELT_NOTIFY_STEP";

    public static final String CMD_BELT_STORAGE_START = "CMD_BELT_STORAGE_START";
    public static final String CMD_BELT_STORAGE_STOP = "CMD_BELT_STORAGE_STOP";
    public static final String CMD_BELT_STORAGE_QUERY = "CMD_BELT_STORAGE_QUERY";
    public static final String CMD_BELT_STORAGE_CLEAR = "CMD_BELT_STORAGE_CLEAR";

    public static final String CMD_BELT_NOTIFY_BREATH = "CMD_BELT_NOTIFY_BREATH";
    public static final String CMD_BELT_NOTIFY_SLEEP = "CMD_BELT_NOTIFY_SLEEP";

    /**
     * Short 16-bit UUIDs. They are compared against BLEDevice.getShortUUID of each characteristic,
     * so they must match that helper's short form.
     */
    protected static final int PRIMARY_SERVICE_UUID = 0x8001;

    protected static final int RESISTER_CHARACTERISTIC_CHARACTERISTIC = 0x8002;
    protected static final int ACC_X_CHARACTERISTIC_CHARACTERISTIC = 0x8003;
    protected static final int ACC_Y_CHARACTERISTIC_CHARACTERISTIC = 0x8004;
    protected static final int ACC_Z_CHARACTERISTIC_CHARACTERISTIC = 0x8005;
    protected static final int RANGE_CHARACTERISTIC_CHARACTERISTIC = 0x8006;

    protected static final int HEAR_RATE_SERVICE_UUID = 0x180D;
    protected static final int HEAR_RATE_CHARACTERISTIC = 0x2A37;

    /**
     * One characteristic carries both step traffic and storage traffic; onCharacteristicChanged
     * tells them apart by the parsed CommandKey.
     */
    protected static final int BELT_STEP_CHARACTERISTIC = 0x808f;

    private static final String TAG = BLEBeltDevice.class.getSimpleName();

    /**
     * Both stay 0 until the range characteristic read completes in onCharacteristicRead. Until
     * then every sensor parse receives zero ranges.
     */
    protected int accRange = 0;
    protected int range = 0;
    /**
     * Filled by the resister notification, which is the packet that triggers a parse.
     */
    protected byte[] resister = new byte[ 20 ];
    /**
     * The axis buffers start as zero-filled 20-byte arrays. Each is replaced by the latest
     * notification of its axis and consumed when the next resister packet arrives.
     */
    protected byte[] accX = new byte[ 20 ];
    protected byte[] accY = new byte[ 20 ];
    protected byte[] accZ = new byte[ 20 ];

    /**
     * Both analyzers stay idle until enabled through the notify-breath and notify-sleep commands;
     * their isEnable() is checked on every sensor frame.
     */
    protected BLEBeltBreathAnalyzer breathAnalyzer = new BLEBeltBreathAnalyzer();
    protected BLEBeltSleepAnalyzer sleepAnalyzer = new BLEBeltSleepAnalyzer();
    /**
     * Seconds between periodic sleep results, taken from the notify-sleep params. With 0, sleep
     * results are produced only when sleep notifying is turned off.
     */
    protected int sleepAnalyseResultInterval = 0;
    /**
     * Starts at 0, so the first frame after enabling with a positive interval already passes the
     * time check and yields a result.
     */
    protected long lastSleepAnalyzerResultTime = 0;


    /**
     * Runs on every parsed real-sensor event, after that event has been fired. Breath and sleep
     * analysis are independent, and either, both or neither may run.
     */
    protected void realSensorAnalyzer( BLEBeltRealSensorEventResult ret ){

        if ( breathAnalyzer.isEnable() ) {

            // push returns true only when the analyzer has a result ready, and only then is poll
            // called; a null poll result fires nothing.
            if ( breathAnalyzer.push ( ret ) ) {

                BLEBeltAlg.SmartBelt_TSBreathStats bst = breathAnalyzer.poll();
                if ( bst != null ) {

                    BleBeltNotifyBreathEventResult r = BLEBeltProtocol.buildBreathEventResult(bst);

                    fireEvent( EVENT_BELT_NOTIFY_BREATH , r);

                    // The breath result is fired twice while started, once under its own key and
                    // once as generic device data, matching the raw sensor and heart-rate paths.
                    if ( isStarted() ) {
                        fireEvent("EVENT_DEVICE_DATA", r);
                    }
                }
            }


        }

        if ( sleepAnalyzer.isEnable() ) {

            // Samples are pushed by index over the X array's length, so the Y and Z arrays of the
            // same event must be at least that long.
            for ( int i = 0; i < ret.getAccXData().length ; i ++ ) {
                sleepAnalyzer.push( ret.getAccXData()[ i ] , ret.getAccYData()[ i ] , ret.getAccZData()[ i ]  );
            }

            // Rate limit in milliseconds. For example, an interval of 60 requires 60000 ms since
            // the last poll, and a frame arriving 59000 ms after it adds samples without polling.
            if ( sleepAnalyseResultInterval > 0 &&  System.currentTimeMillis() - lastSleepAnalyzerResultTime >= (sleepAnalyseResultInterval * 1000) ) {

                // The timer is reset before poll, so a null poll still waits a full interval
                // before the next try.
                lastSleepAnalyzerResultTime = System.currentTimeMillis();

                BLEBeltAlg.SleepAnalyzerOut sleepOut = sleepAnalyzer.poll();
                if ( sleepOut != null ) {

                    fireEvent(EVENT_BELT_NOTIFY_SLEEP, BLEBeltProtocol.buildSleepEventResult(sleepOut));

                }
            }

        }
    }

    /**
     * Extends the default GATT callback and always calls the superclass first, so base handling
     * (such as completing discovery) has run before belt-specific work.
     */
    protected class BeltDeviceBluetoothGattCallback extends DefaultBluetoothGattCallback{

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // Outside application mode no belt characteristics are touched. readStartConfig
            // likewise reports not started in that mode.
            if ( isApplicationMode() ) {

                // The range read is issued before subscribing, so its result (handled in
                // onCharacteristicRead) can update range and accRange before sensor packets are
                // parsed with them.
                BLEBeltDevice.this.read(PRIMARY_SERVICE_UUID, RANGE_CHARACTERISTIC_CHARACTERISTIC);

                // The resister channel is subscribed without a presence check, unlike the axis and
                // heart-rate channels, which are enabled only if the characteristic exists on the
                // device.
                BLEBeltDevice.this.notify(PRIMARY_SERVICE_UUID, RESISTER_CHARACTERISTIC_CHARACTERISTIC, true);

                if (BLEBeltDevice.this.getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, ACC_X_CHARACTERISTIC_CHARACTERISTIC) != null) {
                    BLEBeltDevice.this.notify(PRIMARY_SERVICE_UUID, ACC_X_CHARACTERISTIC_CHARACTERISTIC, true);
                }

                if (BLEBeltDevice.this.getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, ACC_Y_CHARACTERISTIC_CHARACTERISTIC) != null) {
                    BLEBeltDevice.this.notify(PRIMARY_SERVICE_UUID, ACC_Y_CHARACTERISTIC_CHARACTERISTIC, true);
                }

                if (BLEBeltDevice.this.getBluetoothGattCharacteristic(PRIMARY_SERVICE_UUID, ACC_Z_CHARACTERISTIC_CHARACTERISTIC) != null) {
                    BLEBeltDevice.this.notify(PRIMARY_SERVICE_UUID, ACC_Z_CHARACTERISTIC_CHARACTERISTIC, true);
                }

                if (BLEBeltDevice.this.getBluetoothGattCharacteristic(HEAR_RATE_SERVICE_UUID, HEAR_RATE_CHARACTERISTIC) != null) {
                    BLEBeltDevice.this.notify(HEAR_RATE_SERVICE_UUID, HEAR_RATE_CHARACTERISTIC, true);
                }
            }

        }

        /**
         * Dispatches each notification by short UUID. Axis packets are only cached. A resister
         * packet parses the cached axes with itself, the heart-rate and step/storage channels are
         * parsed on their own, and notifications from any other UUID are ignored.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            int uuid = BLEDevice.getShortUUID( characteristic.getUuid() );
            // A resister packet always uses whatever axis buffers arrived last, so an axis
            // notification that arrives after it is used only with the following frame.
            if ( RESISTER_CHARACTERISTIC_CHARACTERISTIC == uuid ) {
                 resister = characteristic.getValue();
                 BLEProtocolParseAlg.BLEDataParseResult ret = bleProtocolParseAlg.BeltSeneorChannelParse ( resister , accX , accY , accZ , range , accRange );
                 // Other parse keys from this channel are dropped without an event.
                 if (  ret.key == CommandKey.BeltsensorEvent ) {
                     BLEBeltRealSensorEventResult event = bleProtocolParseAlg.getBLEBeltRealSensorEventResult( ret.ptr );
                     fireEvent(EVENT_BELT_REAL_SENSOR,event);

                     if ( isStarted() ) {
                         fireEvent("EVENT_DEVICE_DATA", event);
                     }

                     realSensorAnalyzer( event );
                 }
            } else if ( ACC_X_CHARACTERISTIC_CHARACTERISTIC == uuid ) {
                  // Storing the array from getValue() replaces the buffer; no copy is made here.
                  accX = characteristic.getValue();
            } else if ( ACC_Y_CHARACTERISTIC_CHARACTERISTIC == uuid ) {
                  accY = characteristic.getValue();
            } else if ( ACC_Z_CHARACTERISTIC_CHARACTERISTIC == uuid ) {
                  accZ = characteristic.getValue();
            } else if ( HEAR_RATE_CHARACTERISTIC == uuid ) {
                // Heart-rate packets are parsed independently of the sensor buffers and are not
                // sent to the analyzers.
                byte[] heartRateBuffer = characteristic.getValue();
                BLEProtocolParseAlg.BLEDataParseResult ret = bleProtocolParseAlg.HeartRateChannelParse( heartRateBuffer );
                if ( ret.key == CommandKey.HeartRateEvent ) {
                    BLEBeltHeartRateEventResult heartRate = bleProtocolParseAlg.getBLEBeltHeartRateEventResult( ret.ptr );

                    fireEvent(EVENT_BELT_HEART_RATE, heartRate);

                    if ( isStarted() ) {
                        fireEvent("EVENT_DEVICE_DATA", heartRate);
                    }

                }
            } else if ( BELT_STEP_CHARACTERISTIC == uuid ) {

                // Replies to step and storage commands arrive here as notifications and complete
                // the pending command through fireCommand under the matching key, while step
                // events go out through fireEvent.
                byte[] buffer = characteristic.getValue();

                BLEProtocolParseAlg.BLEDataParseResult ret = bleProtocolParseAlg.BeltStorageChannelParse( buffer );

                // Keys not listed here are ignored, so a reply the parser cannot classify leaves
                // its command pending until it times out.
                switch ( ret.key ){

                    case CommandKey.BeltSectionStep:
                        // Section-step and step replies are fired only for a non-zero ptr; the
                        // other cases call their getters with ptr as it comes.
                        if ( ret.ptr != 0 ) {
                            fireCommand( CMD_BELT_SECTION_STEP , bleProtocolParseAlg.getBLEBeltSectionStepCommandResult(ret.ptr) );

                        }
                        break;
                    case CommandKey.BeltNotifyStep:
                        fireCommand( CMD_BELT_NOTIFY_STEP , bleProtocolParseAlg.getBLEBeltNotifyStepCommandResult(ret.ptr) );
                        break;
                    case CommandKey.BeltNotifyStepEvent:
                        fireEvent( EVENT_BELT_NOTIFY_STEP , bleProtocolParseAlg.getBLEBeltNotifyStepEventResult(ret.ptr) );
                        break;
                    case CommandKey.BeltStep:

                        if ( ret.ptr != 0 ) {
                            fireCommand( CMD_BELT_STEP , bleProtocolParseAlg.getBLEBeltStepCommandResult(ret.ptr) );
                        }
                        break;
                    case CommandKey.BeltStorageStart:
                    {
                        BLEBeltStorageStartCommandResult r = bleProtocolParseAlg.getBLEBeltStorageStartCommandResult(ret.ptr);
                        fireCommand( CMD_BELT_STORAGE_START , r );

                    }
                    break;
                    case CommandKey.BeltStorageStop:
                    {
                        BLEBeltStorageStopCommandResult r = bleProtocolParseAlg.getBLEBeltStorageStopCommandResult(ret.ptr);
                        fireCommand( CMD_BELT_STORAGE_STOP , r );
                    }
                    break;
                    case CommandKey.BeltStorageQuery:
                    {
                        BLEBeltStorageQueryCommandResult r = bleProtocolParseAlg.getBLEBeltStorageQueryCommandResult(ret.ptr);
                        fireCommand( CMD_BELT_STORAGE_QUERY , r );
                    }
                    break;
                    case CommandKey.BeltStorageClear:
                    {
                        BLEBeltStorageClearCommandResult r = bleProtocolParseAlg.getBLEBeltStorageClearCommandResult(ret.ptr);
                        fireCommand( CMD_BELT_STORAGE_CLEAR , r );
                    }
                    break;
                }



            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            int uuid = BLEDevice.getShortUUID( characteristic.getUuid() );
            // Only the range characteristic is handled. Its parsed values replace accRange and
            // range for every later sensor parse.
            if ( RANGE_CHARACTERISTIC_CHARACTERISTIC == uuid ) {
                byte[] buffer = characteristic.getValue();
                BLEProtocolParseAlg.BLEDataParseResult ret = bleProtocolParseAlg.BeltRangeChannelParse( buffer );
                if ( ret.key == CommandKey.BeltReadRange ) {
                    BLEBeltRangeResult r = bleProtocolParseAlg.getBLEBeltRangeResult( ret.ptr );
                    accRange = r.getAccRange();
                    range = r.getRange();
                }
            }
        }

    }

    /**
     * A single callback instance per device, handed out by getBluetoothGattCallback.
     */
    BeltDeviceBluetoothGattCallback callback = new BeltDeviceBluetoothGattCallback();


    /**
     * Keys the superclass does not know fall back to a channel here. Because the defaults equal
     * every case, any such key, listed or not, maps to the step characteristic on the primary
     * service.
     */
    @Override
    protected CommandChannelInfo getCommandChannelInfo( String cmd ) {
        CommandChannelInfo info = super.getCommandChannelInfo( cmd );
        if ( info == null ) {
            int charUUID = BELT_STEP_CHARACTERISTIC;
            int serviceUUID = PRIMARY_SERVICE_UUID;
            switch ( cmd ) {
                case CMD_BELT_STEP:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
                case CMD_BELT_NOTIFY_STEP:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
                case CMD_BELT_SECTION_STEP:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
                case CMD_BELT_STORAGE_START:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
                case CMD_BELT_STORAGE_QUERY:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
                case CMD_BELT_STORAGE_STOP:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
                case CMD_BELT_STORAGE_CLEAR:
                    charUUID = BELT_STEP_CHARACTERISTIC;
                    serviceUUID = PRIMARY_SERVICE_UUID;
                    break;
            }
            // A new CommandChannelInfo is built on each call for keys the superclass does not
            // resolve.
            info = new CommandChannelInfo( cmd , serviceUUID, charUUID );
        }
        return info;
    }

    /**
     * Uses a default timeout of 30 in whatever unit the four-argument overload expects; only this
     * overload is synchronized.
     */
    @Override
    public synchronized void command(@NonNull String key, @NonNull DeviceCommandParams params, @NonNull DeviceCommandCallback cb) {
        command(key, params, 30, cb);
    }

    @Override
    public void command(@NonNull String key, @NonNull DeviceCommandParams params, int timeOut, @NonNull DeviceCommandCallback cb) {

        // For a device whose company info matches this value, step and storage commands fail at
        // once with ERROR_FUNCTION_NOT_SUPPORT, and nothing is sent to the device.
        if("C2".equalsIgnoreCase(getInfo("company")) && (
                CMD_BELT_STEP.equals(key)
                        || CMD_BELT_SECTION_STEP.equals(key)
                        || CMD_BELT_STORAGE_START.equals(key)
                        || CMD_BELT_STORAGE_STOP.equals(key)
                        || CMD_BELT_STORAGE_QUERY.equals(key)
                        || CMD_BELT_STORAGE_CLEAR.equals(key)
                    )){
            cb.onError(this, new DeviceCallbackException(ERROR_FUNCTION_NOT_SUPPORT, "key="+key) );
            return;
        }

        // Breath and sleep notify commands are handled entirely in the app. They enable or disable
        // a local analyzer and answer the callback synchronously without sending anything over
        // Bluetooth.
        if ( CMD_BELT_NOTIFY_BREATH.equals(key) ){
            try {
                // Params of the wrong type throw ClassCastException here, which the catch turns
                // into onError.
                BLEBeltNotifyBreathCommandParams breathParams = (BLEBeltNotifyBreathCommandParams) params;
                if (breathParams.isEnable()) {
                    breathAnalyzer.init();
                } else {
                    breathAnalyzer.exit();
                }
                // The result reports whether the analyzer ended in the requested state. For
                // example, a failed init leaves isEnable() false against a requested true, so the
                // result carries false.
                cb.onSuccess(this, new BLEBeltNotifyBreathCommandResult( breathAnalyzer.isEnable() == breathParams.isEnable() ) );
            }catch (Exception e){
                cb.onError(this, new DeviceCallbackException(e) );
            }
            return;
        } else if ( CMD_BELT_NOTIFY_SLEEP.equals(key) ) {

            try {
                BLEBeltNotifySleepCommandParams sleepParams = (BLEBeltNotifySleepCommandParams) params;
                if (sleepParams.isEnable() ) {

                    sleepAnalyzer.init();
                    // The interval is stored only on enable; disabling leaves the old value, which
                    // is harmless while the analyzer is off.
                    sleepAnalyseResultInterval = sleepParams.getInterval();

                    cb.onSuccess(this, new BLEBeltNotifySleepCommandResult( sleepAnalyzer.isEnable() == sleepParams.isEnable()) );
                } else
                {
                    // On disable, a final poll fires any pending sleep result before exit, so
                    // analysis collected since the last periodic result is delivered.
                    BLEBeltAlg.SleepAnalyzerOut sleepOut = sleepAnalyzer.poll();
                    if ( sleepOut != null ) {
                        fireEvent(EVENT_BELT_NOTIFY_SLEEP, BLEBeltProtocol.buildSleepEventResult(sleepOut));
                    }
                    sleepAnalyzer.exit();
                    cb.onSuccess(this, new BLEBeltNotifySleepCommandResult( sleepAnalyzer.isEnable() == sleepParams.isEnable()) );
                }
            } catch ( Exception e){
                cb.onError(this, new DeviceCallbackException(e) );
            }
            return ;
        }


        // Every other key goes to the base implementation, which sends it over the channel from
        // getCommandChannelInfo and waits for the reply from onCharacteristicChanged.
        super.command(key, params, timeOut, cb);
    }

    @Override
    protected void afterRegisterCommand(String key, DeviceCommandCallback cb) {
        super.afterRegisterCommand(key, cb);
    }

    @Override
    protected void onCommandTimeOut(String key) {

    }

    /**
     * The params must be BLEBeltStartCommandParams or the cast throws. The callback receives the
     * breath-notify result, not the storage result.
     */
    @Override
    public void start( @NonNull DeviceCommandParams params , @NonNull DeviceCommandCallback cb){
        BLEBeltStartCommandParams startParams = (BLEBeltStartCommandParams) params;
        int storage = startParams.getStorage();
        // A storage value of 0 starts on-device storage first; any other value skips storage and
        // only enables breath notifying.
        if ( storage == 0 ) {
            command(CMD_BELT_STORAGE_START, new BLEBeltStorageStartCommandParams(startParams.getDuration()), new DeviceCommandCallback<BLEBeltStorageStartCommandResult>() {
                @Override
                public void onSuccess(Device device, BLEBeltStorageStartCommandResult result) {
                    // Storage status 1 or 2 counts as started; any other status fails start with
                    // the status in the message, and breath notifying stays off.
                    if ( result.getStatus() == 1 || result.getStatus() == 2 ) {

                        // startConfig is rebuilt with the device-reported start date's getTime()
                        // value, which is what getStartConfig exposes.
                        startConfig = new HashMap<>();
                        startConfig.put("startTime", result.getStartDate().getTime());

                        // isStarted is set only after breath notifying succeeds, so a breath
                        // failure after storage has started leaves isStarted false.
                        BLEBeltDevice.this.command(CMD_BELT_NOTIFY_BREATH, new BLEBeltNotifyBreathCommandParams( true ) , new DeviceCommandCallback(){

                            @Override
                            public void onSuccess(Device device, DeviceCommandResult result) {
                                BLEBeltDevice.this.isStarted = true;
                                cb.onSuccess( device,result);
                            }

                            @Override
                            public void onError(Device device, DeviceCallbackException error) {
                                cb.onError( device,error);
                            }
                        });

                    } else {
                        cb.onError(device, new DeviceCallbackException( 0 , "start storage failure,status = " + result.getStatus()));
                    }
                }

                @Override
                public void onError(Device device, DeviceCallbackException error) {
                    cb.onError( device,error);
                }
            });
        }else {

            // Without storage, start depends only on enabling the local breath analyzer.
            BLEBeltDevice.this.command(CMD_BELT_NOTIFY_BREATH, new BLEBeltNotifyBreathCommandParams(true), new DeviceCommandCallback() {
                @Override
                public void onSuccess(Device device, DeviceCommandResult result) {
                    BLEBeltDevice.this.isStarted = true;
                    cb.onSuccess(device, result);
                }

                @Override
                public void onError(Device device, DeviceCallbackException error) {
                    cb.onError(device, error);
                }
            });
        }

    }

    /**
     * Always disables breath notifying first. Only after that succeeds is storage stopped, or
     * skipped for the matched company, and the started state cleared.
     */
    @Override
    public void stop(DeviceCommandParams params , @NonNull DeviceCommandCallback cb){

        command(CMD_BELT_NOTIFY_BREATH, new BLEBeltNotifyBreathCommandParams( false ) , new DeviceCommandCallback(){

            @Override
            public void onSuccess(Device device, DeviceCommandResult result) {
                // The matched company never starts storage, so it also skips the stop-storage
                // command and reports success with a null result.
                if("C2".equalsIgnoreCase(getInfo("company"))){

                    isStarted = false;
                    startConfig = null;
                    cb.onSuccess( device,null);

                }else {

                    BLEBeltDevice.this.command(CMD_BELT_STORAGE_STOP, new BLEBeltStorageStopCommandParams(), new DeviceCommandCallback<BLEBeltStorageStopCommandResult>() {
                        @Override
                        public void onSuccess(Device device, BLEBeltStorageStopCommandResult result) {
                            // A stop reply that is not successful keeps isStarted and startConfig
                            // as they were and reports the device code in the error.
                            if (result.isSuccess()) {

                                BLEBeltDevice.this.isStarted = false;
                                startConfig = null;

                                cb.onSuccess(device, result);

                            } else {
                                cb.onError(device, new DeviceCallbackException(0, "stop storage failure ,code = " + result.getCode()));
                            }
                        }

                        @Override
                        public void onError(Device device, DeviceCallbackException error) {
                            cb.onError(device, error);
                        }
                    });

                }
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                cb.onError( device,error);
            }
        });

    }


    /**
     * Guards against overlapping upgrades. It is set before the upgrader starts and cleared only
     * by the upgrader's success or error callback.
     */
    protected boolean isUpgrading = false;

    /**
     * Checks run in order: already upgrading, missing file, then disconnected. Each reports
     * through cb and returns false without changing isUpgrading; true means the upgrade was
     * started, not that it finished.
     */
    @Override
    public boolean upgrade(@NonNull File file, @NonNull DeviceUpgradeCallback cb) {

        if ( isUpgrading() ) {
            cb.onError(this, new DeviceCallbackException(ERROR_ALREADY_UPGRADE) );
            return false;
        }

        if ( ! file.exists() ) {
            cb.onError(this, new DeviceCallbackException(ERROR_UPGRADE_FILE_NOT_EXISTS) );
            return false;
        }

        if ( ! isConnected() ) {
            cb.onError(this, new DeviceCallbackException(ERROR_IS_DISCONNECTED) );
            return false;
        }

        // Adapts the upgrader's callback to the caller's: start and status changes are dropped,
        // progress is forwarded, and both end states clear isUpgrading first.
        DeviceFirmwareUpgradeCallback callback = new DeviceFirmwareUpgradeCallback(){

            @Override
            public void start(Device device) {}

            @Override
            public void onStatusChange(Device device, int status) {}

            @Override
            public void onProgress(Device device, long total, long progress) {
                cb.onProgress(device, total, progress);
            }

            @Override
            public void onSuccess(Device device) {
                isUpgrading = false;
                cb.onSuccess(device, null);
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                isUpgrading = false;
                cb.onError(device, error);
            }
        };

        isUpgrading = true;
        BLEFirmwareUpgradeBase upgradeBase = null;

        // Only C2 hardware in the range [2.0.0, 3.0.0) uses DFU. For example, "2.5.1" uses DFU,
        // while "3.0.0" or non-C2 devices use the Teltetec upgrade.
        if ( "C2".equalsIgnoreCase( getInfo("company") )
                && VersionUtil.compareVersion(getInfo("hardware"), "2.0.0") >= 0
                && VersionUtil.compareVersion(getInfo("hardware"), "3.0.0") < 0
                ) {
            upgradeBase = new BLEDfuFirmwareUpgrade();
        } else {
            upgradeBase = new BLETeltetecFirmwareUpgrade();
        }

        // Starts the upgrade with the application context from the SDK; the outcome arrives later
        // through the callback.
        upgradeBase.start( TeltetecAndroidSDK.getAppContext(), this, file, callback );

        return true;
    }

    @Override
    public void readDeviceInfo() {
        super.readDeviceInfo();
    }

    @Override
    public boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * Reflects the last start, stop or readStartConfig outcome as tracked by this object; it does
     * not query the device.
     */
    @Override
    public boolean isStarted() {
        return isStarted;
    }

    //用于记录是否处于开始采集状态
    protected boolean isStarted = false;

    @Override
    public void readSetting(DeviceSettingCallback cb) {
        cb.onSuccess( this, null );
    }

    @Override
    public DeviceSettingResult getSetting() {
        return null;
    }



    /**
     * Rebuilds isStarted and startConfig from the device, for example after a reconnect. Outside
     * application mode, and for the matched company, it reports not started without sending a
     * command.
     */
    @Override
    public void readStartConfig(DeviceCommandCallback cb){

        if ( ! isApplicationMode() ) {
            isStarted = false;
            startConfig = null;
            cb.onSuccess(this, null );
            return;
        }

        if("C2".equalsIgnoreCase(getInfo("company"))){

            isStarted = false;
            startConfig = null;
            cb.onSuccess(this, null );
            return ;
        }

        // A shorter timeout than the default 30 used by the three-argument command.
        int timeOut = 10;
        DeviceCommandCallback callback = new DeviceCommandCallback<BLEBeltStorageQueryCommandResult>() {
            @Override
            public void onSuccess(Device device, BLEBeltStorageQueryCommandResult result) {

                // Status 1 or 2 means started, the same rule start() uses for the storage-start
                // reply.
                isStarted = result.getStatus() == 1 || result.getStatus() == 2;

                if ( isStarted ) {

                    startConfig = new HashMap<>();
                    startConfig.put("startTime", result.getStartDate().getTime());

                    // Turns the breath analyzer back on when the device is already recording, so
                    // breath events resume without calling start again. An init failure is only
                    // printed, and the query still succeeds.
                    if ( !breathAnalyzer.isEnable() ) {
                        try {
                            breathAnalyzer.init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    startConfig = null;
                }

                cb.onSuccess( BLEBeltDevice.this, null );
            }

            @Override
            public void onError(Device device, DeviceCallbackException error) {
                cb.onError( device, error );
            }
        };
        // The callback gets a null result, so callers read the outcome through isStarted() and
        // getStartConfig().
        command(CMD_BELT_STORAGE_QUERY, new BLEBeltStorageQueryCommandParams(), timeOut, callback);
    }

    /**
     * The sensor range last read from the device, or 0 before the read completes.
     */
    public int getAccRange() {
        return accRange;
    }

    public int getRange() {
        return range;
    }


    /**
     * Returns the field itself: null when not started, otherwise a map holding "startTime".
     */
    @Override
    public Map<String, Object> getStartConfig() {
        return startConfig;
    }

    /**
     * Replaced with a new map on each successful start or positive query and set to null on stop
     * or a negative query.
     */
    protected Map<String,Object> startConfig;

    /**
     * The base class takes its GATT callback from here, so belt notifications reach the single
     * BeltDeviceBluetoothGattCallback instance.
     */
    @Override
    protected BluetoothGattCallback getBluetoothGattCallback() {
        return callback;
    }
}
