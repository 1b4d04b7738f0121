/*
 * Keeps at most one loading dialog on screen through the static field current: show builds the
 * text view and hands it to showView, which closes the previous dialog before creating the next,
 * and dismiss clears the field. showNetworkDialog also closes the loading dialog first, so the
 * no-network alert replaces it. showView and dismiss share the class lock, so the closing and
 * replacing of current happen as one step.
 */
package com.app.rrzclient.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.rrzclient.R;

/** One loading dialog at a time: showing a new one closes the previous one. */
public class LoadingDialog {
	/**
	 * The dialog last shown by showView, or null after dismiss.
	 */
	private static Dialog current;

	/** R.layout.loading_dialog with msg in its tipTextView; an empty msg hides the text. */
	public static void show(Context context, String msg) {
		// Inflated with a null parent, so the root's layout_width and layout_height attributes are
		// not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tip = (TextView) view.findViewById(R.id.tipTextView);
		// A layout without tipTextView still shows, just without text.
		if (tip != null) {
			tip.setText(msg == null ? "" : msg);
			tip.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		}
		showView(context, view);
	}

	/** Shows the given view as the loading dialog; it cannot be cancelled by the user. */
	public static synchronized void showView(Context context, View view) {
		dismiss();
		// The previous dialog is already closed by dismiss at this point, so a finishing activity
		// ends up with no loading dialog at all.
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither back nor an outside tap closes it; only dismiss or the next showView does.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		if (window != null)
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		current = dialog;
	}

	/** 无网络提示：“去设置”打开系统网络设置，“退出”关闭当前页面 */
	public static void showNetworkDialog(final Context context) {
		dismiss();
		new ActionAlertDialog(context).builder().setTitle("网络不可用")
				.setMsg("当前没有网络连接，请检查网络设置后重试")
				.setPositiveButton("去设置", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// Starting an activity from a non-Activity context needs
						// FLAG_ACTIVITY_NEW_TASK.
						if (!(context instanceof Activity))
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).setNegativeButton("退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a non-Activity context this button does nothing.
						if (context instanceof Activity)
							((Activity) context).finish();
					}
				}).show();
	}

	public static synchronized void dismiss() {
		if (current != null) {
			try {
				if (current.isShowing())
					current.dismiss();
			} catch (IllegalArgumentException e) {
				// the window's activity is already gone
				LogUtil.info("LoadingDialog", "dismiss after window gone");
			}
			// Cleared even when dismiss threw, so a dialog whose window is gone is never tried
			// again.
			current = null;
		}
	}
}
