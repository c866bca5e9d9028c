/*
 * Runs ALogger under Robolectric against the "logs" folder in the app's external files folder. The
 * first test covers pruning of day folders when the logger starts, the day switch scheduled for
 * the next local midnight, splitting files by line count, the line format and applying a new
 * retain count at once. The second checks that first calls from many threads share one instance.
 */
package hk.teltetec.android.core.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import hk.teltetec.android.core.TeltetecCore;
import hk.teltetec.android.core.config.TeltetecCoreConfig;
import hk.teltetec.android.core.utils.DateUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ALoggerTest {

	@Before
	public void noLoggerYet() throws Exception {
		// Clearing the private static instance by reflection makes each test build a fresh logger,
		// so startup pruning and scheduling run again.
		Field instance = ALogger.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void writesDayFilesSplitsByLinesAndPrunesOldDays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File logs = new File(context.getExternalFilesDir(null), "logs");
		// Nine older day folders exist before init, so the logger finds more than it keeps.
		for (int day = 1; day <= 9; day++) {
			assertTrue(new File(logs, "2020010" + day).mkdirs());
		}
		TeltetecCore.initWithConfig(new TeltetecCoreConfig(context, false));

		ALogger logger = ALogger.getInstance();
		// 9 old day folders, 7 kept: the two oldest are gone
		String[] kept = logs.list();
		Arrays.sort(kept);
		assertArrayEquals(new String[] { "20200103", "20200104", "20200105", "20200106", "20200107", "20200108",
				"20200109" }, kept);
		// the folder is due to move to the next day at the next local midnight
		long now = System.currentTimeMillis();
		// The main looper's next task time minus the current uptime gives the delay of the
		// scheduled day switch; the 1000 ms tolerance covers time passing between the reads.
		long due = ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		assertEquals(DateUtils.getNextDay(now) - now, due, 1000);

		// At most two lines per file; the assertions below expect the two written lines in
		// separate files, "-1.log" and "-2.log".
		logger.setMaxLineCount(2);
		ALogger.i("login", "uid", 7, "ty", "a");
		ALogger.d("hidden", "k", 1);
		ALogger.e("fail", "err", "x", "odd");

		// The d call leaves no line: with debug off in the config, only the i and e lines are
		// found.
		File today = new File(logs, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		String[] files = today.list();
		Arrays.sort(files);
		assertEquals(2, files.length);
		List<String> first = Files.readAllLines(new File(today, files[0]).toPath());
		List<String> second = Files.readAllLines(new File(today, files[1]).toPath());
		assertTrue(files[0].endsWith("-1.log") && files[1].endsWith("-2.log"));
		assertEquals(1, first.size());
		// A line is the UTC time, the level letter, the tag and the key=value pairs joined by "&",
		// all tab-separated.
		assertTrue(first.get(0).matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+Z\tI\tlogin\tuid=7&ty=a"));
		assertEquals(1, second.size());
		// An odd argument count leaves the last key without a value, and it is written bare as
		// "odd".
		assertTrue(second.get(0).endsWith("\tE\tfail\terr=x&odd"));

		// a count set later applies at once: the newest old day and today are kept
		logger.setLogRetainCount(2);
		kept = logs.list();
		Arrays.sort(kept);
		assertArrayEquals(new String[] { "20200109", today.getName() }, kept);

	}

	@Test
	public void firstLogsOnManyThreadsShareOneLogger() throws Exception {
		TeltetecCore.initWithConfig(new TeltetecCoreConfig(RuntimeEnvironment.getApplication(), false));
		final Set<ALogger> loggers = ConcurrentHashMap.newKeySet();
		// The latch releases all eight threads together so their first log calls race to create
		// the logger.
		final CountDownLatch start = new CountDownLatch(1);
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				try {
					start.await();
				} catch (InterruptedException ignored) {
				}
				ALogger.i("first", "t", Thread.currentThread().getName());
				loggers.add(ALogger.getInstance());
			});
			threads[i].start();
		}
		start.countDown();
		for (Thread thread : threads) {
			thread.join();
		}
		// One entry in the set means every thread saw the same instance.
		assertEquals(1, loggers.size());
	}
}
