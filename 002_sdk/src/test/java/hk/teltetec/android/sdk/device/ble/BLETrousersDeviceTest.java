/*
 * Tests BLETrousersDevice on a TrousersStandIn. It covers clock sync and the heartbeat write, step
 * and breath history by hour and by section, trips, sensor collection with its start config,
 * status, sedentary reminders and real-time data. setUp opens the link and shows that a plain
 * connect is refused with 401. It then connects through BehindAuth and waits until the trousers
 * notify. Times are anchored at t, 10:00 on 5 March 2024, and tests check what the trousers report
 * after wear() calls.
 */
package hk.teltetec.android.sdk.device.ble;

import static hk.teltetec.android.sdk.device.ble.BLETrousersDevice.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.trousers.*;
import hk.teltetec.android.sdk.device.result.ble.trousers.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BLETrousersDeviceTest {
    private final Calls calls = new Calls();
    private final BLETrousersDevice device = new BLETrousersDevice();
    /**
     * getInstance carries the current time, so setUp sets every field down to milliseconds before
     * use.
     */
    private final Calendar at = Calendar.getInstance();
    private TrousersStandIn standIn;
    private long t;

    @Before
    public void setUp() throws Exception {
        standIn = new TrousersStandIn("C0:00:00:00:11:01", "TR01");
        BehindAuth.open(device, standIn, calls);
        device.connect(calls);
        assertEquals(401, calls.error());
        BehindAuth.connect(device, calls);
        standIn.awaitNotifying();
        at.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        at.set(Calendar.MILLISECOND, 0);
        // t is 10:00 that day, while at keeps midnight, the date history records carry.
        t = at.getTimeInMillis() + 10 * 3600000L;
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    @SuppressWarnings("unchecked")
    private <T> T command(String key, DeviceCommandParams params) throws InterruptedException {
        device.command(key, params, calls);
        return (T) calls.take("ok");
    }

    private BLETrousersSyncTimeCommandResult sync() throws InterruptedException {
        // Four of the five tests sync first, so the trousers' clock stands at t before wear() is
        // called.
        return command(CMD_TROUSERS_SYNC_TIME, new BLETrousersSyncTimeCommandParams(t));
    }

    @Test
    public void syncTimeAndHeartbeat() throws Exception {
        BLETrousersSyncTimeCommandResult synced = sync();
        // Syncing sets the trousers' clock to t and returns one record dated midnight.
        assertEquals(new Date(t), standIn.getTime());
        assertEquals(1, synced.getDatas().size());
        assertEquals(at.getTime(), synced.getDatas().get(0).getDate());
        // what the heartbeat task of connect() writes: the device takes the phone's clock
        byte[] beat = BLETrousersHeartbeatCommandParams.buildHeartbeatCommand();
        // Its first byte is the sync-time command key; written straight to WRITE_CMD and followed
        // by idle(), it must move the trousers' clock to within 2 s of now.
        assertEquals(CommandKey.TrousersSyncTime, beat[0]);
        device.write(TrousersStandIn.SERVICE, TrousersStandIn.WRITE_CMD, beat);
        standIn.idle();
        assertEquals(new Date().getTime(), standIn.getTime().getTime(), 2000);
    }

    @Test
    public void stepsBreathsSectionsAndClear() throws Exception {
        sync();
        // From t, step slot 10 (the 10:00 hour) must read 15 × 100 = 1500 and breath slot 10 must
        // read 15 × 16 = 240.
        standIn.wear(15, 100, 16);
        BLETrousersStepCommandResult steps = command(CMD_TROUSERS_HISTORY_STEP, new BLETrousersStepCommandParams(t));
        assertEquals(at.getTime(), steps.getDatas().get(0).getDate());
        assertEquals(1500, steps.getDatas().get(0).getStep()[10]);
        BLETrousersBreathCommandResult breaths = command(CMD_TROUSERS_HISTORY_BREATH, new BLETrousersBreathCommandParams(t));
        assertEquals(240, breaths.getDatas().get(0).getBreathe()[10]);
        BLETrousersSectionStepCommandResult sections = command(CMD_TROUSERS_SECTION_STEP, new BLETrousersSectionStepCommandParams(t));
        // Sections split the same 15 minutes as 10 × 100 = 1000 then 5 × 100 = 500; asked from
        // 10:10, breath sections start with 5 × 16 = 80.
        assertArrayEquals(new short[]{1000, 500, 0, 0, 0, 0}, sections.getDatas().get(0).getStep());
        BLETrousersSectionBreathCommandResult breathSections = command(CMD_TROUSERS_SECTION_BREATH, new BLETrousersSectionBreathCommandParams(t + 600000));
        assertArrayEquals(new short[]{80, 0, 0, 0, 0, 0}, breathSections.getDatas().get(0).getBreathe());
        // After clearing, the step history for t comes back empty.
        assertTrue(((BLETrousersClearAllCommandResult) command(CMD_TROUSERS_CLEAR_DATA, new BLETrousersClearAllCommandParams())).isSuccess());
        steps = command(CMD_TROUSERS_HISTORY_STEP, new BLETrousersStepCommandParams(t));
        assertTrue(steps.getDatas().isEmpty());
    }

    @Test
    public void tripsAllAndByDate() throws Exception {
        sync();
        // Two trips must result: t to t + 10 min, and one starting at 10 + 30 = 40 minutes, t +
        // 2400000; the middle call with second argument 0 adds none.
        standIn.wear(10, 100, 16);
        standIn.wear(30, 0, 16);
        standIn.wear(5, 120, 18);
        BLETrousersTripCommandResult all = command(CMD_TROUSERS_HISTORY_TRIP, BLETrousersTripHistoryCommandParams.buildReadAllTrip());
        assertEquals(2, all.getDatas().size());
        assertEquals(t, all.getDatas().get(0).getStartDate());
        assertEquals(t + 600000, all.getDatas().get(0).getEndDate());
        // Only the trip at t + 40 min falls between t + 30 min and t + 60 min.
        BLETrousersTripCommandResult byDate = command(CMD_TROUSERS_HISTORY_TRIP,
                BLETrousersTripHistoryCommandParams.buildReadTripByDate(t + 1800000, t + 3600000));
        assertEquals(1, byDate.getDatas().size());
        assertEquals(t + 2400000, byDate.getDatas().get(0).getStartDate());
    }

    @Test
    public void startStopSensorFramesAndStatus() throws Exception {
        device.on(EVENT_TROUSERS_FSS_ACC, calls.event(EVENT_TROUSERS_FSS_ACC));
        // These values reappear in the start config: 12000 as r0, 4 as accRange, 25 as accRate.
        standIn.setAdConfig(12000, 50, 4, 25);
        // Reading the config before start leaves isStarted false.
        device.readStartConfig(calls);
        calls.take("ok");
        assertFalse(device.isStarted());
        // With null params, collection starts and frames arrive in ten samples, the last accZ
        // reading 8192.
        device.start(null, calls);
        calls.take("ok");
        Map<String, Object> config = device.getStartConfig();
        assertEquals(12000, config.get("r0"));
        assertEquals((short) 4, config.get("accRange"));
        BLETrousersFssAccEventResult frames = (BLETrousersFssAccEventResult) calls.take(EVENT_TROUSERS_FSS_ACC);
        assertEquals(10, frames.getFssAdData().length);
        assertEquals(8192, frames.getAccZAdData()[9]);
        // Stopping clears the start config to null and ends collection on the trousers.
        device.stop(calls);
        calls.take("ok");
        assertFalse(device.isStarted());
        assertNull(device.getStartConfig());
        assertFalse(standIn.isCollecting());

        // Params (t, 1) start and (t, 0) below stop collection; this time the config is read after
        // start.
        device.start(new BLETrousersCollectStartOrStopCommandParams(t, 1), calls);
        calls.take("ok");
        device.readStartConfig(calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        assertEquals((short) 25, device.getStartConfig().get("accRate"));
        BLETrousersQueryStatusCommandResult status = command(CMD_TROUSERS_QUERY_STATUS, new BLETrousersRangeCommandParams(t));
        // Status must report collect-send 1, step status 0 and year 2000.
        assertEquals(1, status.getCollectSendStatus());
        assertEquals(0, status.getStepStatus());
        assertEquals(2000, status.getYear());
        device.stop(new BLETrousersCollectStartOrStopCommandParams(t, 0), calls);
        calls.take("ok");
        assertFalse(standIn.isCollecting());
    }

    @Test
    public void sedentaryAndRealTime() throws Exception {
        device.on(EVENT_TROUSERS_REALTIME, calls.event(EVENT_TROUSERS_REALTIME));
        device.on(EVENT_TROUSERS_SEDENTARY, calls.event(EVENT_TROUSERS_SEDENTARY));
        sync();
        BLETrousersSedentaryConfigCommandResult config = command(CMD_TROUSERS_SEDENTARY_CONFIG,
                new BLETrousersSedentaryConfigCommandParams((short) 1, (short) 30, (short) 60));
        assertEquals(30, config.getnActDuration());
        assertEquals(60, config.getActDuration());
        // After wear(5, 100, 16) and wear(30, 0, 12), real-time data reports 500 = 5 × 100 steps,
        // 80 = 5 × 16 breaths, 300 s (5 × 60) and minute 5.
        standIn.wear(5, 100, 16);
        standIn.wear(30, 0, 12);
        BLETrousersRealDataEventResult real = (BLETrousersRealDataEventResult) calls.take(EVENT_TROUSERS_REALTIME, "\"breathCount\":80,");
        assertEquals(500, real.getStep());
        assertEquals(300, real.getTotalTime());
        assertEquals(5, real.getMinute());
        // The reminder reports 300 s active, 1800 s inactive (30 × 60), reminder at minute 35 = 5
        // + 30.
        BLETrousersSedentaryEventResult sitting = (BLETrousersSedentaryEventResult) calls.take(EVENT_TROUSERS_SEDENTARY);
        assertEquals(1, sitting.getARIndex());
        assertEquals(300, sitting.getActDuration());
        assertEquals(1800, sitting.getNactDuration());
        assertEquals(35, sitting.getRemindMinute());
        // History keeps one sedentary record at minute 5 lasting 30.
        BLETrousersSedentaryCommandResult records = command(CMD_TROUSERS_HISTORY_SEDENTARY, new BLETrousersSedentaryCommandParams(t));
        assertEquals(1, records.getDatas().size());
        assertEquals(5, records.getDatas().get(0).getMinute());
        assertEquals(30, records.getDatas().get(0).getDuration());
    }
}
