/*
 * Builds a rounded white card in code. It holds hidden title and message rows, optional input rows
 * chosen by the builder kind, a top border line, and a row of two hidden buttons split by a thin
 * divider. Setters reveal the rows they fill and return this for chaining. show decides the
 * divider's visibility from which buttons were set. A builder method must run before any setter,
 * because the setters use the views it creates.
 */
package com.app.rrzclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred alert built in code: builder() for title and message, editBuilder() adds the
 * commission-ratio and bond-amount fields, inputBuilder() adds one password field. A button
 * runs its listener, then closes the dialog.
 */
public class ActionAlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView txtTitle, txtMsg, btnNeg, btnPos;
	private View divider;
	private EditText etRatio, etBond, etInput;
	/**
	 * Set by the button setters and read by show, which uses them to add the default button and to
	 * decide the divider.
	 */
	private boolean showPos, showNeg;

	public ActionAlertDialog(Context context) {
		this.context = context;
	}

	public ActionAlertDialog builder() {
		build(0);
		return this;
	}

	public ActionAlertDialog editBuilder() {
		build(1);
		return this;
	}

	public ActionAlertDialog inputBuilder() {
		build(2);
		return this;
	}

	private int dp(float v) {
		// Converts dp to whole pixels for this screen, truncating; e.g. 8 dp at density 2.0 gives
		// 16 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
	}

	/**
	 * kind 0 adds no input row, 1 adds the ratio and bond fields, and 2 adds the password field.
	 * Calling a builder again makes a new Dialog and new views, which drops anything earlier
	 * setters filled.
	 */
	private void build(int kind) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);
		root.setPadding(0, dp(16), 0, 0);

		txtTitle = text(18, Color.parseColor("#222222"));
		// Hidden until setTitle, so a dialog with no title takes no space for it.
		txtTitle.setVisibility(View.GONE);
		root.addView(txtTitle, wrapRow());
		txtMsg = text(15, Color.parseColor("#444444"));
		txtMsg.setVisibility(View.GONE);
		root.addView(txtMsg, wrapRow());
		if (kind == 1) {
			etRatio = edit("赏金比例(%)", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			root.addView(etRatio, wrapRow());
			etBond = edit("托管赏金(元)", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			root.addView(etBond, wrapRow());
		} else if (kind == 2) {
			etInput = edit("请输入密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			root.addView(etInput, wrapRow());
		}

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// A 1 px high line across the full width separates the content from the buttons.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lineLp.topMargin = dp(16);
		root.addView(line, lineLp);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		btnNeg = button();
		// Width 0 with weight 1 gives each visible button an equal share. A GONE button leaves the
		// other one the whole row.
		buttons.addView(btnNeg, new LinearLayout.LayoutParams(0, dp(46), 1));
		divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
		buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		btnPos = button();
		buttons.addView(btnPos, new LinearLayout.LayoutParams(0, dp(46), 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// The dialog is 85% of the screen width, e.g. 918 px on a 1080 px wide screen. The
			// transparent window background lets the rounded corners show.
			window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private LinearLayout.LayoutParams wrapRow() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(20), dp(6), dp(20), dp(6));
		return lp;
	}

	private TextView text(int sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private EditText edit(String hint, int inputType) {
		EditText et = new EditText(context);
		et.setHint(hint);
		et.setInputType(inputType);
		et.setSingleLine(true);
		et.setTextColor(Color.parseColor("#222222"));
		et.setHintTextColor(Color.parseColor("#999999"));
		return et;
	}

	private TextView button() {
		TextView tv = text(16, Color.parseColor("#1E88E5"));
		tv.setVisibility(View.GONE);
		return tv;
	}

	public ActionAlertDialog setTitle(String title) {
		// A null title shows as empty text but still reveals the row.
		txtTitle.setText(title == null ? "" : title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionAlertDialog setMsg(String msg) {
		txtMsg.setText(msg == null ? "" : msg);
		txtMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/** Fills the fields of editBuilder() with the current ratio and bond amount. */
	public ActionAlertDialog setEditTexts(String commissionRatio, String bondAmount) {
		// Valid only after editBuilder(), which creates both fields.
		etRatio.setText(commissionRatio == null ? "" : commissionRatio);
		etBond.setText(bondAmount == null ? "" : bondAmount);
		return this;
	}

	public String getCommissionRatio() {
		// Returns "" when the field was never built, so callers after builder() or inputBuilder()
		// get empty text rather than an error.
		return etRatio == null ? "" : etRatio.getText().toString().trim();
	}

	public String getBondAmount() {
		return etBond == null ? "" : etBond.getText().toString().trim();
	}

	public String getInputText() {
		return etInput == null ? "" : etInput.getText().toString().trim();
	}

	/** "" or null text means 确定. */
	public ActionAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPos = true;
		setButton(btnPos, TextUtils.isEmpty(text) ? "确定" : text, listener);
		return this;
	}

	/** "" or null text means 取消. */
	public ActionAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNeg = true;
		setButton(btnNeg, TextUtils.isEmpty(text) ? "取消" : text, listener);
		return this;
	}

	/**
	 * Dismissal always follows the listener, even when the listener is null, so a listener cannot
	 * keep the dialog open.
	 */
	private void setButton(TextView btn, String text, final View.OnClickListener listener) {
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	/** With no button set, a 确定 button that closes the dialog is shown. */
	public void show() {
		if (!showPos && !showNeg)
			setPositiveButton("", null);
		// The divider shows only when both buttons are visible, so a lone button has no stray line
		// beside it.
		divider.setVisibility(showPos && showNeg ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
