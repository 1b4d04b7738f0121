// Stand-in for the IM service's client library: the callback its asynchronous calls answer through.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
