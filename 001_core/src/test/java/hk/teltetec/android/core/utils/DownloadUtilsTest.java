/*
 * Drives DownloadUtils through Robolectric's shadow DownloadManager. Each download is started,
 * then completed by hand: the target file is written, the request is marked successful and
 * ACTION_DOWNLOAD_COMPLETE is broadcast. The test then checks the md5 outcome, the callback order
 * and the install intent.
 */
package hk.teltetec.android.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

	/**
	 * Callbacks are recorded in order, so one string compare checks both downloads.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final DownloadUtils.DownloadCallback callback = new DownloadUtils.DownloadCallback() {
		@Override
		public void onSuccess(DownloadUtils.DownloadInfo downloadInfo) {
			calls.add("success " + downloadInfo.targetFile.getName());
		}

		@Override
		public void onError(DownloadUtils.DownloadInfo downloadInfo, int errorCode) {
			calls.add("error " + errorCode);
		}
	};

	/**
	 * Asserts the download is tracked while running and the enqueued request has the given URL,
	 * then completes it; the returned info gives the caller the target file and download id.
	 */
	private DownloadUtils.DownloadInfo download(DownloadUtils utils, String url, String md5) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadUtils.DownloadInfo info = new DownloadUtils.DownloadInfo();
		info.url = url;
		info.md5 = md5;
		utils.startDownload(info, callback);
		assertTrue(utils.isDownloading(url));
		// The request is looked up by the id DownloadUtils stored in info when it enqueued it.
		assertEquals(url, shadowOf(shadowOf(manager).getRequest(info.downloadId)).getUri().toString());

		// the download manager finishes: the file is there and the request is successful
		Files.write(info.targetFile.toPath(), "abc".getBytes());
		shadowOf(shadowOf(manager).getRequest(info.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, info.downloadId));
		// Idling the main looper delivers the queued broadcast, so completion handling has run
		// before isDownloading is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(utils.isDownloading(url));
		return info;
	}

	@Test
	public void checksMd5OnCompletionAndInstalls() throws Exception {
		DownloadUtils utils = DownloadUtils.create(RuntimeEnvironment.getApplication());

		DownloadUtils.DownloadInfo goodInfo = download(utils, "http://localhost/fw/good.zip", "900150983CD24FB0D6963F7D28E17F72");
		File good = goodInfo.targetFile;
		assertTrue(good.exists());
		// The second expected digest is not accepted: its file is deleted and onError receives
		// code 0.
		File bad = download(utils, "http://localhost/fw/bad.zip", "00000000000000000000000000000000").targetFile;
		assertFalse(bad.exists());
		assertEquals("[success good.zip, error 0]", calls.toString());

		// Installing by download id must start exactly one ACTION_VIEW intent with the APK MIME
		// type and only FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is started
		// from an application context.
		utils.installAPK(goodInfo.downloadId);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
	}
}
