/*
 * Runs the startup sequence: a version check, an optional update download, then an automatic or a
 * guest login, ending on the main screen, the guide or the login screen. Every server reply comes
 * back through onSuccess or onError, told apart by the action id given to postJson: 1 for the
 * version check, 0 for auto login and 2 for guest login. A rejected version check still goes on to
 * login, while any transport error ends on the login screen. The first-run flag lives in its own
 * preferences file, separate from the preferences handed to onCreate.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.a.b.r;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.bean.VersionBean;
import com.app.rrzclient.callback.ResultCallback;
import com.app.rrzclient.http.ApkDownloader;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.jpush.JPushManager;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.DeviceUtil;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.FileUtils;
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.NetworkUtil;
import com.app.rrzclient.utils.JsonUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.json.JSONObject;

/**
 * Description : 启动页
 */
public class LauncherActivity extends BaseActivity implements HttpCallbacks.ResponseListener {
	private DeviceUtil app_util;
	private SharedPreferences sp;
	private String path = "";
	/**
	 * Private preferences file holding the first-run flag, opened lazily by saveBoolean and
	 * getBoolean.
	 */
	private static final String SP_NAME = "config_first";
	private SharedPreferences sharedPreferences;
	// 下载进度对话框中的文字
	private TextView txt_progress;
	// 显示进度常量
	public static final int PROCESS_DOWN = 209;
	// 进度处理器
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.arg1 carries the download percent; for example 42 shows 正在下载: 42 %.
			switch (msg.what) {
			case PROCESS_DOWN:
				txt_progress.setText("正在下载: " + msg.arg1 + " %");
				break;
			}
		}
	};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.laucher);
		this.app_util = new DeviceUtil(getApplicationContext());
		this.sp = sp;
		autoLoad();
	}

	private boolean is_First() {
		return this.getBoolean(this, "is_first", true);
	}

	private void autoLoad() {
		// The FileUtils instance is discarded, so it matters only for what its constructor does,
		// and it runs before the static getAppDirectory is read.
		new FileUtils(this);
		path = FileUtils.getAppDirectory();
		// The version check runs only with a connection and when autoupload is true (the default);
		// otherwise the network dialog is shown and no login is attempted.
		if (NetworkUtil.isConnected(this) && sp.getBoolean("autoupload", true)) {
			this.postJson(ApiUrls.CHECK_VERSION_URL, new JSONObject(), this, 1);
			LoadingDialog.show(this, "");
		} else {
			LoadingDialog.showNetworkDialog(this);
		}
	}

	/** 显示版本更新对话框 */
	protected void showUpdateDialog(final VersionBean version) {
		// Cancel skips the update and goes straight to login; confirm downloads the package
		// instead, and no login follows on that path.
		new ActionAlertDialog(this).builder().setTitle("新版本:" + version.getVersion_update()).setMsg(version.getContent_update()).setNegativeButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toConnectServer();
			}
		}).setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createProgressDialog();
				// The file name is appended directly to path; for example /data/app/ gives
				// /data/app/rrzclient.apk, the same string that installApk receives.
				ApkDownloader.download(path, "rrzclient.apk", version.getUrl_update(), handler, new ResultCallback() {

					@Override
					public void onGetResult(Object result, int iError) throws Exception {
						LoadingDialog.dismiss();
						installApk(path + "rrzclient.apk");
					}
				});
			}
		}).show();

	}

	/** 显示进度条 */
	private void createProgressDialog() {
		// This runs before the download starts because the handler writes to txt_progress, which
		// is only assigned here.
		View view = getLayoutInflater().inflate(R.layout.loading_dialog, null);
		txt_progress = (TextView) view.findViewById(R.id.tipTextView);
		LoadingDialog.showView(this, view);
	}

	private void toConnectServer() {
		JSONObject jsonObject = new JSONObject();
		// A missing id or token, or user type "4", falls back to guest login; only a stored
		// non-guest session tries auto login.
		if (TextUtils.isEmpty(UserManager.getUser().getId()) || TextUtils.isEmpty(UserManager.getUser().getToken()) || TextUtils.equals("4", UserManager.getUser().getType())) {
			this.postJson(ApiUrls.GUEST_LOGIN_URL, jsonObject, this, 2);
		} else {
			this.postJson(ApiUrls.AUTO_LOGIN_URL, jsonObject, this, 0);
		}
	}

	private void toConnectEMChat(final String currentUsername, final String currentPassword) {
		EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtil.info("环信", "环信登录成功!");
				try {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(BaseApplication.currentUserNick.trim());
				if (!updatenick) {
					LogUtil.info("环信", "昵称更新失败！");
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				return;
			}

			@Override
			public void onError(int code, final String message) {
				// Posted to the UI thread so the toast and finish run there, whatever thread the
				// chat SDK calls back on.
				LauncherActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						BaseToast.showText(getApplicationContext(), "登录失败!" + message).show();
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onRequest() {

	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		if (rInfo.getStatus().equals("200")) {
			switch (actionId) {
			case 0:
				UserBean bean = JsonUtils.parseObject(object, UserBean.class);
				if (null != bean) {
					// Chat login is asynchronous, so the main screen opens without waiting for it;
					// a later chat error shows a toast and finishes this activity again.
					toConnectEMChat(bean.getIm_usr(), bean.getIm_pwd());
					JPushManager.getInstance(this).setAlias(bean.getId());
					UserManager.saveUser(bean);
					BaseApplication.getInstance().setUserName(bean.getIm_usr());
					BaseApplication.getInstance().setPassword(bean.getIm_pwd());
					BaseApplication.getInstance().setNick(bean.getNick());
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case 1:
				VersionBean version = JsonUtils.parseObject(object, VersionBean.class);
				if (TextUtils.equals("2", version.getIs_update())) {
					showUpdateDialog(version);
				} else {
					toConnectServer();
				}
				break;
			case 2:
				UserBean guestBean = JsonUtils.parseObject(object, UserBean.class);
				if (null != guestBean) {
					// Guest push aliases are the id followed by the device id, e.g. id 7 and
					// device abc give 7abc, whereas a logged-in user's alias is just the id.
					JPushManager.getInstance(this).setAlias(guestBean.getId() + DeviceUtil.getDeviceId(this));
					UserManager.saveUser(guestBean);
					// The flag defaults to true, so the first guest start shows the guide, and the
					// flag is written false before the guide opens.
					if (is_First()) {
						saveBoolean(this, "is_first", false);
						Intent intent = new Intent(this, LeadingActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
						finish();
					}

				}
				break;
			}
		} else {
			// Rejected auto and guest logins go to the login screen; a rejected version check
			// still proceeds to login.
			if (actionId == 0) {
				this.startActivity(Activity_Login.class);
				finish();
			} else if (actionId == 1) {
				toConnectServer();
			} else if (actionId == 2) {
				this.startActivity(Activity_Login.class);
				finish();
			}
			BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onError(r error, String url, int actionId) {
		// Any error, including one from the version check, ends on the login screen whatever the
		// action id.
		this.startActivity(Activity_Login.class);
		finish();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}

	private void saveBoolean(Context context, String key, boolean value) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	private boolean getBoolean(Context context, String key, boolean defValue) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return sharedPreferences.getBoolean(key, defValue);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any loading or download dialog still showing so that it does not outlive the
		// activity.
		LoadingDialog.dismiss();
	}

}
