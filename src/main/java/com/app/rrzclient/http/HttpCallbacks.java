/*
 * Holds only ResponseListener, whose methods report a request's start, its parsed data or its
 * error, each tagged with url and actionId.
 */
package com.app.rrzclient.http;

import com.a.b.r;
import com.app.rrzclient.bean.ResponseInfo;

public class HttpCallbacks {

	/** Callbacks of BaseActivity.postJson, all on the main thread. */
	public interface ResponseListener {
		void onRequest();

		/** object is the reply's "data": a JSONObject, a JSONArray or null. */
		void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId);

		void onError(r error, String url, int actionId);
	}
}
