/*
 * Exercises BLEBeltDevice against a BeltStandIn connected through BehindAuth. It covers realtime
 * sensor and heart-rate events, step notify and history commands, storage start, query, stop and
 * clear, breath and sleep analysis, and start, stop and readStartConfig. Every callback lands in
 * one shared Calls, and tests wait on it with take, either for a command's "ok" reply or for an
 * event by key. Under Robolectric, SystemClock.sleep advances simulated time, so flows such as 20
 * minutes of steps run without real waiting. The company code passed to connect decides whether
 * storage commands are allowed; 0xC2 gets 504.
 */
package hk.teltetec.android.sdk.device.ble;

import static hk.teltetec.android.sdk.device.ble.BLEBeltDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import hk.teltetec.android.sdk.algorithm.protocol.BLEProtocolBuildAlg;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.belt.*;
import hk.teltetec.android.sdk.device.result.ble.belt.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEBeltDeviceTest {
    /**
     * One Calls collects command replies, errors and events for the whole test.
     */
    private final Calls calls = new Calls();
    private final BLEBeltDevice belt = new BLEBeltDevice();
    private BeltStandIn standIn;

    /**
     * Listeners are registered before BehindAuth.connect, so events emitted right after connecting
     * are already captured.
     */
    private void connect(int company) throws Exception {
        for (String key : new String[]{EVENT_BELT_REAL_SENSOR, EVENT_BELT_HEART_RATE, EVENT_BELT_NOTIFY_STEP,
                EVENT_BELT_NOTIFY_BREATH, EVENT_BELT_NOTIFY_SLEEP, EVENT_DEVICE_DATA}) {
            belt.on(key, calls.event(key));
        }
        standIn = new BeltStandIn("C0:00:00:00:06:01", "BELT06", company, "1.0.0");
        BehindAuth.connect(belt, standIn, calls);
    }

    @After
    public void tearDown() {
        // A separate Calls keeps disconnect callbacks out of the test's queue.
        belt.disconnect(new Calls());
    }

    /**
     * Sends a command and blocks until its ok reply, which it returns.
     */
    private Object command(String key, DeviceCommandParams params) throws InterruptedException {
        belt.command(key, params, calls);
        return calls.take("ok");
    }

    @Test
    public void rangeSensorFramesAndHeartRate() throws Exception {
        connect(0xC1);
        BLEBeltRealSensorEventResult frame = (BLEBeltRealSensorEventResult) calls.take(EVENT_BELT_REAL_SENSOR);
        // After connecting, the device holds the range and acc range that the standIn reports, and
        // each sensor frame carries that range.
        assertEquals(standIn.getRange(), belt.getRange());
        assertEquals(standIn.getAccRange(), belt.getAccRange());
        assertEquals(standIn.getRange(), frame.getRange());
        assertEquals(1.0, frame.getAccYData()[0], 0.001);
        // Sensor values are checked only to lie within half the range of the range value itself.
        assertEquals(standIn.getRange(), frame.getSensorData()[0], standIn.getRange() * 0.5);
        BLEBeltHeartRateEventResult hr = (BLEBeltHeartRateEventResult) calls.take(EVENT_BELT_HEART_RATE);
        assertTrue(hr.isEnable());
        assertEquals(standIn.getHeartRate(), hr.getHeart(), 3);
        // No device-data event is emitted before start.
        assertFalse(calls.has(EVENT_DEVICE_DATA));
    }

    @Test
    public void stepCommandsAndStepEvents() throws Exception {
        connect(0xC1);
        // A lambda serves as the params because only its bytes are sent; isEnable confirms that
        // notification is on.
        BLEBeltNotifyStepCommandResult on = (BLEBeltNotifyStepCommandResult) command(CMD_BELT_NOTIFY_STEP,
                () -> BLEProtocolBuildAlg.buildBeltNotifyStepCommand((short) 2024, (short) 3, (short) 5, (short) 8, (short) 0, (short) 0, (short) 1));
        assertTrue(on.isEnable() && on.isSuccess());
        // The first step event after enabling shows zero walk steps; the second argument names a
        // JSON fragment the awaited event must contain.
        calls.take(EVENT_BELT_NOTIFY_STEP, "\"walkSteps\":0");
        standIn.walk(1200, 600);
        // Twenty simulated minutes pass between the walk and the run, and the event reports this
        // as minute 20.
        SystemClock.sleep(20 * 60000);
        standIn.run(300, 120);
        // The fragment selects the event that follows the run, which still carries the earlier
        // 1200 walk steps.
        BLEBeltNotifyStepEventResult event = (BLEBeltNotifyStepEventResult) calls.take(EVENT_BELT_NOTIFY_STEP, "\"runSteps\":300");
        assertEquals(1200, event.getWalkSteps());
        assertEquals(20, event.getMinute());
        BLEBeltStepCommandResult days = (BLEBeltStepCommandResult) command(CMD_BELT_STEP, () -> BLEProtocolBuildAlg.buildBeltStepCommand(
                (short) 2024, (short) 3, (short) 1, (short) 0, (short) 0, (short) 0, (short) 3, (short) 31));
        BLEBeltSectionStepCommandResult sections = (BLEBeltSectionStepCommandResult) command(CMD_BELT_SECTION_STEP,
                () -> BLEProtocolBuildAlg.buildBeltSectionStepCommand((short) 8, (short) 0, (short) 9, (short) 0, (short) 0));
        System.out.println("belt steps: event " + event.toJSONObject() + " days " + days.toJSONObject() + " sections " + sections.toJSONObject());
        // Only one day, the 5th, holds steps, and its run steps are the 300 just recorded.
        assertEquals(1, days.getSteps().size());
        assertEquals(5, days.getSteps().get(0).getDay());
        assertEquals(300, days.getSteps().get(0).getRunSteps());
        // Two sections come back; the second is section 33, holding the run's 300 steps.
        assertEquals(2, sections.getSteps().size());
        assertEquals(33, sections.getSteps().get(1).getSection());
        assertEquals(300, sections.getSteps().get(1).getRunSteps());
    }

    @Test
    public void storageCommands() throws Exception {
        connect(0xC1);
        BLEBeltStorageStartCommandResult start = (BLEBeltStorageStartCommandResult) command(CMD_BELT_STORAGE_START, new BLEBeltStorageStartCommandParams((short) 30));
        // The first storage start answers status 1, and a repeated start while storage is running
        // answers 2.
        assertEquals(1, start.getStatus());
        assertEquals(2, ((BLEBeltStorageStartCommandResult) command(CMD_BELT_STORAGE_START, new BLEBeltStorageStartCommandParams((short) 30))).getStatus());
        BLEBeltStorageQueryCommandResult query = (BLEBeltStorageQueryCommandResult) command(CMD_BELT_STORAGE_QUERY, new BLEBeltStorageQueryCommandParams());
        assertEquals(1, query.getStatus());
        assertEquals(start.getStartDate(), query.getStartDate());
        // Clearing is refused while storage is running.
        assertFalse(((BLEBeltStorageClearCommandResult) command(CMD_BELT_STORAGE_CLEAR, new BLEBeltStorageClearCommandParams())).isSuccess());
        // After five simulated minutes the stop succeeds, and the query reports status 0 with a
        // total of 5.
        SystemClock.sleep(5 * 60000);
        assertTrue(((BLEBeltStorageStopCommandResult) command(CMD_BELT_STORAGE_STOP, new BLEBeltStorageStopCommandParams())).isSuccess());
        query = (BLEBeltStorageQueryCommandResult) command(CMD_BELT_STORAGE_QUERY, new BLEBeltStorageQueryCommandParams());
        assertEquals(0, query.getStatus());
        assertEquals(5, query.getTotal());
        // Once storage has stopped, clearing succeeds.
        assertTrue(((BLEBeltStorageClearCommandResult) command(CMD_BELT_STORAGE_CLEAR, new BLEBeltStorageClearCommandParams())).isSuccess());
    }

    @Test
    public void c2RefusesStorageCommandsWith504() throws Exception {
        connect(0xC2);
        // On a 0xC2 device each storage command is refused with error 504, even though every one
        // is sent with a query params object.
        for (String key : new String[]{CMD_BELT_STORAGE_START, CMD_BELT_STORAGE_STOP, CMD_BELT_STORAGE_QUERY, CMD_BELT_STORAGE_CLEAR}) {
            belt.command(key, new BLEBeltStorageQueryCommandParams(), calls);
            assertEquals(504, calls.error());
        }
    }

    @Test
    public void breathAndSleepAnalysis() throws Exception {
        connect(0xC1);
        assertTrue(((BLEBeltNotifyBreathCommandResult) command(CMD_BELT_NOTIFY_BREATH, new BLEBeltNotifyBreathCommandParams(true))).isSuccess());
        BleBeltNotifyBreathEventResult breath = (BleBeltNotifyBreathEventResult) calls.take(EVENT_BELT_NOTIFY_BREATH);
        System.out.println("belt breath: " + breath.getAvgBrthFreq() + "/min (wave " + standIn.getBreathRate() + "/min), time "
                + breath.getBrthTime() + " s, amplitude " + breath.getAmplitude());
        // The average breath rate must lie within 2 per minute of the standIn's breath rate.
        assertEquals(standIn.getBreathRate(), breath.getAvgBrthFreq(), 2);
        assertTrue(((BLEBeltNotifySleepCommandResult) command(CMD_BELT_NOTIFY_SLEEP, new BLEBeltNotifySleepCommandParams(true, 60))).isSuccess());
        // One simulated minute matches the 60 passed in the sleep params, after which a sleep
        // event arrives with score 100.
        SystemClock.sleep(60000);
        BleBeltNotifySleepEventResult sleep = (BleBeltNotifySleepEventResult) calls.take(EVENT_BELT_NOTIFY_SLEEP);
        System.out.println("belt sleep: " + sleep.toJSONObject());
        assertEquals(100, sleep.getSleepQualityScore());
    }

    @Test
    public void startStopAndReadStartConfig() throws Exception {
        connect(0xC1);
        // start with (0, 60) starts storage on the standIn and turns on the breath analyzer, and
        // the start config records the storage start time.
        belt.start(new BLEBeltStartCommandParams(0, (short) 60), calls);
        calls.take("ok");
        assertTrue(belt.isStarted() && standIn.isStoring() && belt.breathAnalyzer.isEnable());
        assertEquals(standIn.getStorageStart(), belt.getStartConfig().get("startTime"));
        // Device-data events flow while the device is started.
        calls.take(EVENT_DEVICE_DATA);
        belt.stop(calls);
        calls.take("ok");
        // stop undoes all three, and the start config becomes null.
        assertFalse(belt.isStarted() || standIn.isStoring() || belt.breathAnalyzer.isEnable());
        assertNull(belt.getStartConfig());
        // With (1, 0) the device counts as started, but the standIn does not store.
        belt.start(new BLEBeltStartCommandParams(1, (short) 0), calls);
        calls.take("ok");
        assertTrue(belt.isStarted() && !standIn.isStoring());
        // readStartConfig follows the standIn's storage state, so with nothing being stored it
        // sets isStarted back to false.
        belt.readStartConfig(calls);
        calls.take("ok");
        assertFalse(belt.isStarted());
        // Starting storage by raw command and then reading the config marks the device started,
        // with the standIn's storage start time.
        command(CMD_BELT_STORAGE_START, new BLEBeltStorageStartCommandParams((short) 60));
        belt.readStartConfig(calls);
        calls.take("ok");
        assertTrue(belt.isStarted());
        assertEquals(standIn.getStorageStart(), belt.getStartConfig().get("startTime"));
    }
}
