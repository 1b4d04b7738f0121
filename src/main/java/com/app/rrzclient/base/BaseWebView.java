/*
 * Turns calls from a page's script into JsClickInfo objects for one listener, through a JsBridge
 * registered under the name android.
 */
package com.app.rrzclient.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.app.rrzclient.bean.JsClickInfo;
import com.app.rrzclient.listener.JsClickListener;
import com.app.rrzclient.utils.JsonUtils;

/**
 * A WebView with JavaScript on. The page hands its data to the app by calling
 * window.android.onJSClick(json); the listener gets it as a JsClickInfo on the main thread.
 */
public class BaseWebView extends WebView {
	private JsClickListener jsClickListener;

	@SuppressLint("SetJavaScriptEnabled")
	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface are reachable from the page under this name.
		addJavascriptInterface(new JsBridge(), "android");
	}

	public void setJSClickListener(JsClickListener listener) {
		this.jsClickListener = listener;
	}

	public class JsBridge {
		/**
		 * The WebView calls this on a background thread, so the JSON is parsed here and the
		 * listener call is posted to the main thread. A parse result of null is dropped. The
		 * listener field is read when the posted task runs, so a listener set or cleared in
		 * between takes effect.
		 */
		@JavascriptInterface
		public void onJSClick(String json) {
			final JsClickInfo info = JsonUtils.parseObject(json, JsClickInfo.class);
			post(new Runnable() {
				@Override
				public void run() {
					if (jsClickListener != null && info != null) {
						jsClickListener.onJSClick(info);
					}
				}
			});
		}
	}
}
