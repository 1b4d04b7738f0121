/*
 * Wraps Toast.makeText with short-duration and string-resource overloads, all of which end in the
 * four-argument form.
 */
package com.app.rrzclient.base;

import android.content.Context;
import android.widget.Toast;

public class BaseToast {

	public static Toast showText(Context context, CharSequence text) {
		return showText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast showText(Context context, int resId) {
		return showText(context, context.getText(resId), Toast.LENGTH_SHORT);
	}

	public static Toast showText(Context context, int resId, int duration) {
		return showText(context, context.getText(resId), duration);
	}

	/**
	 * Only builds the Toast and returns it. Nothing here calls show().
	 */
	public static Toast showText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
