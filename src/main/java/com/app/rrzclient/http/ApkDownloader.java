/*
 * Streams a URL into a local file on a new background thread. Progress messages go to the given
 * handler as the percentage changes. When the download ends, the callback is posted through the
 * same handler. Any exception during the download marks the result as failed.
 */
package com.app.rrzclient.http;

import android.os.Handler;
import android.os.Message;

import com.app.rrzclient.activity.LauncherActivity;
import com.app.rrzclient.callback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into dir/name, sending LauncherActivity.PROCESS_DOWN messages with the percent
 * in arg1; the callback runs on the handler's thread with the file, or null and iError 1.
 */
public class ApkDownloader {

	public static void download(final String dir, final String name, final String url, final Handler handler, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(dir, name);
				int error = 0;
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = -1;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						// getContentLength is -1 when the server sends no length, so the
						// percentage then stays 0. done is a long so that done * 100 cannot
						// overflow on large files; e.g. 3,000,000 of 6,000,000 bytes gives 50.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// A message is sent only when the percentage changes, so about 101
						// messages at most reach the handler, however many chunks arrive.
						if (percent != lastPercent) {
							lastPercent = percent;
							handler.sendMessage(Message.obtain(handler, LauncherActivity.PROCESS_DOWN, percent, 0));
						}
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					error = 1;
				}
				final File result = error == 0 ? file : null;
				final int iError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							callback.onGetResult(result, iError);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}
}
