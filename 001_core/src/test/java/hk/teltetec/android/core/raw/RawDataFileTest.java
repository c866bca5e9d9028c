/*
 * Checks that RawDataFile factories return null for an empty type or a null user, and that r1 and
 * r2 files are created under raw/<user> and take tab-separated lines that begin with a UTC time.
 */
package hk.teltetec.android.core.raw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawDataFileTest {

	@Test
	public void writesLinesToR1AndR2AndRefusesBadInput() throws Exception {
		TeltetecCore.initWithConfig(new TeltetecCoreConfig(RuntimeEnvironment.getApplication()));
		// An empty type for r1 and a null user for r2 are both refused with null rather than a
		// file.
		assertNull(RawDataFile.getR1("", "u1", new Date()));
		assertNull(RawDataFile.getR2("ecg", null, new Date()));

		// The file name carries the Date's milliseconds: new Date(1000) gives "ecg-1000.r1".
		RawDataFile r1 = RawDataFile.getR1("ecg", "u1", new Date(1000));
		assertTrue(r1.put(new Date(0), "a", "b"));
		assertTrue(r1.log("c"));
		assertTrue(r1.getAbsolutePath().endsWith("/raw/u1/ecg-1000.r1"));
		// put with an explicit Date stamps that time, so epoch 0 appears in UTC form, followed by
		// the values; only the first line is checked because log("c") adds another.
		assertEquals(Arrays.asList("1970-01-01T00:00:00.000Z\ta\tb"),
				Files.readAllLines(new File(r1.getAbsolutePath()).toPath()).subList(0, 1));

		RawDataFile r2 = RawDataFile.getR2("hr", "u1", new Date(2000));
		assertTrue(r2.put("72"));
		assertTrue(r2.getFileName().endsWith("/raw/u1/hr-2000.r2"));
		// put without a Date stamps the current time, so only the "Z" end of the time and the
		// value are checked.
		assertTrue(Files.readAllLines(new File(r2.getFileName()).toPath()).get(0).endsWith("Z\t72"));
	}
}
