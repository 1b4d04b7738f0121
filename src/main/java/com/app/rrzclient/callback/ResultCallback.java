/*
 * Single-method callback that receives a result object and an int error code and may throw any
 * exception back to its caller.
 */
package com.app.rrzclient.callback;

public interface ResultCallback {
	void onGetResult(Object result, int iError) throws Exception;
}
