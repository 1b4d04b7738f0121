package com.a.b;

/**
 * Stand-in for the error class of the app's HTTP library: one failed request. statusCode is the
 * HTTP status when the server answered, 0 when it was never reached; the cause tells the rest.
 */
public class r extends Exception {
	public final int statusCode;

	public r(int statusCode, Throwable cause) {
		super(cause);
		this.statusCode = statusCode;
	}
}
