package com.app.rrzclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.MeListInfo;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestBase {

	/** Registers a user as Activity_Register does, then logs in through Activity_Login. */
	static MainActivity login(String phone, String type) throws Exception {
		register(phone, type);
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
		login.findViewById(R.id.tv_login_submit).performClick();
		return next(login, MainActivity.class);
	}

	static JSONObject register(String phone, String type) throws Exception {
		BaseActivity.post(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", phone).put("category", "1"), 5000);
		return BaseActivity.post(ApiUrls.REGISTER, new JSONObject().put("phone", phone).put("code", StubServer.codeFor(phone))
				.put("password", PasswordEncoder.encode("abc123")).put("type", type).put("nick", "老王"), 5000).getJSONObject("data");
	}

	static MeInfoActivity meInfo(MainActivity main) throws Exception {
		main.findViewById(R.id.tv_titlebar_right).performClick();
		final MeInfoActivity me = next(main, MeInfoActivity.class);
		waitFor(() -> rows(me).contains(UserManager.getUser().getPhone()));
		return me;
	}

	/** The rows of MeInfoActivity's list, "title=content;" each. */
	static String rows(MeInfoActivity me) {
		ListView list = me.findViewById(R.id.me_listview);
		StringBuilder all = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			MeListInfo info = (MeListInfo) list.getAdapter().getItem(i);
			all.append(info.getTitle()).append('=').append(info.getContent()).append(';');
		}
		return all.toString();
	}

	static void row(MeInfoActivity me, int position) {
		ListView list = me.findViewById(R.id.me_listview);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** Clicks the view showing the text within root. */
	static boolean click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (click(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Picks 相册 in the open ImageChooser sheet and returns a small PNG as the gallery's result. */
	static void pickImage(Activity activity) throws Exception {
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(click(sheet.getWindow().getDecorView(), "相册"));
		Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(activity.getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void meInfoShowsUserAndUploadsFace() throws Exception {
		final MeInfoActivity me = meInfo(login("13800000001", "2"));
		assertEquals("昵　　称=老王;我的关注=;实名认证=未认证;=;手机号码=13800000001;电子邮箱=未绑定;=;修改密码=;", rows(me));
		ListView list = me.findViewById(R.id.me_listview);
		list.getChildAt(0).performClick();
		pickImage(me);
		waitToast("头像修改成功!");
		assertTrue(UserManager.getUser().getFace_uri().startsWith(ApiUrls.BASE + "files/"));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast it shows. */
	static void refused(Activity a, int id, String toast) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitToast(toast);
	}

	@Test
	public void nickAndPasswordChangesAreStored() throws Exception {
		MainActivity main = login("13800000002", "2");
		MeInfoActivity me = meInfo(main);
		row(me, 1);
		Activity_ModifyNick nick = next(me, Activity_ModifyNick.class);
		type(nick, R.id.et_modify_nick, " ");
		refused(nick, R.id.tv_titlebar_right, "新昵称不能为空");
		type(nick, R.id.et_modify_nick, "小李!");
		refused(nick, R.id.tv_titlebar_right, "不能包含除中文、数字、字母、下划线外的其他字符，请检查");
		type(nick, R.id.et_modify_nick, " 小李_2 ");
		refused(nick, R.id.tv_titlebar_right, "修改成功");
		assertTrue(nick.isFinishing());
		assertTrue(rows(meInfo(main)).startsWith("昵　　称=小李_2;"));

		row(me, 8);
		Activity_ModifyPwd pwd = next(me, Activity_ModifyPwd.class);
		refused(pwd, R.id.tv_passwordmodify_save, "原密码不能为空");
		type(pwd, R.id.et_passwordmodify_old, "abc124");
		refused(pwd, R.id.tv_passwordmodify_save, "新密码不能为空");
		type(pwd, R.id.et_passwordmodify_new, "xyz78");
		refused(pwd, R.id.tv_passwordmodify_save, "确认密码不能为空");
		type(pwd, R.id.et_passwordmodify_sure, "xyz78");
		refused(pwd, R.id.tv_passwordmodify_save, "新密码长度必须大于等于6位小于等于20位");
		type(pwd, R.id.et_passwordmodify_new, "xyz789");
		refused(pwd, R.id.tv_passwordmodify_save, "两次新密码输入不一致，请重新输入");
		assertEquals("abc124|", text(pwd, R.id.et_passwordmodify_old) + "|" + text(pwd, R.id.et_passwordmodify_new) + text(pwd, R.id.et_passwordmodify_sure));
		type(pwd, R.id.et_passwordmodify_new, "xyz789");
		type(pwd, R.id.et_passwordmodify_sure, "xyz789");
		refused(pwd, R.id.tv_passwordmodify_save, "原密码错误");
		type(pwd, R.id.et_passwordmodify_old, "abc123");
		refused(pwd, R.id.tv_passwordmodify_save, "密码修改成功");
		assertTrue(pwd.isFinishing());
		assertEquals("200", BaseActivity.post(ApiUrls.LOGIN_URL, new JSONObject().put("phone", "13800000002")
				.put("password", PasswordEncoder.encode("xyz789")), 5000).getString("status"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneChangeLogsOutAndNewPhoneLogsIn() throws Exception {
		MainActivity main = login("13800000003", "2");
		MeInfoActivity me = meInfo(main);
		row(me, 5);
		Activity_ChangePhone phone = next(me, Activity_ChangePhone.class);
		refused(phone, R.id.btn_changephone_next, "手机号不能为空");
		type(phone, R.id.et_meinfo_changephone, "1380000000");
		refused(phone, R.id.btn_changephone_next, "手机号格式不正确");
		type(phone, R.id.et_meinfo_changephone, "13900000003");
		phone.findViewById(R.id.btn_changephone_next).performClick();
		assertTrue(phone.isFinishing());
		Activity_ChangePhone_GetCode code = next(phone, Activity_ChangePhone_GetCode.class);
		assertEquals("请输入13900000003收到的短信校验码", text(code, R.id.tv_getCode_title));
		refused(code, R.id.btn_changephone_save, "验证码不能为空");
		refused(code, R.id.tv_changephone_code, "验证码已发送");
		assertFalse(code.findViewById(R.id.tv_changephone_code).isEnabled());
		type(code, R.id.et_changephone_code, "x" + StubServer.codeFor("13900000003"));
		refused(code, R.id.btn_changephone_save, "验证码错误");
		type(code, R.id.et_changephone_code, StubServer.codeFor("13900000003"));
		refused(code, R.id.btn_changephone_save, "修改成功");
		assertTrue(TextUtils.isEmpty(UserManager.getUser().getId()));
		Intent out = Shadows.shadowOf(code).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), out.getComponent().getClassName());
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class, out).setup().get();
		type(login, R.id.et_login_phone, "13900000003");
		type(login, R.id.et_login_password, "abc123");
		login.findViewById(R.id.tv_login_submit).performClick();
		assertTrue(rows(meInfo(next(login, MainActivity.class))).contains("手机号码=13900000003;"));
	}

	@Test
	public void emailIsBoundWithCodeAfterCountdown() throws Exception {
		MainActivity main = login("13800000004", "2");
		MeInfoActivity me = meInfo(main);
		row(me, 6);
		Activity_ChangeEmail email = next(me, Activity_ChangeEmail.class);
		refused(email, R.id.tv_changeemail_code, "邮箱不能为空");
		refused(email, R.id.btn_changeemail_save, "邮箱不能为空!");
		type(email, R.id.et_meinfo_changeemail, "wang@mail");
		refused(email, R.id.tv_changeemail_code, "邮箱格式不正确");
		refused(email, R.id.btn_changeemail_save, "邮箱格式不正确!");
		type(email, R.id.et_meinfo_changeemail, "wang@mail.cn");
		refused(email, R.id.btn_changeemail_save, "验证码不能为空");
		type(email, R.id.et_changeemail_code, "12345");
		refused(email, R.id.btn_changeemail_save, "验证码长度为6位，请重新输入");
		refused(email, R.id.tv_changeemail_code, "验证码已发送");
		TextView send = email.findViewById(R.id.tv_changeemail_code);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("119秒后重新获取", send.getText().toString());
		assertFalse(send.isEnabled());
		for (int second = 2; second < 120; second++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("1秒后重新获取", send.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("重新获取", send.getText().toString());
		assertTrue(send.isEnabled());
		type(email, R.id.et_changeemail_code, StubServer.codeFor("wang@mail.cn"));
		refused(email, R.id.btn_changeemail_save, "修改成功");
		assertTrue(email.isFinishing());
		assertTrue(rows(meInfo(main)).contains("电子邮箱=wang@mail.cn;"));
	}
}
