/*
 * Changes the user's password: the save button checks the old, new and confirm fields in that
 * order and stops at the first failure with a toast. Only when all checks pass does requestData
 * send the old and new passwords, each run through PasswordEncoder, to the modify-password
 * endpoint. onRequest shows the loading dialog, and a "200" reply closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 修改密码
 */
public class Activity_ModifyPwd extends BaseActivity implements HttpCallbacks.ResponseListener {

	private EditText et_old, et_new, et_sure;
	private String oldPassword, newPassword, surePassword;
	public int[] ids = new int[] { R.id.tv_titlebar_left, R.id.tv_passwordmodify_save };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_pswdmodify);
		init();
	}

	protected void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("修改密码");
		findViewById();
	}

	/**
	 * No-argument helper that binds the three fields through the framework's findViewById(int).
	 */
	public void findViewById() {
		et_old = (EditText) findViewById(R.id.et_passwordmodify_old);
		et_new = (EditText) findViewById(R.id.et_passwordmodify_new);
		et_sure = (EditText) findViewById(R.id.et_passwordmodify_sure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		case R.id.tv_passwordmodify_save:
			oldPassword = et_old.getText().toString().trim();
			newPassword = et_new.getText().toString().trim();
			surePassword = et_sure.getText().toString().trim();
			if (TextUtils.isEmpty(oldPassword)) {
				BaseToast.showText(this, "原密码不能为空").show();
			} else if (TextUtils.isEmpty(newPassword)) {
				BaseToast.showText(this, "新密码不能为空").show();
			} else if (TextUtils.isEmpty(surePassword)) {
				BaseToast.showText(this, "确认密码不能为空").show();
			} else {
				// Bounds are inclusive: a new password of 6 or 20 characters passes, while 5 or 21
				// is rejected; the old password is not length-checked.
				if (newPassword.length() < 6 || newPassword.length() > 20) {
					BaseToast.showText(this, "新密码长度必须大于等于6位小于等于20位").show();
				} else {
					if (newPassword.equals(surePassword)) {
						requestData();
					} else {
						BaseToast.showText(this, "两次新密码输入不一致，请重新输入").show();
						// On a mismatch both new-password fields are cleared while the old
						// password is kept.
						et_new.setText("");
						et_sure.setText("");
					}
				}
			}
			break;
		}
	}

	private void requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("old_password", PasswordEncoder.encode(oldPassword));
			jsonObject.put("password", PasswordEncoder.encode(newPassword));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.MODIFY_PASSWORD_URL, jsonObject, this, 0);
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "修改中,请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The server message is shown for every status; only "200" closes the screen.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			finish();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
