/*
 * Immutable pair of a reply's status and msg, both as text. BaseActivity builds it with optString,
 * so a missing key gives "".
 */
package com.app.rrzclient.bean;

/**
 * The envelope of every server reply: {"status":"200","msg":"…","data":…}.
 */
public class ResponseInfo {
	private String status;
	private String msg;

	public ResponseInfo(String status, String msg) {
		this.status = status;
		this.msg = msg;
	}

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
