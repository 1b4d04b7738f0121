/*
 * Gives every screen a fixed start-up order and one shared way to talk to the server. The final
 * onCreate hands the subclass its preferences and fragment manager. Once the subclass has set its
 * layout, it wires listeners from the ids field. postJson adds the user's id and token to the body
 * and runs post on a shared background pool with retries. It then hands the outcome to a
 * HttpCallbacks.ResponseListener on the main thread. installApk passes an apk file at a path to
 * the system's package viewer.
 */
package com.app.rrzclient.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.a.b.r;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of every screen: calls onCreate(SharedPreferences, FragmentManager, Bundle), then sets
 * this screen as listener of each view named in its public int[] ids, and posts JSON to the
 * server off the main thread.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Name of the preferences file handed to every subclass, so all screens read and write the
	 * same keys.
	 */
	public static final String SP_NAME = "config";

	/**
	 * Shared by all screens. A cached pool starts threads as requests arrive and reuses idle ones,
	 * so several posts can run at once. Daemon threads never hold the process open.
	 */
	protected static final ExecutorService threadPoolManager = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "rrz-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Final so no screen can change the order. The subclass hook runs first and is where the
	 * content view must be set. bindIds runs after it because findViewById returns null before a
	 * layout exists.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreate(getSharedPreferences(SP_NAME, MODE_PRIVATE), getSupportFragmentManager(), savedInstanceState);
		bindIds();
	}

	public abstract void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState);

	/**
	 * Reads a public int[] field named ids by reflection, inherited fields included. A missing
	 * field, a wrong type or a null array just means no listeners are set. An AdapterView gets an
	 * item listener instead, because AdapterView throws on setOnClickListener. Ids not found in
	 * the layout are skipped.
	 */
	private void bindIds() {
		int[] ids;
		try {
			ids = (int[]) getClass().getField("ids").get(this);
		} catch (Exception e) {
			return;
		}
		if (ids == null) {
			return;
		}
		for (int id : ids) {
			View view = findViewById(id);
			if (view instanceof AdapterView) {
				((AdapterView<?>) view).setOnItemClickListener(this);
			} else if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	/**
	 * Empty defaults, so a subclass overrides only the callback its ids need.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The cast is unchecked. Asking for the wrong view type fails with ClassCastException where
	 * the result is assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Shortcut with no loading dialog, 15-second timeouts and zero retries, which means exactly
	 * one attempt.
	 */
	public void postJson(String url, JSONObject json, HttpCallbacks.ResponseListener listener, int actionId) {
		postJson(url, json, listener, false, 15000, 0, actionId);
	}

	public void postJson(final String url, final JSONObject json, final HttpCallbacks.ResponseListener listener,
			final boolean showDialog, final int timeoutMs, final int retries, final int actionId) {
		// Every request carries user_id and token, overwriting any keys of those names. The
		// caller's JSONObject is changed in place.
		UserBean user = UserManager.getUser();
		try {
			json.put("user_id", user.getId());
			json.put("token", user.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onRequest runs on the calling thread before any network work starts.
		listener.onRequest();
		if (showDialog) {
			LoadingDialog.show(this, "加载中...");
		}
		threadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				r error = null;
				JSONObject reply = null;
				// Makes up to retries + 1 attempts and stops at the first reply. With retries 2, a
				// failure followed by a success makes two calls. error keeps the last failure and
				// is only reported when every attempt failed.
				for (int i = 0; i <= retries && reply == null; i++) {
					try {
						reply = post(url, json, timeoutMs);
					} catch (r e) {
						error = e;
					}
				}
				final JSONObject result = reply;
				final r failure = error;
				// Back on the main thread, the dialog is closed before the listener runs, on
				// success and on failure alike.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (showDialog) {
							LoadingDialog.dismiss();
						}
						if (result == null) {
							listener.onError(failure, url, actionId);
							return;
						}
						// A missing data key gives null, and a JSON null is also turned into null,
						// so listeners test a single case. A missing status or msg becomes "".
						Object data = result.opt("data");
						ResponseInfo info = new ResponseInfo(result.optString("status"), result.optString("msg"));
						listener.onSuccess(data == JSONObject.NULL ? null : data, info, url, actionId);
					}
				});
			}
		});
	}

	/** Posts the JSON body and answers the server's JSON reply; any failure is an r. */
	public static JSONObject post(String url, JSONObject body, int timeoutMs) throws r {
		// Stays 0 if the failure comes before any response code, so the r thrown then carries 0.
		int status = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			// Any code but 200, even another 2xx, counts as a failure with no cause attached.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new r(status, null);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop. The body is decoded as UTF-8
			// whatever the response headers say.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// A body that is not a JSON object throws JSONException, which is reported below as r
			// with status 200.
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (r e) {
			throw e;
		} catch (Exception e) {
			throw new r(status, e);
		}
	}

	/**
	 * Opens the file at path with the package-archive type. FLAG_ACTIVITY_NEW_TASK makes the
	 * handler start as its own task.
	 */
	public void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
