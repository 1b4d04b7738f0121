/*
 * Login screen: it checks the phone and password, posts them to the login endpoint, and on a "200"
 * reply stores the user, sets the push alias, records the chat credentials and nickname in
 * BaseApplication, starts the chat login and opens MainActivity. Checking stops at the first field
 * that fails and shows a single toast, so an invalid form never sends a request. postJson reports
 * back through this class's ResponseListener methods: onRequest shows the loading dialog, and
 * onSuccess and onError both dismiss it.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.jpush.JPushManager;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class Activity_Login extends BaseActivity implements HttpCallbacks.ResponseListener {
	/**
	 * Views whose clicks are dispatched in onClick.
	 */
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_login_submit, R.id.tv_login_register, R.id.tv_login_forget };
	private EditText et_login_phone, et_login_password;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		((TextView) findView(R.id.tv_titlebar_title)).setText("登录");
		et_login_phone = findView(R.id.et_login_phone);
		et_login_password = findView(R.id.et_login_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_login_register:
			startActivity(Activity_Register.class);
			break;
		case R.id.tv_login_forget:
			startActivity(Activity_Check.class);
			break;
		case R.id.tv_login_submit:
			login();
			break;
		}
	}

	/**
	 * Checks run in this order: empty phone, phone format, empty password, length under six. For
	 * example, a valid phone with the password "12345" fails only the length check. Both fields
	 * are trimmed first, so "  abc123 " is checked and sent as "abc123".
	 */
	private void login() {
		String phone = et_login_phone.getText().toString().trim();
		String pwd = et_login_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			BaseToast.showText(this, R.string.null_phone).show();
		} else if (!InputValidator.isPhone(phone)) {
			BaseToast.showText(this, R.string.error_format).show();
		} else if (TextUtils.isEmpty(pwd)) {
			BaseToast.showText(this, "密码不能为空").show();
		} else if (pwd.length() < 6) { // registration asks only for 6 or more characters
			BaseToast.showText(this, R.string.error_password).show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("phone", phone);
				// The password is passed through PasswordEncoder before it goes into the body. A
				// JSONException is only printed, and the request below is still sent.
				json.put("password", PasswordEncoder.encode(pwd));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Action id 0 is not read by the callbacks, because login is the only request this
			// screen makes.
			postJson(ApiUrls.LOGIN_URL, json, this, 0);
		}
	}

	/**
	 * Logs into the chat service with the im user and password from the login reply. The call
	 * returns at once and the callbacks come later, by which time onSuccess has already finished
	 * this activity.
	 */
	private void toConnectEMChat(String user, String pwd) {
		EMChatManager.getInstance().login(user, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				try {
					// Any exception while loading conversations or setting the nickname is printed
					// and dropped, so a chat problem never undoes the app login.
					EMChatManager.getInstance().loadAllConversations();
					EMChatManager.getInstance().updateCurrentUserNick(BaseApplication.currentUserNick.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// The toast is posted through runOnUiThread because the chat callback is not
				// assumed to run on the main thread. It uses the application context because the
				// activity is already finishing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseToast.showText(getApplicationContext(), "聊天登录失败" + message).show();
					}
				});
			}
		});
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "登录中，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// A non-"200" status and a body that parses to null take the same path: the server's
		// message is shown and the user stays on this screen.
		UserBean bean = "200".equals(rInfo.getStatus()) ? JsonUtils.parseObject(object, UserBean.class) : null;
		if (bean == null) {
			BaseToast.showText(this, rInfo.getMsg()).show();
			return;
		}
		// The user and the chat credentials are stored before the chat login and the navigation
		// that follow.
		UserManager.saveUser(bean);
		JPushManager.getInstance(this).setAlias(bean.getId());
		BaseApplication.getInstance().setUserName(bean.getIm_usr());
		BaseApplication.getInstance().setPassword(bean.getIm_pwd());
		BaseApplication.getInstance().setNick(bean.getNick());
		toConnectEMChat(bean.getIm_usr(), bean.getIm_pwd());
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
		// task, and finish() drops this screen so Back does not return to the login form.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
