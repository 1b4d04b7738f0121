/*
 * Turns a request error into a Chinese message for the user. The checks run in order: a timeout
 * cause, a JSON parsing cause, a positive statusCode shown in the text, and otherwise a
 * no-connection message.
 */
package com.app.rrzclient.http;

import android.content.Context;

import com.a.b.r;

import org.json.JSONException;

import java.net.SocketTimeoutException;

public class ErrorMessages {

	public static String getMessage(r error, Context context) {
		Throwable cause = error.getCause();
		if (cause instanceof SocketTimeoutException) {
			return "网络连接超时，请稍后重试";
		}
		if (cause instanceof JSONException) {
			return "数据解析错误";
		}
		if (error.statusCode > 0) {
			return "服务器错误(" + error.statusCode + ")";
		}
		return "无法连接服务器，请检查网络";
	}
}
