/*
 * Wraps the Android DownloadManager so callers can queue a file download by URL into the public
 * Downloads folder and be told when it ends. create builds the shared instance and registers one
 * receiver for download-complete and connectivity broadcasts. startDownload records the request by
 * download id and its callback by URL. The receiver later looks up the id, checks the file and its
 * optional MD5, and calls every callback kept for that URL. A second request for a URL already
 * queued only adds its callback, and destroy must follow create to unregister the receiver.
 */
package hk.teltetec.android.core.utils;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.LongSparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DownloadUtils {
	private DownloadUtils(Context context) {
		mContext = context;
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered as soon as an instance exists, so destroy has to be called to
		// unregister it from this same context.
		mContext.registerReceiver(receiver, intentFilter);
	}

	public static DownloadUtils getInstance() {
		return instance;
	}

	public static DownloadUtils create(Context context) {
		// Each call replaces the shared instance, and getInstance returns null until create has
		// run.
		instance = new DownloadUtils(context);
		return instance;
	}

	private static DownloadUtils instance;

	public static void destroy() {
		// Precondition: create has run, since instance is dereferenced here.
		instance.mContext.unregisterReceiver(instance.receiver);
	}

	/**
	 * The caller fills url, optional md5, isNotification, title and description, and startDownload
	 * sets targetFile and downloadId.
	 */
	public static class DownloadInfo {
		public long downloadId;
		public String url;
		public File targetFile;
		public String md5;
		public boolean isNotification;
		public String title;
		public String description;
	}

	private Context mContext;

	/**
	 * Holds only downloads enqueued by startDownload that have not yet been reported as succeeded
	 * or failed.
	 */
	private LongSparseArray<DownloadInfo> downloadInfos = new LongSparseArray<DownloadInfo>();
	/**
	 * Keyed by URL, so every request for the same URL shares one callback list.
	 */
	private Map<String, List<DownloadCallback>> downloadCallback = new HashMap<String, List<DownloadCallback>>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				// Completions for ids this class did not enqueue, or has already reported, have no
				// entry and are ignored.
				DownloadInfo downloadInfo = downloadInfos.get(downloadId);

				if (downloadInfo == null) {
					return;
				}

				Cursor c = instance.downloadManager.query(query);
				// If the manager has no row for the id, nothing is reported and both entries stay
				// in place.
				if (c.moveToFirst()) {
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
					case DownloadManager.STATUS_PENDING:
					case DownloadManager.STATUS_RUNNING:
						break;
					case DownloadManager.STATUS_SUCCESSFUL: {
						List<DownloadCallback> downloadedCallbacks = downloadCallback.get(downloadInfo.url);

						if (downloadInfo.targetFile.exists()) {
							// A null md5 skips the check. A mismatch, including a null hash from
							// an unreadable file, deletes the file and reports error code 0.
							if ((downloadInfo.md5 != null) && !downloadInfo.md5.equalsIgnoreCase(getFileMd5Code(downloadInfo.targetFile))) {
								downloadInfo.targetFile.delete();

								if (downloadedCallbacks != null) {
									for (DownloadCallback callback : downloadedCallbacks) {
										callback.onError(downloadInfo, 0);
									}
								}

							} else {
								if (downloadedCallbacks != null) {
									for (DownloadCallback callback : downloadedCallbacks) {
										callback.onSuccess(downloadInfo);
									}
								}
							}
						} else {
							// A successful status whose file is missing is also reported as error
							// code 0.
							if (downloadedCallbacks != null) {
								for (DownloadCallback callback : downloadedCallbacks) {
									callback.onError(downloadInfo, 0);
								}
							}
						}
						// Dropping both entries after reporting lets a later startDownload for the
						// same URL enqueue a new download.
						downloadInfos.remove(downloadId);
						downloadCallback.remove(downloadInfo.url);
					}
						break;
					case DownloadManager.STATUS_FAILED: {
						List<DownloadCallback> downloadedCallbacks = downloadCallback.get(downloadInfo.url);
						// The DownloadManager failure reason is passed to the callbacks as the
						// error code.
						int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

						if (downloadInfo.targetFile.exists()) {
							downloadInfo.targetFile.delete();
						}
						if (downloadedCallbacks != null) {
							for (DownloadCallback callback : downloadedCallbacks) {
								callback.onError(downloadInfo, reason);
							}
						}
						downloadInfos.remove(downloadId);
						downloadCallback.remove(downloadInfo.url);
					}
						break;
					default:
						break;
					}
				}
				c.close();
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (!SystemUtils.isCurrentNetworkWIFI(context)) {
				}
			}
		}
	};

	private DownloadManager downloadManager;

	public void startDownload(DownloadInfo downloadInfo, DownloadCallback callback) {
		List<DownloadCallback> downloadedCallbacks = downloadCallback.get(downloadInfo.url);
		if (downloadedCallbacks == null) {
			downloadedCallbacks = new ArrayList<DownloadCallback>();
			downloadCallback.put(downloadInfo.url, downloadedCallbacks);
		}
		downloadedCallbacks.add(callback);

		// The callback is added before this check, so a request for a URL already running still
		// gets its result.
		if (isDownloading(downloadInfo.url)) {
			return;
		}
		// The name is the text after the last slash, so a URL ending in /files/app.apk gives
		// app.apk. With no slash, lastIndexOf gives -1 and the whole URL is used.
		String name = StringUtils.substring(downloadInfo.url, StringUtils.lastIndexOf(downloadInfo.url, "/") + 1);
		File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		downloadInfo.targetFile = targetFile;
		// An existing file whose hash matches md5 counts as already done, so nothing is enqueued.
		if (targetFile.exists() && (downloadInfo.md5 != null) && downloadInfo.md5.equalsIgnoreCase(getFileMd5Code(targetFile))) {
			// the file has been downloaded: the callback is answered now and none is kept for the url
			downloadCallback.remove(downloadInfo.url);
			callback.onSuccess(downloadInfo);
			return;
		} else if (targetFile.exists()) {
			// delete the file that is no completed
			targetFile.delete();
		}
		Request request = new Request(Uri.parse(downloadInfo.url));
		// The notification shows during every download, but title and description are set only
		// when isNotification is true.
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		if (downloadInfo.isNotification) {
			request.setTitle(downloadInfo.title);
			request.setDescription(downloadInfo.description);
			request.setVisibleInDownloadsUi(true);
		} else {
			request.setVisibleInDownloadsUi(false);
		}
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
		request.setDestinationUri(Uri.fromFile(targetFile));
		downloadInfo.downloadId = downloadManager.enqueue(request);

		// The info can be stored only once enqueue returns the id that the receiver will look up.
		downloadInfos.put(downloadInfo.downloadId, downloadInfo);
	}

	public void installAPK(long downloadId) {
		// Null when the download has not completed successfully, in which case nothing is
		// launched.
		Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Reads the file in 1024-byte chunks into the digest and returns MD5Utils.bytesToString of the
	 * result. It returns null if the file cannot be read or the algorithm is unavailable.
	 */
	public static String getFileMd5Code(File file) {
		try (FileInputStream fis = new FileInputStream(file)) {
			MessageDigest md5 = MessageDigest.getInstance("md5");
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}

			return MD5Utils.bytesToString(md5.digest());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isDownloading(String url) {
		// A linear scan over in-progress downloads, matching by exact URL equality.
		for (int i = 0; i < instance.downloadInfos.size(); i++) {
			if (instance.downloadInfos.valueAt(i).url.equals(url)) {
				return true;
			}
		}
		return false;
	}

	// callback
	public interface DownloadCallback {
		void onSuccess(DownloadInfo downloadInfo);

		/**
		 * errorCode is 0 for a missing file or an MD5 mismatch, and otherwise the DownloadManager
		 * failure reason.
		 */
		void onError(DownloadInfo downloadInfo, int errorCode);
	}
}
