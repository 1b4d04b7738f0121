/*
 * builder creates a full-width Dialog pinned to the bottom of the screen, with a scrolling list of
 * rows above a separate 取消 row. builder must run before every other method, because they all use
 * the dialog or the list it creates. setItems replaces the rows and sizes the scroll area. Each
 * row's click closes the sheet before reporting the row's index. 取消 cancels rather than dismisses,
 * so the cancel listener fires for it as well.
 */
package com.app.rrzclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A list of options at the bottom of the screen, built in code, with 取消 below. Picking an
 * option closes the sheet, then calls the listener with the option's index.
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	private LinearLayout itemsLayout;
	/**
	 * setItems sets its height: capped at half the screen for long lists, otherwise wrapped to the
	 * rows.
	 */
	private ScrollView scroll;

	public interface OnOptionClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));

		scroll = new ScrollView(context);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setBackgroundColor(Color.WHITE);
		scroll.addView(itemsLayout);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView cancel = item("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel rather than dismiss, so that a listener from setOnCancelListener runs.
				dialog.cancel();
			}
		});
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		cancelLp.topMargin = dp(8);
		root.addView(cancel, cancelLp);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Bottom gravity with MATCH_PARENT width makes the sheet span the bottom edge of the
			// screen.
			window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return this;
	}

	private TextView item(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setTextColor(Color.parseColor("#1E88E5"));
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		return tv;
	}

	public ActionSheetDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** Called when the sheet closes with no option picked: 取消, back, or a touch outside. */
	public ActionSheetDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
		return this;
	}

	public ActionSheetDialog setItems(String[] items, final OnOptionClickListener listener) {
		// A second setItems call replaces the earlier rows rather than adding to them.
		itemsLayout.removeAllViews();
		// Long lists (e.g. the nations) scroll within half the screen height.
		int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
		// A null array gives zero rows and a wrapped, empty list.
		int count = items == null ? 0 : items.length;
		// Each row counts as 48 dp plus a 1 px line. For example, 20 rows at density 2 need 20 ×
		// 97 = 1940 px, which is more than the 960 px half of a 1920 px screen, so the list is
		// capped and scrolls.
		scroll.getLayoutParams().height = count * (dp(48) + 1) > maxHeight ? maxHeight
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		for (int i = 0; items != null && i < items.length; i++) {
			// Lines go only between rows, never above the first row.
			if (i > 0) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				itemsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			final int which = i;
			TextView tv = item(items[i]);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed, not cancelled, so the cancel listener does not fire when an
					// option is picked.
					dialog.dismiss();
					if (listener != null)
						listener.onClick(which);
				}
			});
			itemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		}
		return this;
	}

	public boolean isShowing() {
		// False before builder has run, since there is no dialog yet.
		return dialog != null && dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}
}
