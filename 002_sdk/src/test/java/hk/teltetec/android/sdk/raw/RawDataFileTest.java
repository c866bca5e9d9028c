/*
 * Checks, under Robolectric, how RawDataFile writes tab-separated records under raw/<user> in the
 * app store directory: r1 data is written to a .r10 file that finish renames to .r1, and r2 data
 * gets one file per local day.
 */
package hk.teltetec.android.sdk.raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RawDataFileTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void r1TemporaryFileIsRenamedByFinish() throws Exception {
        TeltetecAndroidSDK.init(RuntimeEnvironment.getApplication());
        File dir = new File(TeltetecAndroidSDK.getAppSoreDir(), "raw/u1");
        // An empty type gives no file object, so the call returns null.
        assertNull(RawDataFile.getR1("", new Date(1000), true, "u1"));

        RawDataFile r1 = RawDataFile.getR1("ECG", new Date(1000), true, "u1");
        // The middle put has an empty device, and the expected text holds no line for it.
        r1.put(new Date(1000), "dev1", "1", "2").put(new Date(1500), "", "3").put(new Date(2000), "dev1", "4");
        assertEquals("1970-01-01T00:00:01.000Z\tdev1\t1\t2\n1970-01-01T00:00:02.000Z\tdev1\t4\n", read(new File(dir, "ECG-1000.r10")));
        // The file's modification time is expected to be the last record's time, 2000 ms.
        assertEquals(2000, new File(dir, "ECG-1000.r10").lastModified());
        r1.finish();
        assertFalse(new File(dir, "ECG-1000.r10").exists());
        assertEquals("1970-01-01T00:00:01.000Z\tdev1\t1\t2\n1970-01-01T00:00:02.000Z\tdev1\t4\n", read(new File(dir, "ECG-1000.r1")));
    }

    @Test
    public void r2OneFilePerDay() throws Exception {
        TeltetecAndroidSDK.init(RuntimeEnvironment.getApplication());
        File dir = new File(TeltetecAndroidSDK.getAppSoreDir(), "raw/u2");
        Calendar c = Calendar.getInstance();
        // After clear, the set date is local midnight of March 5.
        c.clear();
        c.set(2024, Calendar.MARCH, 5);
        long day = c.getTimeInMillis();
        // The 1 h and 23 h offsets stay on March 5, while 25 h is 1 h into March 6.
        Date morning = new Date(day + 3600000L), night = new Date(day + 23 * 3600000L), next = new Date(day + 25 * 3600000L);

        RawDataFile.getR2("HR", morning, false, "u2").put(morning, "d", "60");
        RawDataFile.getR2("HR", night, false, "u2").put(night, "d", "61");
        RawDataFile.getR2("HR", next, false, "u2").put(next, "d", "62");

        // Morning and night share the file named after March 5's midnight.
        assertEquals(2, read(new File(dir, "HR-" + day + ".r2")).split("\n").length);
        assertEquals(1, read(new File(dir, "HR-" + (day + 86400000L) + ".r2")).split("\n").length);
    }
}
