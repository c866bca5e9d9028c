/*
 * Exercises BLEBeltPregnDevice against a PregnancyStandIn that setUp connects through BehindAuth.
 * It covers the collect start-or-stop command and its status query, start, stop and
 * readStartConfig, FSS and acceleration frames while collecting, and the heartbeat frame bytes.
 * Commands and events report into one shared Calls, which tests wait on with take.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.sdk.algorithm.protocol.ShadowProtocolLib;
import hk.teltetec.android.sdk.device.enumeration.CommandKey;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyCollectStartOrStopCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyHeartbeatCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pregnancy.BLEPregnancyRangeCommandParams;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyQueryStatusCommandResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BLEBeltPregnDeviceTest {
    private static final String FSS = BLEBeltPregnDevice.EVENT_PREGNANCY_FSS_ACC;
    private final Calls calls = new Calls();
    private final BLEBeltPregnDevice device = new BLEBeltPregnDevice();
    private PregnancyStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly connected standIn, and tearDown disconnects with a separate
        // Calls.
        standIn = new PregnancyStandIn("C0:00:00:00:12:01", "PREG01");
        BehindAuth.connect(device, standIn, calls);
    }

    @After
    public void tearDown() {
        device.disconnect(new Calls());
    }

    /**
     * The status query is sent with BLEPregnancyRangeCommandParams and returns the collect-send
     * status, which the tests expect as 0 when idle and 1 while collecting.
     */
    private short status() throws InterruptedException {
        device.command(BLEBeltPregnDevice.CMD_PREGNANCY_QUERY_STATUS, new BLEPregnancyRangeCommandParams(), calls);
        return ((BLEPregnancyQueryStatusCommandResult) calls.take("ok")).getCollectSendStatus();
    }

    @Test
    public void collectStartOrStopAndQueryStatus() throws Exception {
        assertEquals(0, status());
        device.command(BLEBeltPregnDevice.CMD_PREGNANCY_COLLECT_START_OR_STOP,
                BLEPregnancyCollectStartOrStopCommandParams.buildStartCommandParams(), calls);
        // The start reply carries r0, FSS rate and acc range, each equal to the standIn's value.
        BLEPregnancyADCollectCommandResult started = (BLEPregnancyADCollectCommandResult) calls.take("ok");
        assertEquals(standIn.getR0(), started.getR0());
        assertEquals(standIn.getFssRate(), started.getFssRate());
        assertEquals(standIn.getAccRange(), started.getAccRange());
        assertTrue(standIn.isCollecting());
        assertEquals(1, status());
        device.command(BLEBeltPregnDevice.CMD_PREGNANCY_COLLECT_START_OR_STOP,
                BLEPregnancyCollectStartOrStopCommandParams.buildStopCommandParams(), calls);
        calls.take("ok");
        assertFalse(standIn.isCollecting());
        assertEquals(0, status());
    }

    @Test
    public void startStopAndReadStartConfig() throws Exception {
        device.command(BLEBeltPregnDevice.CMD_PREGNANCY_COLLECT_START_OR_STOP,
                BLEPregnancyCollectStartOrStopCommandParams.buildStartCommandParams(), calls);
        calls.take("ok");
        // The raw collect command starts the standIn but does not mark the device started;
        // readStartConfig then reads the state back, sets started and fills the config.
        assertFalse(device.isStarted());
        device.readStartConfig(calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        Map<String, Object> config = device.getStartConfig();
        assertEquals(standIn.getR0(), config.get("r0"));
        assertEquals(standIn.getAccRate(), config.get("accRate"));
        // stop accepts null params; it clears started and the config and ends collection.
        device.stop(null, calls);
        calls.take("ok");
        assertFalse(device.isStarted());
        assertNull(device.getStartConfig());
        assertFalse(standIn.isCollecting());
        // start sets started and fills the config from its own reply.
        device.start(BLEPregnancyCollectStartOrStopCommandParams.buildStartCommandParams(), calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        assertEquals(standIn.getFssRate(), device.getStartConfig().get("fssRate"));
        assertTrue(standIn.isCollecting());
    }

    @Test
    public void fssAccEventWhileCollecting() throws Exception {
        device.on(FSS, calls.event(FSS));
        device.on(BLEDevice.EVENT_DEVICE_DATA, calls.event(BLEDevice.EVENT_DEVICE_DATA));
        // start also accepts null params here.
        device.start(null, calls);
        calls.take("ok");
        BLEPregnancyFssAccEventResult frames = (BLEPregnancyFssAccEventResult) calls.take(FSS);
        assertEquals(PregnancyStandIn.SAMPLES, frames.getFssAdData().length);
        for (int v : frames.getFssAdData()) {
            // Each FSS sample lies within 8000 of mid-scale 32768.
            assertTrue(v >= 32768 - 8000 && v <= 32768 + 8000);
        }
        // g is the raw count for 1 g at the standIn's acc range, e.g. 32768 / 4 = 8192 if the
        // range were 4; every Z sample equals it, while X stays 0.
        int g = 32768 / standIn.getAccRange();
        assertArrayEquals(new int[]{g, g, g, g, g, g, g, g, g, g}, frames.getAccZAdData());
        assertArrayEquals(new int[PregnancyStandIn.SAMPLES], frames.getAccXAdData());
        // Device-data events also arrive while collecting.
        calls.take(BLEDevice.EVENT_DEVICE_DATA);
        device.stop(null, calls);
        calls.take("ok");
    }

    @Test
    public void heartbeatFrameIsTheQuery() {
        // The heartbeat is byte-for-byte a bare PregnancyRange frame with no payload.
        assertArrayEquals(ShadowProtocolLib.frame(CommandKey.PregnancyRange), BLEPregnancyHeartbeatCommandParams.buildHeartbeatCommand());
    }
}
