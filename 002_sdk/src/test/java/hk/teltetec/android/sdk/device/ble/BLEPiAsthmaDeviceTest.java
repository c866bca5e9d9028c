/*
 * Tests BLEPiAsthmaDevice on a PiStandIn connected in setUp. It covers text commands with
 * key=value parameters and their parsed replies, start and stop with record names, and step and
 * duration records. It also covers a refused key, SPS channel events after enabling, and an error
 * reply. Replies are read back from Calls under "ok", "error" or the event key.
 */
package hk.teltetec.android.sdk.device.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import hk.teltetec.android.sdk.device.callback.BLETeltetecPiCallbackException;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiCommandParams;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiEnableSpsParams;
import hk.teltetec.android.sdk.device.params.ble.pi.BLETeltetecPiStartParams;
import hk.teltetec.android.sdk.device.result.ble.pi.BLETeltetecPiCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pi.BLETeltetecPiSpsEventResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BLEPiAsthmaDeviceTest {
    private final Calls calls = new Calls();
    private final BLEPiAsthmaDevice device = new BLEPiAsthmaDevice();
    private PiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new PiStandIn("C0:00:00:00:16:01", "PI01");
        BehindAuth.connect(device, standIn, calls);
    }

    /**
     * Sends key with params as key=value strings and returns the "ok" reply; since it takes only
     * "ok", tests expecting an error call device.command directly.
     */
    private BLETeltetecPiCommandResult command(String key, String... params) throws InterruptedException {
        device.command(key, new BLETeltetecPiCommandParams(params), calls);
        return (BLETeltetecPiCommandResult) calls.take("ok");
    }

    @Test
    public void textCommandIsAnsweredWithItsResult() throws Exception {
        // The w value is longer than 20 bytes and must come back whole from the gv read.
        command("sv", "v=3", "w=long-value-over-twenty-bytes");
        BLETeltetecPiCommandResult result = command("gv");
        assertEquals("gv", result.getKey());
        assertEquals("3", result.get("v"));
        assertEquals("long-value-over-twenty-bytes", result.get("w"));
    }

    @Test
    public void stepAndDurationRecords() throws Exception {
        // Starts record rec1 with a 14-digit time string; after 1500 ms stop, the duration record
        // must report 1500 and the step record 3 steps under file name rec1.
        device.start(new BLETeltetecPiStartParams("rec1", "20240101080000"), calls);
        calls.take("ok");
        SystemClock.sleep(1500);
        device.stop(calls);
        calls.take("ok");
        BLETeltetecPiCommandResult steps = command(BLEPiAsthmaDevice.CMD_PI_GET_STEP_RECORD);
        // The duration record is asked for by file name f=rec1, the step record with no arguments.
        BLETeltetecPiCommandResult duration = command(BLEPiAsthmaDevice.CMD_PI_GET_DURATION_RECORD, "f=rec1");
        assertEquals("rec1", steps.get("f"));
        assertEquals("20240101080000", duration.get("t"));
        assertEquals("1500", duration.get("duration"));
        assertEquals("3", steps.get("steps"));
    }

    @Test
    public void refusedKeyAnswers504() throws Exception {
        // "srd" is turned down with 504, read through calls.error() rather than an "ok" reply.
        device.command("srd", new BLETeltetecPiCommandParams("r=1"), calls);
        assertEquals(504, calls.error());
    }

    @Test
    public void startAndStop() throws Exception {
        BLETeltetecPiStartParams params = new BLETeltetecPiStartParams("rec2", "20240101090000");
        params.setDuration(60);
        device.start(params, calls);
        calls.take("ok");
        assertTrue(device.isStarted());
        assertTrue(standIn.isStarted());
        // Stop must clear the started state on both sides and return the record name rec2 as
        // getVal.
        device.stop(calls);
        assertEquals("rec2", ((BLETeltetecPiCommandResult) calls.take("ok")).getVal());
        assertFalse(device.isStarted());
        assertFalse(standIn.isStarted());
    }

    @Test
    public void spsEventAfterEnabling() throws Exception {
        device.on(BLETeltetecPiDevice.EVENT_PI_SPS, calls.event(BLETeltetecPiDevice.EVENT_PI_SPS));
        // 200 ms with no SPS event shows that subscribing alone does not start the stream.
        Thread.sleep(200);
        assertFalse(calls.has(BLETeltetecPiDevice.EVENT_PI_SPS));
        // Enables channels 0 and 2; each event then carries those indexes and one value per
        // channel in 1048–3048, that is 2048 ± 1000.
        device.command(BLETeltetecPiDevice.CMD_PI_ENABLE_SPS, new BLETeltetecPiEnableSpsParams(Arrays.asList(0, 2)), calls);
        calls.take("ok");
        BLETeltetecPiSpsEventResult sps = (BLETeltetecPiSpsEventResult) calls.take(BLETeltetecPiDevice.EVENT_PI_SPS);
        assertEquals(Arrays.asList(0, 2), sps.getSpsIndexs());
        assertEquals(2, sps.getSpsValues().size());
        for (int value : sps.getSpsValues()) {
            assertTrue(value >= 1048 && value <= 3048);
        }
        // over half a period the channels, 2 rad apart, differ by up to 1683 each on its own
        int largest = 0;
        for (int i = 0; i < 50; i++) {
            sps = (BLETeltetecPiSpsEventResult) calls.take(BLETeltetecPiDevice.EVENT_PI_SPS);
            largest = Math.max(largest, Math.abs(sps.getSpsValues().get(0) - sps.getSpsValues().get(1)));
        }
        // 1500 sits below the 1683 peak difference, so fifty samples only need to come near the
        // peak.
        assertTrue("largest " + largest, largest > 1500);
    }

    @Test
    public void errorReplyReachesTheCallback() throws Exception {
        // Empty start params draw PARA_INVALID through the "error" callback, and the device must
        // not count as started.
        device.start(new BLETeltetecPiStartParams(), calls);
        BLETeltetecPiCallbackException error = (BLETeltetecPiCallbackException) calls.take("error");
        assertEquals(BLETeltetecPiCallbackException.PARA_INVALID, error.getCode());
        assertFalse(device.isStarted());
    }
}
