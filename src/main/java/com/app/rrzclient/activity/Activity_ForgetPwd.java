/*
 * Password recovery by phone or by email, chosen by the check-type extra. sendCode validates the
 * address, stores it in terminal and posts a verify-code request with the code button disabled. A
 * "200" reply starts a 60-second countdown on that button, while any failure clears terminal and
 * re-enables the button. Next moves to the reset screen only after a code was requested and typed,
 * and it passes terminal, not the current field text, as "phone".
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：向手机或邮箱（extra "from"）发送验证码，再带着 phone（该手机或邮箱）与 code 进入重置密码
 */
public class Activity_ForgetPwd extends BaseActivity implements HttpCallbacks.ResponseListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_forget_code, R.id.tv_forget_next };
	private EditText et_forget_terminal, et_forget_code;
	private TextView tv_forget_code;
	private boolean byEmail;
	/** 验证码已发往的手机或邮箱 */
	private String terminal = "";
	/**
	 * Seconds left on the countdown. It is reset to 60 when the countdown ends, so the next
	 * request starts fresh.
	 */
	private int recLen = 60;
	private final Handler handler = new Handler();
	/**
	 * Runs once per second. For example, 1s after a send it shows 59, after 59s it shows 1, and at
	 * 60s it reaches 0, restores the button text and re-enables the button.
	 */
	private final Runnable countdown = new Runnable() {
		@Override
		public void run() {
			recLen--;
			if (recLen <= 0) {
				recLen = 60;
				tv_forget_code.setText(R.string.info_regetcode);
				tv_forget_code.setEnabled(true);
			} else {
				tv_forget_code.setText(recLen + getString(R.string.info_sregetcode));
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd);
		byEmail = Activity_Check.EMAIL.equals(getIntent().getStringExtra(Activity_Check.CHECK_TYPE));
		((TextView) findView(R.id.tv_titlebar_title)).setText(byEmail ? "邮箱找回密码" : "手机找回密码");
		et_forget_terminal = findView(R.id.et_forget_terminal);
		et_forget_terminal.setHint(byEmail ? "请输入绑定的邮箱" : "请输入注册的手机号");
		et_forget_code = findView(R.id.et_forget_code);
		tv_forget_code = findView(R.id.tv_forget_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_forget_code:
			sendCode(et_forget_terminal.getText().toString().trim());
			break;
		case R.id.tv_forget_next:
			String code = et_forget_code.getText().toString().trim();
			// terminal is set on send and cleared on failure, so it is non-empty only after a
			// request that did not fail.
			if (TextUtils.isEmpty(terminal)) {
				BaseToast.showText(this, "请先获取验证码").show();
			} else if (TextUtils.isEmpty(code)) {
				BaseToast.showText(this, R.string.null_code).show();
			} else {
				Intent intent = new Intent(this, Activity_Reset.class);
				intent.putExtra("phone", terminal);
				intent.putExtra("code", code);
				startActivity(intent);
			}
			break;
		}
	}

	private void sendCode(String t) {
		if (TextUtils.isEmpty(t)) {
			BaseToast.showText(this, byEmail ? R.string.null_email : R.string.null_phone).show();
		} else if (byEmail ? !InputValidator.isEmail(t) : !InputValidator.isPhone(t)) {
			BaseToast.showText(this, byEmail ? R.string.error_email : R.string.error_format).show();
		} else {
			// Stored before the reply arrives, so Next uses the address the code was sent to even
			// if the field is edited later.
			terminal = t;
			JSONObject json = new JSONObject();
			try {
				json.put("terminal", t);
				json.put("category", Constants.VERIFY_CODE_CATEGORY);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Disabled immediately to stop repeat sends; the countdown or a failure turns it back
			// on.
			tv_forget_code.setEnabled(false);
			postJson(ApiUrls.SEND_VERIFY_CODE, json, this, 1);
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "发送中，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			handler.postDelayed(countdown, 1000);
		} else {
			terminal = "";
			tv_forget_code.setEnabled(true);
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		terminal = "";
		tv_forget_code.setEnabled(true);
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick so it cannot run against the destroyed screen.
		handler.removeCallbacks(countdown);
		super.onDestroy();
	}
}
