/*
 * A single method, so implementers handle every page call in onJSClick.
 */
package com.app.rrzclient.listener;

import com.app.rrzclient.bean.JsClickInfo;

/** Receives what a web page hands to the app through BaseWebView's JavaScript interface. */
public interface JsClickListener {
	void onJSClick(JsClickInfo info);
}
