/*
 * Exercises BLECorsetDevice against a CorsetStandIn. It covers clock sync, hourly and sectional
 * history steps, clearing stored data, the realtime step event, start and stop, refusal of a
 * second connection with 401, and the bytes of the heartbeat frame. Dates are built from one local
 * midnight, 2024-03-05, plus millisecond offsets. SystemClock.sleep advances simulated time, so
 * the standIn accumulates steps without real waiting.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetClearAllCommandParams;
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetHeartbeatCommandParams;
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetSectionStepCommandParams;
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetStepCommandParams;
import hk.teltetec.android.sdk.device.params.ble.corset.BLECorsetSyncTimeCommandParams;
import hk.teltetec.android.sdk.device.result.DeviceCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetSyncTimeCommandResult;
import hk.teltetec.android.sdk.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class BLECorsetDeviceTest {
    private static final String REAL = BLECorsetDevice.EVENT_CORSET_REALTIME;
    private final Calls calls = new Calls();
    private final BLECorsetDevice device = new BLECorsetDevice();
    /**
     * Local midnight of 2024-03-05; an offset such as 10 * 3600000L gives 10:00 that day.
     */
    private final long day = new GregorianCalendar(2024, Calendar.MARCH, 5).getTimeInMillis();
    private CorsetStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new CorsetStandIn("C0:00:00:00:13:01", "COR01");
        BehindAuth.connect(device, standIn, calls);
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    private DeviceCommandResult command(String key, DeviceCommandParams params) throws InterruptedException {
        device.command(key, params, calls);
        return (DeviceCommandResult) calls.take("ok");
    }

    @Test
    public void syncTimeAndHistorySteps() throws Exception {
        SystemClock.sleep(1000);
        BLECorsetSyncTimeCommandResult sync = (BLECorsetSyncTimeCommandResult) command(BLECorsetDevice.CMD_CORSET_SYNC_TIME,
                new BLECorsetSyncTimeCommandParams(day + 10 * 3600000L));
        // The sync reply lists one stored date, whose year is 2020.
        assertEquals(1, sync.getLength());
        assertEquals(2020, sync.getDatas().get(0).getYear());
        // Thirty simulated seconds after the clock is set to 10:00 leave 60 steps, all in hour
        // slot 10 of the day's 24.
        SystemClock.sleep(30000);
        BLECorsetStepCommandResult history = (BLECorsetStepCommandResult) command(BLECorsetDevice.CMD_CORSET_HISTORY_STEP,
                new BLECorsetStepCommandParams(day));
        assertEquals(1, history.getDatas().size());
        // The history entry is dated at the queried midnight.
        assertEquals(day, history.getDatas().get(0).getDate().getTime());
        short[] hours = new short[24];
        hours[10] = 60;
        assertArrayEquals(hours, history.getDatas().get(0).getStep());
    }

    @Test
    public void sectionStepsAndClearData() throws Exception {
        // 605 minutes past midnight sets the clock to 10:05.
        command(BLECorsetDevice.CMD_CORSET_SYNC_TIME, new BLECorsetSyncTimeCommandParams(day + 605 * 60000L));
        SystemClock.sleep(30000);
        BLECorsetSectionStepCommandResult sections = (BLECorsetSectionStepCommandResult) command(BLECorsetDevice.CMD_CORSET_SECTION_STEP,
                new BLECorsetSectionStepCommandParams(day + 10 * 3600000L));
        assertEquals(1, sections.getDatas().size());
        // The section queried at 10:00 comes back numbered 60, with its 60 steps in slot 5 of 10.
        assertEquals(60, sections.getDatas().get(0).getSection());
        assertArrayEquals(new short[]{0, 0, 0, 0, 0, 60, 0, 0, 0, 0}, sections.getDatas().get(0).getStep());
        BLECorsetClearAllCommandResult clear = (BLECorsetClearAllCommandResult) command(BLECorsetDevice.CMD_CORSET_CLEAR_DATA,
                new BLECorsetClearAllCommandParams());
        // After a successful clear, both the section query and the hourly history query come back
        // empty.
        assertTrue(clear.isSuccess());
        assertEquals(0, ((BLECorsetSectionStepCommandResult) command(BLECorsetDevice.CMD_CORSET_SECTION_STEP,
                new BLECorsetSectionStepCommandParams(day))).getDatas().size());
        assertEquals(0, ((BLECorsetStepCommandResult) command(BLECorsetDevice.CMD_CORSET_HISTORY_STEP,
                new BLECorsetStepCommandParams(day))).getDatas().size());
    }

    @Test
    public void realtimeEventAndStartStop() throws Exception {
        device.on(REAL, calls.event(REAL));
        device.on(BLEDevice.EVENT_DEVICE_DATA, calls.event(BLEDevice.EVENT_DEVICE_DATA));
        // Five simulated seconds produce a realtime event showing 10 steps, and no device-data
        // event appears before start.
        SystemClock.sleep(5000);
        calls.take(REAL, "\"step\":10");
        assertFalse(calls.has(BLEDevice.EVENT_DEVICE_DATA));
        device.start(null, calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        // After start, the same step count arrives as device data.
        calls.take(BLEDevice.EVENT_DEVICE_DATA, "\"step\":10");
        device.stop(null, calls);
        calls.take("ok");
        assertFalse(device.isStarted());
    }

    @Test
    public void refusedConnectAnswers401() throws Exception {
        BLECorsetDevice other = new BLECorsetDevice();
        // A second device opened on the first one's result tries to connect while the first holds
        // the connection, and it gets error 401.
        other.open(device.result);
        other.connect(calls);
        assertEquals(401, calls.error());
    }

    @Test
    public void heartbeatFrameCarriesTheClock() {
        BLEDeviceStandIn.Frame frame = new BLEDeviceStandIn.Frame(BLECorsetHeartbeatCommandParams.buildHeartbeatCommand());
        assertEquals(CommandKey.CorsetSyncTime, frame.key);
        // The heartbeat is a corset sync-time frame: the time-zone short, then year, 1-based
        // month, day, hour, minute and second, so the month needs - 1 for GregorianCalendar.
        assertEquals((short) CommonUtils.getCurrentTimeZone(), frame.readShort());
        Calendar c = new GregorianCalendar(frame.readShort(), frame.readShort() - 1, frame.readShort(),
                frame.readShort(), frame.readShort(), frame.readShort());
        // The clock it carries must lie within 2 seconds of the current time.
        assertEquals(Calendar.getInstance().getTimeInMillis(), c.getTimeInMillis(), 2000);
    }
}
