/*
 * Turns a bitmap into JPEG bytes, or reads a list of files as raw bytes. One background thread
 * then posts each image base64-encoded with the saved user's id and token, one request at a time
 * in list order. The urls array keeps the input order. The result reaches the main-thread handler
 * only after every image has been tried.
 */
package com.app.rrzclient.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.listener.UploadListener;
import com.app.rrzclient.utils.FileUtils;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads images to the server one request each; the listener gets one URL per image, "" where
 * an image failed, on the main thread.
 */
public class ImageUploader {
	private final UploadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageUploader(Context context, UploadListener listener) {
		this.listener = listener;
	}

	public void upload(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		List<byte[]> images = new ArrayList<byte[]>();
		images.add(out.toByteArray());
		send(images);
	}

	public void upload(List<File> files) {
		List<byte[]> images = new ArrayList<byte[]>();
		for (File file : files) {
			// Each file is read whole into memory on the caller's thread, before the upload thread
			// starts.
			images.add(FileUtils.readFileBytes(file));
		}
		send(images);
	}

	private void send(final List<byte[]> images) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] urls = new String[images.size()];
				boolean allDone = true;
				UserBean user = UserManager.getUser();
				for (int i = 0; i < urls.length; i++) {
					// Starts as "", so a failed request or a reply without status 200 leaves the
					// empty marker that the listener checks.
					urls[i] = "";
					try {
						JSONObject json = new JSONObject();
						json.put("user_id", user.getId());
						json.put("token", user.getToken());
						json.put("image", Base64.encodeToString(images.get(i), Base64.NO_WRAP));
						JSONObject reply = BaseActivity.post(ApiUrls.UPLOAD_IMAGE_URL, json, 30000);
						if ("200".equals(reply.optString("status"))) {
							urls[i] = reply.getJSONObject("data").getString("url");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// One empty URL makes the whole run a failure; e.g. three images with the
					// second failing give ["a", "", "c"] to onUploadFailure.
					allDone &= !"".equals(urls[i]);
				}
				final boolean success = allDone;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onUploadSuccess(urls);
						} else {
							listener.onUploadFailure(urls);
						}
					}
				});
			}
		}).start();
	}
}
