/*
 * Downloads the APK at one URL on a worker thread into a GCUpdate folder under the app's external
 * files directory, resuming a partial file with an HTTP Range request. run first names the file
 * and measures its size on one connection, then streams the rest on a second. It reports start,
 * byte progress, finish or error to the handler as messages 161 to 164. mStart holds the resume
 * offset, and the two flags decide whether finish is reported once the streams are closed.
 */
package com.google.extra.update;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.google.extra.GameHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateRunnable implements Runnable {
	// Msg
	public static final int HANDLER_UPDATE_START = 161;
	public static final int HANDLER_UPDATE_PROGRESS = 162;
	public static final int HANDLER_UPDATE_FINISH = 163;
	public static final int HANDLER_UPDATE_ERROR = 164;

	private static final int BUFFER_SIZE = 4096;
	private static final String APPLICATION_FOLDER = "GCUpdate";

	String mUrl;
	// 下载是否中断，true-请求中断
	private boolean mAborted;
	// 是否下载完成
	private boolean mFinished;
	Handler mHandler;

	// 设置指定的下载的起始位置
	private int mStart = 0;

	public UpdateRunnable(String url, Handler handler) {
		mUrl = url;
		mAborted = false;
		mFinished = false;
		mHandler = handler;
	}

	public void abort() {
		mAborted = true;
	}

	/**
	 * Used only when no quoted Content-Disposition filename is given. Takes the last path segment,
	 * dropping any query, and appends .apk if it is missing, e.g. .../dl/game?id=3 gives game.apk.
	 * Returns null for a query URL with no slash before the '?'.
	 */
	private String getFileNameFromUrl(HttpURLConnection conn) {
		String url = (conn.getURL()).toString();
		String fileName = null;
		int iQuestionMark = url.indexOf("?");

		if (iQuestionMark == -1) {
			fileName = url.substring(url.lastIndexOf("/") + 1);
			if (!fileName.contains(".apk")) {
				fileName = fileName + ".apk";
			}
		} else {
			String strRemoveLink = url.substring(0, iQuestionMark);
			int iSlash = strRemoveLink.lastIndexOf("/");
			if (iSlash != -1) {
				fileName = strRemoveLink.substring(iSlash + 1, iQuestionMark);
				if (!fileName.contains(".apk"))
					fileName = fileName + ".apk";
			}
		}

		return fileName;
	}

	@SuppressLint("DefaultLocale")
	private String getFileName(HttpURLConnection conn) {
		String filename = "";
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition == null) {
			return filename;
		}
		// For example, attachment; filename="a.apk" gives a.apk; an unquoted filename does not
		// match and yields the empty string, so getFile falls back to the URL.
		String regex = ".*filename=\"(.*)\"";
		Pattern regexPattern = Pattern.compile(regex);
		Matcher regexMatcher = regexPattern.matcher(disposition);
		if (regexMatcher.find()) {
			filename = regexMatcher.group(1);
		}

		return filename;
	}

	public static File getDownloadFolder() {
		File folder = GameHelper.getInstance().getContext()
				.getExternalFilesDir(null);
		// Null when external storage is unavailable, which run reports as a missing storage card.
		if (folder == null) {
			return null;
		}
		folder = new File(folder, APPLICATION_FOLDER);
		if (!folder.exists())
			folder.mkdir();

		return folder;
	}

	private File getFile(HttpURLConnection conn) throws IOException {
		File folder = getDownloadFolder();
		if (folder == null) {
			return null;
		}
		// 首先从服务器获取文件名
		String fileName = getFileName(conn);
		if (fileName.equals(""))
			// 服务器上不存在，则从URL中获取
			fileName = getFileNameFromUrl(conn);
		if (fileName == null)
			return null;

		// Only the last name element is kept, and its canonical parent must equal the download
		// folder, so ../x.apk becomes x.apk inside the folder while a bare .. fails the check and
		// returns null.
		File file = new File(folder, new File(fileName).getName());
		File parent = file.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(folder.getCanonicalFile()))
			return null;

		return file;
	}

	/**
	 * Returns the Content-Length on a 200 response, 0 for any other status and -1 on any
	 * exception; run treats every non-positive value as a network failure.
	 */
	public int getFileLength(HttpURLConnection conn) {
		int length = 0;
		try {
			conn.setConnectTimeout(5000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				length = conn.getContentLength();// 根据响应获取文件大小
			}
			conn.disconnect();
		} catch (Exception e) {
			length = -1;// 连接异常
		}

		return length;
	}

	private void onProgress(int nProgress) {
		if (mHandler != null) {
			// Sends the running byte count, not a percentage, matching the progress dialog's
			// maximum, which is set from the file size.
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_UPDATE_PROGRESS;
			msg.obj = nProgress;
			mHandler.sendMessage(msg);
		}
	}

	private void onFinish(File apkFile, int uType) {
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_UPDATE_FINISH;
		msg.obj = apkFile;
		msg.arg1 = uType;
		mHandler.sendMessage(msg);
	}

	private void onStart(int fileSize) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(HANDLER_UPDATE_START);
			msg.arg1 = fileSize;
			mHandler.sendMessage(msg);
		}
	}

	private void onError(String strError) {
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLER_UPDATE_ERROR;
		msg.obj = strError;
		mHandler.sendMessage(msg);
	}

	public void run() {
		// Without a handler no result could be reported, so nothing is downloaded.
		if (mHandler == null)
			return;

		File apkFile = null;
		BufferedInputStream bis = null;
		RandomAccessFile oSavedFile = null;
		try {
			URL url = new URL(mUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// The size check comes before the storage check, so a network failure is reported
			// first; onStart is sent even for a bad size, and the error message then hides the
			// dialog it opened.
			apkFile = getFile(conn);
			int fileSize = getFileLength(conn);
			onStart(fileSize);
			if (fileSize <= 0) {
				// 网络故障
				onError("网络故障");
				return;
			}
			if (apkFile == null) {
				// 没有SD卡，无法存储
				onError("没有找到存储卡");
				return;
			}

			// 已存在的文件从其末尾继续下载
			if (apkFile.exists()) {
				// The resume offset is the length of an existing file, e.g. 4096 bytes of a
				// 10000-byte file requests bytes=4096-. An existing file at least as long as the
				// reported size is deleted and downloaded again from 0.
				mStart = (int) apkFile.length();
			} else {
				mStart = 0;
			}

			if (fileSize <= mStart) {
				mStart = 0;
				apkFile.delete();
			}

			// 从当前的起始点请求数据
			URLConnection oURLConnection = new URL(mUrl).openConnection();
			oURLConnection.setRequestProperty("Range", "bytes=" + mStart + "-");
			InputStream input = oURLConnection.getInputStream();
			// a server that ignores the range sends the whole file: write it from the start
			if (((HttpURLConnection) oURLConnection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				mStart = 0;
			bis = new BufferedInputStream(input);
			// 定义了一个运行随机文件访问的类，rwd表示以读写的方式打开
			oSavedFile = new RandomAccessFile(apkFile, "rwd");
			oSavedFile.seek(mStart); // 将记录指针移动到指定的位置

			int nRead = 1;
			byte[] buffer = new byte[BUFFER_SIZE];
			double nTempPercent = 0;
			double nPercent = 0;
			int nTotalSize = mStart;
			do {
				// abort() only sets this flag, which is checked before each read, so a read
				// already under way finishes and is written first.
				if (mAborted)
					break;
				// Near the end the buffer shrinks to the remaining byte count, so reads never pass
				// fileSize; e.g. with 10000 bytes in total and 8192 written, the last buffer is
				// 1808 bytes.
				if (fileSize - nTotalSize < BUFFER_SIZE
						&& fileSize - nTotalSize > 0)
					buffer = new byte[fileSize - nTotalSize];
				nRead = bis.read(buffer);

				// A read of -1 at the end of the stream becomes 0, which ends the loop; progress
				// is still reported for that pass.
				if (nRead <= 0) {
					nRead = 0;
				} else {
					oSavedFile.write(buffer, 0, nRead);
					nTotalSize += nRead;

					nPercent = (nTotalSize * 100.0f) / fileSize;
				}
				onProgress(nTotalSize);

				// Reaching exactly fileSize marks success and leaves the loop without another
				// read.
				if (nTotalSize > 0 && nTotalSize == fileSize) {
					mFinished = true;
					break;
				}
				if (nTempPercent + 1.0 < nPercent) {
					nTempPercent = nPercent;
				}
			} while (nRead > 0);
			// the stream ended before the whole file came
			if (!mFinished && !mAborted)
				onError("网络故障");
		} catch (MalformedURLException e) {
			onError("链接不存在");
		} catch (IOException e) {
			// 文件存储异常
			onError("下载失败，无法存储文件");
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					// Close failures send their own error message, which can follow a finish or an
					// earlier error.
					onError("读写异常");
				}
			}
			if (oSavedFile != null) {
				try {
					oSavedFile.close();
				} catch (IOException e) {
					onError("无法存储文件或网络异常");
				}
			}
		}

		if (mAborted) {
			apkFile.exists();
		}

		// Finish is reported only after both streams are closed, so the file handed on is no
		// longer open here; arg1 is always 0.
		if (mFinished) {
			// 完成下载，进行apk安装
			onFinish(apkFile, 0);
		}
	}
}
