/*
 * Tests the profile screens reached from MainActivity's title bar. They cover MeInfoActivity's
 * rows and face upload, nick, password, phone and email changes, personal and company
 * verification, and favourites. Users are registered straight through the API and signed in
 * through Activity_Login. Most checks press a button and wait, via refused, for the toast it
 * raises. expireSession logs the same phone in a second time to end the app's session and drive
 * failure toasts; the following signIn restores a valid token. Image choices go through
 * ImageChooser's dialog and are answered with receiveResult on the intent it started.
 */
package com.app.rrzclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.MeListInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestBase {

	static MainActivity login(String phone, String type) throws Exception {
		// Registers and signs in with the same phone and the abc123 password that register sets.
		register(phone, type);
		return signIn(phone);
	}

	static MainActivity signIn(String phone) throws Exception {
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
		login.findViewById(R.id.tv_login_submit).performClick();
		// next waits for MainActivity to be started from the login screen.
		return next(login, MainActivity.class);
	}

	static JSONObject register(String phone, String type) throws Exception {
		// Requests a code first, then registers with the code StubServer holds for the phone.
		// Returns the reply's data object, the user with its id and token.
		BaseActivity.post(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", phone).put("category", "1"), 5000);
		return BaseActivity.post(ApiUrls.REGISTER, new JSONObject().put("phone", phone).put("code", StubServer.codeFor(phone))
				.put("password", PasswordEncoder.encode("abc123")).put("type", type).put("nick", "老王"), 5000).getJSONObject("data");
	}

	static MeInfoActivity meInfo(MainActivity main) throws Exception {
		main.findViewById(R.id.tv_titlebar_right).performClick();
		final MeInfoActivity me = next(main, MeInfoActivity.class);
		// The rows load asynchronously; the user's phone appearing marks them filled.
		waitFor(() -> rows(me).contains(UserManager.getUser().getPhone()));
		return me;
	}

	static String rows(MeInfoActivity me) {
		ListView list = me.findViewById(R.id.me_listview);
		StringBuilder all = new StringBuilder();
		// Starts at 1, skipping the first adapter item. Each row becomes title=content;, and blank
		// rows give =;.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			MeListInfo info = (MeListInfo) list.getAdapter().getItem(i);
			all.append(info.getTitle()).append('=').append(info.getContent()).append(';');
		}
		return all.toString();
	}

	static void row(MeInfoActivity me, int position) {
		ListView list = me.findViewById(R.id.me_listview);
		// Position numbers follow the rows string: 1 nick, 2 favourites, 3 verification, 5 phone,
		// 6 email, 8 password.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void waitToast(String text) throws Exception {
		// String.valueOf turns a missing toast into "null", so the comparison never throws.
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	static boolean click(View root, String text) {
		// Visibility is not checked here. A view whose performClick returns false does not end the
		// search; later children are still tried.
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

	/** 相册 in ImageChooser's sheet, answered with a small PNG file. */
	static void pickImage(Activity activity) throws Exception {
		// The sheet answers 相册 by starting an ACTION_PICK intent.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
		Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(activity.getCacheDir(), "face.png");
		FileOutputStream out = new FileOutputStream(file);
		// An 8 by 8 PNG is written to the cache directory and returned as a file Uri, as a gallery
		// would.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** 拍照 in ImageChooser's sheet; the camera answers with its picture in "data". */
	static void takePhoto(Activity activity) {
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
		Intent take = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		// No EXTRA_OUTPUT means the result is expected as a bitmap in the data extra, which is
		// what is sent back.
		assertFalse(take.hasExtra(MediaStore.EXTRA_OUTPUT));
		Shadows.shadowOf(activity).receiveResult(take, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void meInfoShowsUserAndUploadsFace() throws Exception {
		final MeInfoActivity me = meInfo(login("13800000001", "2"));
		// A new user shows 老王, 未认证 and 未绑定, with blank separator rows as =.
		assertEquals("昵　　称=老王;我的关注=;实名认证=未认证;=;手机号码=13800000001;电子邮箱=未绑定;=;修改密码=;", rows(me));
		ListView list = me.findViewById(R.id.me_listview);
		// Child 0 is the face row that opens the image sheet.
		list.getChildAt(0).performClick();
		pickImage(me);
		waitToast("头像修改成功!");
		String face = UserManager.getUser().getFace_uri();
		// The stored face is a URL under BASE followed by files/.
		assertTrue(face.startsWith(ApiUrls.BASE + "files/"));
		list.getChildAt(0).performClick();
		// Canceling the sheet starts nothing.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
		renamedOnResume(me, "小王");
		list.getChildAt(0).performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
		// A canceled pick returns no data and must leave the screen usable for the next choice.
		Shadows.shadowOf(me).receiveResult(Shadows.shadowOf(me).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		renamedOnResume(me, "小张");
		// With the session expired the upload fails, and the stored face stays as before.
		expireSession("13800000001");
		list.getChildAt(0).performClick();
		pickImage(me);
		waitToast("头像更改失败!");
		assertEquals(face, UserManager.getUser().getFace_uri());
	}

	/** After a choice with no image, the next onResume shows a nick saved as Activity_ModifyNick saves it. */
	static void renamedOnResume(MeInfoActivity me, String nick) throws Exception {
		// Runs pending main-thread work left by the dialog before the nick is changed.
		ShadowLooper.idleMainLooper();
		UserManager.saveNick(nick);
		me.onResume();
		waitFor(() -> rows(me).startsWith("昵　　称=" + nick + ";"));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void refused(Activity a, int id, String toast) throws Exception {
		// Resetting first lets the wait match a toast from this click even when it repeats an
		// earlier text.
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
		// A blank nick counts as empty, and 小李! breaks the character rule. The surrounding spaces
		// of " 小李_2 " are trimmed, so 小李_2 is saved.
		type(nick, R.id.et_modify_nick, " ");
		refused(nick, R.id.tv_titlebar_right, "新昵称不能为空");
		type(nick, R.id.et_modify_nick, "小李!");
		refused(nick, R.id.tv_titlebar_right, "不能包含除中文、数字、字母、下划线外的其他字符，请检查");
		type(nick, R.id.et_modify_nick, " 小李_2 ");
		refused(nick, R.id.tv_titlebar_right, "修改成功");
		assertTrue(nick.isFinishing());
		// Opening MeInfoActivity again shows the new nick loaded fresh.
		assertTrue(rows(meInfo(main)).startsWith("昵　　称=小李_2;"));

		row(me, 8);
		Activity_ModifyPwd pwd = next(me, Activity_ModifyPwd.class);
		refused(pwd, R.id.tv_passwordmodify_save, "原密码不能为空");
		type(pwd, R.id.et_passwordmodify_old, "abc124");
		// Checks run in field order: old, new, confirm, then length, then match.
		refused(pwd, R.id.tv_passwordmodify_save, "新密码不能为空");
		type(pwd, R.id.et_passwordmodify_new, "xyz78");
		refused(pwd, R.id.tv_passwordmodify_save, "确认密码不能为空");
		type(pwd, R.id.et_passwordmodify_sure, "xyz78");
		// Five characters fail the 6 to 20 length rule.
		refused(pwd, R.id.tv_passwordmodify_save, "新密码长度必须大于等于6位小于等于20位");
		type(pwd, R.id.et_passwordmodify_new, "xyz789");
		refused(pwd, R.id.tv_passwordmodify_save, "两次新密码输入不一致，请重新输入");
		// After a mismatch the new and confirm fields are cleared while the old one stays.
		assertEquals("abc124|", text(pwd, R.id.et_passwordmodify_old) + "|" + text(pwd, R.id.et_passwordmodify_new) + text(pwd, R.id.et_passwordmodify_sure));
		type(pwd, R.id.et_passwordmodify_new, "xyz789");
		type(pwd, R.id.et_passwordmodify_sure, "xyz789");
		// A wrong old password is refused only after the form passes, with 原密码错误.
		refused(pwd, R.id.tv_passwordmodify_save, "原密码错误");
		type(pwd, R.id.et_passwordmodify_old, "abc123");
		refused(pwd, R.id.tv_passwordmodify_save, "密码修改成功");
		assertTrue(pwd.isFinishing());
		// Logging in with the new password gives status 200, so the change reached the server.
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
		// Ten digits fail the format check.
		type(phone, R.id.et_meinfo_changephone, "1380000000");
		refused(phone, R.id.btn_changephone_next, "手机号格式不正确");
		type(phone, R.id.et_meinfo_changephone, "13900000003");
		phone.findViewById(R.id.btn_changephone_next).performClick();
		// Next finishes the first screen and opens the code screen for the new number.
		assertTrue(phone.isFinishing());
		Activity_ChangePhone_GetCode code = next(phone, Activity_ChangePhone_GetCode.class);
		assertEquals("请输入13900000003收到的短信校验码", text(code, R.id.tv_getCode_title));
		refused(code, R.id.btn_changephone_save, "验证码不能为空");
		// Sending the code disables its button for the countdown.
		refused(code, R.id.tv_changephone_code, "验证码已发送");
		assertFalse(code.findViewById(R.id.tv_changephone_code).isEnabled());
		// A code with a leading x added is wrong; the plain code from StubServer is right.
		type(code, R.id.et_changephone_code, "x" + StubServer.codeFor("13900000003"));
		refused(code, R.id.btn_changephone_save, "验证码错误");
		type(code, R.id.et_changephone_code, StubServer.codeFor("13900000003"));
		refused(code, R.id.btn_changephone_save, "修改成功");
		// Success clears the stored user id and opens Activity_Login; the new number then signs in
		// and shows in the rows.
		assertTrue(TextUtils.isEmpty(UserManager.getUser().getId()));
		assertEquals(Activity_Login.class.getName(), Shadows.shadowOf(code).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rows(meInfo(signIn("13900000003"))).contains("手机号码=13900000003;"));
	}

	@Test
	public void emailIsBoundWithCodeAfterCountdown() throws Exception {
		MainActivity main = login("13800000004", "2");
		MeInfoActivity me = meInfo(main);
		row(me, 6);
		Activity_ChangeEmail email = next(me, Activity_ChangeEmail.class);
		// The code button and the save button give their own messages, the save button's ending
		// with !.
		refused(email, R.id.tv_changeemail_code, "邮箱不能为空");
		refused(email, R.id.btn_changeemail_save, "邮箱不能为空!");
		type(email, R.id.et_meinfo_changeemail, "wang@mail");
		refused(email, R.id.tv_changeemail_code, "邮箱格式不正确");
		refused(email, R.id.btn_changeemail_save, "邮箱格式不正确!");
		type(email, R.id.et_meinfo_changeemail, "wang@mail.cn");
		refused(email, R.id.btn_changeemail_save, "验证码不能为空");
		type(email, R.id.et_changeemail_code, "12345");
		// Five digits fail; codes must be six.
		refused(email, R.id.btn_changeemail_save, "验证码长度为6位，请重新输入");
		refused(email, R.id.tv_changeemail_code, "验证码已发送");
		TextView send = email.findViewById(R.id.tv_changeemail_code);
		// One second after sending, the countdown reads 119.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("119秒后重新获取", send.getText().toString());
		assertFalse(send.isEnabled());
		// 118 more seconds bring the total to 119, leaving 1 second.
		for (int second = 2; second < 120; second++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("1秒后重新获取", send.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// At 120 seconds the button is enabled again with 重新获取.
		assertEquals("重新获取", send.getText().toString());
		assertTrue(send.isEnabled());
		// The correct code binds the email, stored in UserManager and shown in the rows.
		type(email, R.id.et_changeemail_code, StubServer.codeFor("wang@mail.cn"));
		refused(email, R.id.btn_changeemail_save, "修改成功");
		assertTrue(email.isFinishing());
		assertEquals("wang@mail.cn", UserManager.getUser().getEmail());
		assertTrue(rows(meInfo(main)).contains("电子邮箱=wang@mail.cn;"));
	}

	static void sheet(Activity a, int id, String item) {
		a.findViewById(id).performClick();
		// Opens the sheet behind the view and clicks the item with that text.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
	}

	/** Logging in elsewhere gives the user a new token, so the app's one expires. */
	static void expireSession(String phone) throws Exception {
		BaseActivity.post(ApiUrls.LOGIN_URL, new JSONObject().put("phone", phone).put("password", PasswordEncoder.encode("abc123")), 5000);
	}

	static void fillPerson(Activity_Attestation_Input in) throws Exception {
		type(in, R.id.et_register_realName, "王小明");
		sheet(in, R.id.tv_register_sex, "男");
		sheet(in, R.id.tv_register_nation, "汉族");
		// The number ending in X passes the format check, while the same digits ending in 1 fail
		// in the test below.
		type(in, R.id.et_register_id, "11010519491231002X");
		// 确定 accepts the area sheet's first choice, which later shows as 北京市 东城区 with code
		// 110000#110100#110101.
		sheet(in, R.id.tv_register_address, "确定");
		type(in, R.id.et_register_detail, "长安街1号");
		type(in, R.id.et_register_email, "wang@mail.cn");
		in.findViewById(R.id.iv_register_realPhoto).performClick();
		pickImage(in);
	}

	@Test
	public void personVerification() throws Exception {
		MainActivity main = login("13800000005", "2");
		MeInfoActivity me = meInfo(main);
		row(me, 3);
		Activity_Attestation view = next(me, Activity_Attestation.class);
		// A new user's attestation page shows empty fields and 女 for gender.
		assertTrue(texts(view.getWindow().getDecorView()).contains("实名认证 |  | 姓　　名:　 | 性　　别:　女 | 民　　族:　 | "));

		Activity_Attestation_Input in = Robolectric.buildActivity(Activity_Attestation_Input.class).setup().get(); // as Activity_Register opens it
		// Built directly, as from registration, the screen has no back button.
		assertEquals(View.GONE, in.findViewById(R.id.tv_titlebar_left).getVisibility());
		int next = R.id.tv_register_next;
		// Fields are checked in form order; the first empty or malformed one gives its toast.
		refused(in, next, "真实姓名不能为空");
		type(in, R.id.et_register_realName, "Wang");
		refused(in, next, "真实姓名格式不正确");
		type(in, R.id.et_register_realName, "王小明");
		refused(in, next, "性别不能为空");
		sheet(in, R.id.tv_register_sex, "女");
		refused(in, next, "民族不能为空");
		sheet(in, R.id.tv_register_nation, "回族");
		refused(in, next, "身份证号不能为空");
		type(in, R.id.et_register_id, "110105194912310021");
		refused(in, next, "身份证号格式不正确");
		type(in, R.id.et_register_id, "11010519491231002X");
		refused(in, next, "所在地区不能为空");
		sheet(in, R.id.tv_register_address, "确定");
		refused(in, next, "详细地址不能为空");
		type(in, R.id.et_register_detail, "长安街<1号>");
		refused(in, next, "详细地址格式不正确");
		type(in, R.id.et_register_detail, "长安街1号");
		refused(in, next, "邮箱不能为空！");
		type(in, R.id.et_register_email, "wang@mail");
		refused(in, next, "邮箱格式不正确！");
		type(in, R.id.et_register_email, "wang@mail.cn");
		refused(in, next, "请选择一张证件图片！");
		in.findViewById(R.id.iv_register_realPhoto).performClick();
		takePhoto(in);
		// With an expired session, submission fails; signing in again restores the token, and the
		// same form then succeeds.
		expireSession("13800000005");
		refused(in, next, "注册失败，请重新尝试！");
		main = signIn("13800000005");
		refused(in, next, "认证成功");
		UserBean u = UserManager.getUser();
		// Auth 3, gender 2 for 女, the nation chosen and the default area are stored on the user.
		assertEquals("3 2 回族 北京市 东城区", u.getAuth() + " " + u.getGender() + " " + u.getNation() + " " + u.getLawyer_firm_city() + " " + u.getLawyer_firm_district());
		assertEquals("110000#110100#110101", StubServer.userField("13800000005", "lawyer_code"));
		// After verification from registration the form goes on to MainActivity.
		next(in, MainActivity.class);

		me = meInfo(main);
		assertTrue(rows(me).contains("实名认证=已认证;"));
		row(me, 3);
		// A verified user's row opens the input form again, without the right title button.
		Activity_Attestation_Input again = next(me, Activity_Attestation_Input.class);
		assertEquals(View.GONE, again.findViewById(R.id.tv_titlebar_right).getVisibility());
		fillPerson(again);
		// Re-verifying finishes without starting another activity, and 男 stores gender 1.
		refused(again, next, "认证成功");
		assertTrue(again.isFinishing());
		assertNull(Shadows.shadowOf(again).getNextStartedActivity());
		assertEquals("1", UserManager.getUser().getGender());
	}

	@Test
	public void companyVerification() throws Exception {
		MainActivity main = login("13800000006", "3");
		MeInfoActivity me = meInfo(main);
		row(me, 3);
		Activity_Attestation view = next(me, Activity_Attestation.class);
		assertTrue(texts(view.getWindow().getDecorView()).contains("公司名称:　 | 组织机构代码:　 | 法人姓名:　 | "));

		// Skipping from registration goes to MainActivity.
		Activity_RealName_Company skipped = Robolectric.buildActivity(Activity_RealName_Company.class).setup().get(); // as Activity_Register opens it
		skipped.findViewById(R.id.tv_titlebar_right).performClick();
		next(skipped, MainActivity.class);
		assertTrue(skipped.isFinishing());

		ActivityController<Activity_RealName_Company> shot = Robolectric.buildActivity(Activity_RealName_Company.class).setup();
		shot.get().findViewById(R.id.iv_realNameC_realPhoto).performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
		Intent take = Shadows.shadowOf(shot.get()).getNextStartedActivity();
		// recreate rebuilds the activity while the camera intent is out. The result delivered to
		// the new instance must still set the image.
		shot.recreate(); // rebuilt while the camera is open
		Shadows.shadowOf(shot.get()).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertNotNull(((ImageView) shot.get().findViewById(R.id.iv_realNameC_realPhoto)).getDrawable());

		Activity_RealName_Company in = Robolectric.buildActivity(Activity_RealName_Company.class).setup().get();
		int next = R.id.tv_realNameC_next;
		refused(in, next, "公司名称不能为空");
		type(in, R.id.et_realNameC_name, "<王氏>");
		refused(in, next, "公司名称格式不正确");
		type(in, R.id.et_realNameC_name, "王氏贸易有限公司");
		refused(in, next, "组织机构代码不能为空");
		type(in, R.id.et_realNameC_code, "$123");
		refused(in, next, "组织机构代码格式不正确！");
		type(in, R.id.et_realNameC_code, "MA1234567");
		refused(in, next, "法人姓名不能为空");
		type(in, R.id.et_realNameC_legal, "Wang");
		refused(in, next, "法人姓名格式不正确");
		type(in, R.id.et_realNameC_legal, "王大明");
		refused(in, next, "身份证号不能为空");
		// Sixteen characters fail the ID check.
		type(in, R.id.et_realNameC_id, "1101051949123100");
		refused(in, next, "身份证号格式不正确");
		type(in, R.id.et_realNameC_id, "11010519491231002X");
		refused(in, next, "所在地区不能为空");
		sheet(in, R.id.tv_realNameC_address, "确定");
		refused(in, next, "详细地址不能为空");
		type(in, R.id.et_realNameC_address, "长安街<1号>");
		refused(in, next, "详细地址格式不正确");
		type(in, R.id.et_realNameC_address, "长安街1号");
		refused(in, next, "邮箱不能为空！");
		type(in, R.id.et_realNameC_email, "wang.cn");
		refused(in, next, "邮箱格式不正确！");
		type(in, R.id.et_realNameC_email, "wang@mail.cn");
		refused(in, next, "请选择一张证件图片！");
		in.findViewById(R.id.iv_realNameC_realPhoto).performClick();
		pickImage(in);
		expireSession("13800000006");
		// The company form's failure toast differs from the personal one.
		refused(in, next, "实名认证失败!，请重新尝试！");
		main = signIn("13800000006");
		refused(in, next, "认证成功");
		UserBean u = UserManager.getUser();
		// Company verification stores auth 4 with the company name, legal person and organization
		// code.
		assertEquals("4 王氏贸易有限公司 王大明 MA1234567", u.getAuth() + " " + u.getName() + " " + u.getCorporation_real_name() + " " + u.getCorporation_organization_num());
		assertEquals("110000#110100#110101", StubServer.userField("13800000006", "lawyer_code"));
		next(in, MainActivity.class);

		me = meInfo(main);
		row(me, 3);
		Activity_RealName_Company again = next(me, Activity_RealName_Company.class);
		assertEquals(View.GONE, again.findViewById(R.id.tv_titlebar_right).getVisibility());
		// From MeInfoActivity, back simply finishes, starting nothing.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertNull(Shadows.shadowOf(again).getNextStartedActivity());
	}

	static int items(ListView list) {
		// Counts only data rows, leaving out the list's header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void favouritesListOpensDetailAndReloadsOnCancel() throws Exception {
		JSONObject publisher = register("13800000007", "2");
		// The case is published through the API with the publisher's id and token, so it lists for
		// the second user.
		BaseActivity.post(ApiUrls.PUBLISH_DEBT, new JSONObject().put("user_id", publisher.getString("id")).put("token", publisher.getString("token"))
				.put("debter_name", "赵四").put("debt_price", "50000"), 5000);
		register("13800000008", "2");
		MainActivity main = signIn("13800000008");
		final ListView cases = ((PullDownView) main.findViewById(R.id.main_listView)).getListView();
		waitFor(() -> items(cases) == 1);
		cases.performItemClick(null, 1, 0);
		OrderDetailActivity detail = next(main, OrderDetailActivity.class);
		// The title bar's right button on the case detail adds it to favourites.
		refused(detail, R.id.tv_titlebar_right, "收藏成功");

		MeInfoActivity me = meInfo(main);
		row(me, 2);
		// Row 2 starts Activity_Personal_Made with the user in the user extra; the intent is taken
		// off the queue and only inspected.
		Intent fromMe = Shadows.shadowOf(me).getNextStartedActivity();
		assertEquals(Activity_Personal_Made.class.getName(), fromMe.getComponent().getClassName());
		assertEquals("13800000008", ((UserBean) fromMe.getSerializableExtra("user")).getPhone());
		main.findViewById(R.id.tv_main_favourite).performClick();
		final Activity_Personal_Made made = next(main, Activity_Personal_Made.class);
		final ListView list = ((PullDownView) made.findViewById(R.id.made_listView)).getListView();
		waitFor(() -> items(list) == 1);
		assertTrue(texts(list).contains("赵四"));
		list.performItemClick(null, 1, 0);
		// peek leaves the intent queued for next, and the same intent is used later to hand back
		// the result.
		Intent open = Shadows.shadowOf(made).peekNextStartedActivity();
		assertEquals(publisher.getString("id"), open.getStringExtra("publish_user_id"));
		FavouriteOrderDetailActivity fav = next(made, FavouriteOrderDetailActivity.class);
		refused(fav, R.id.tv_titlebar_right, "已取消收藏");
		assertTrue(fav.isFinishing());
		// The detail's result code is delivered by hand; the favourites list then reloads and
		// comes back empty.
		Shadows.shadowOf(made).receiveResult(open, Shadows.shadowOf(fav).getResultCode(), null);
		waitFor(() -> items(list) == 0);
	}
}
