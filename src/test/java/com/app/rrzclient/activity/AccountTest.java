/*
 * Drives account screens end to end under Robolectric: each test starts at LauncherActivity, or at
 * the login screen reached from a guest's hub, types into fields, clicks, and checks toasts,
 * started intents and the saved user against the StubServer. member, click and dialogWith come
 * from LauncherActivityTest, and publish posts straight to the server through BaseActivity.post to
 * create data the hub lists. Most steps follow one pattern: a table of refused inputs, each
 * checked by its toast text and by no screen starting, then one valid input that must lead to the
 * next screen.
 */
package com.app.rrzclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static com.app.rrzclient.activity.LauncherActivityTest.click;
import static com.app.rrzclient.activity.LauncherActivityTest.dialogWith;
import static com.app.rrzclient.activity.LauncherActivityTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, register, forgotten password, agreement and the hub, each from the launcher. */
public class AccountTest extends AppTestBase {

	/** The hub a guest reaches on a first run. */
	private static MainActivity guestHub() throws Exception {
		// With nothing saved, the launcher opens LeadingActivity, whose start button leads on to
		// MainActivity.
		LeadingActivity guide = next(Robolectric.buildActivity(LauncherActivity.class).setup().get(), LeadingActivity.class);
		guide.findViewById(R.id.bt_guide_start).performClick();
		return next(guide, MainActivity.class);
	}

	/** 我的 on a guest's hub: checkLogin opens the login screen. */
	private static Activity_Login loginScreen() throws Exception {
		MainActivity hub = guestHub();
		hub.findViewById(R.id.tv_titlebar_right).performClick();
		return next(hub, Activity_Login.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast, which must say msg. */
	private static void toast(Activity a, int id, final String msg) throws Exception {
		// Reset first so a toast from an earlier step cannot satisfy the wait; waiting also gives
		// a server reply time to produce its toast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
	}

	private static Intent opens(Activity from, int id, Class<?> cls) {
		from.findViewById(id).performClick();
		// The intent is taken right after the click, so the screen must start the activity at
		// once, without a server round trip.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginFromHubWithItsChecks() throws Exception {
		// member's result holds the id that the push alias is checked against below.
		JSONObject user = member("13800000001", "abc123", "2");
		Activity_Login login = loginScreen();
		// Both links only start screens, so they are checked before any input; the started screens
		// are never built.
		opens(login, R.id.tv_login_register, Activity_Register.class);
		opens(login, R.id.tv_login_forget, Activity_Check.class);
		// Each row is phone, password and expected toast, running from empty fields through format
		// errors to wrong passwords and an unknown phone; five characters fail the format check,
		// while six characters with a symbol pass it and are refused as a wrong password.
		String[][] refused = { { "", "", "手机号不能为空" }, { "12800000001", "", "手机号格式不正确" }, { "1380000000", "", "手机号格式不正确" },
				{ "13800000001", "", "密码不能为空" }, { "13800000001", "abc12", "密码格式不正确" }, { "13800000001", "abc12#", "密码错误" },
				{ "13800000001", "abc124", "密码错误" }, { "13900000009", "abc123", "该用户不存在" } };
		for (String[] r : refused) {
			type(login, R.id.et_login_phone, r[0]);
			type(login, R.id.et_login_password, r[1]);
			toast(login, R.id.tv_login_submit, r[2]);
			// The failed attempt must not have started any screen.
			assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
		}
		type(login, R.id.et_login_password, "abc123");
		type(login, R.id.et_login_phone, "13800000001");
		login.findViewById(R.id.tv_login_submit).performClick();
		MainActivity hub = next(login, MainActivity.class);
		// The saved user comes from the login reply, so its type is the one member was given.
		assertEquals("2", UserManager.getUser().getType());
		// Logging in also sets the push alias to the user's id.
		assertEquals(user.getString("id"), JPushInterface.getAlias());
		assertEquals("用户0001", BaseApplication.currentUserNick);
		// Now logged in, the same title bar button opens MeInfoActivity instead of the login
		// screen.
		opens(hub, R.id.tv_titlebar_right, MeInfoActivity.class);
	}

	private static JSONObject publish(JSONObject user, String url, JSONObject debt) throws Exception {
		// put returns the same JSONObject, so the caller's debt gains the user's id and token; the
		// reply's data object gives the new debt_id.
		return BaseActivity.post(url, debt.put("user_id", user.get("id")).put("token", user.get("token")), 5000).getJSONObject("data");
	}

	private static void rows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getCount includes PullDownView's header and footer, so n data rows give a count
				// of n + 2.
				return list.getCount() == n + 2;
			}
		});
	}

	private static Intent openRow(MainActivity hub, ListView list, int position) {
		// Positions start at 1 because PullDownView's header takes position 0.
		list.performItemClick(null, position, 0);
		return Shadows.shadowOf(hub).getNextStartedActivity();
	}

	@Test
	public void hubReachesEveryScreenAndItsThreeLists() throws Exception {
		JSONObject a = member("13800000001", "abc123", "2"), b = member("13800000002", "abc123", "2");
		// b publishes an entrust that names a's phone as the appointee; it later appears on a's
		// third tab.
		JSONObject entrust = publish(b, ApiUrls.PUBLISH_ENTRUST, new JSONObject().put("debter_name", "张三").put("debt_price", "10000")
				.put("appoint_phone", "13800000001"));
		JSONObject reward = publish(a, ApiUrls.PUBLISH_REWARD, new JSONObject().put("debter_name", "李四").put("debt_price", "20000")
				.put("debt_category", "民间借贷").put("debt_time", "2020-01-01").put("judgment_court", "某法院").put("judgment_number", "001")
				.put("debt_commission_ratio", "10").put("debt_bond", "100").put("fulfil_term", "30")
				.put("photo_uri", new JSONArray().put("http://x/1.jpg")));
		JSONObject transfer = publish(a, ApiUrls.PUBLISH_DEBT, new JSONObject().put("debter_name", "王五").put("debt_price", "30000"));
		// Saving a parsed copy of a makes the launcher go straight to the hub as a logged-in user,
		// without the guide.
		UserManager.saveUser(JsonUtils.parseObject(a, UserBean.class));
		MainActivity hub = next(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);

		opens(hub, R.id.tv_main_search, SearchActivity.class);
		// The three publish buttons open Activity_Publish_Demo with type 1, 2 and 3 in that order.
		int[] kinds = { R.id.tv_main_zhui, R.id.tv_main_shang, R.id.tv_main_zhuan };
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, opens(hub, kinds[i], Activity_Publish_Demo.class).getIntExtra("type", 0));
		}
		opens(hub, R.id.tv_titlebar_right, MeInfoActivity.class);
		opens(hub, R.id.tv_main_order, Activity_MyOrder.class);
		opens(hub, R.id.tv_main_receive, Activity_Me_ReceiveOrder.class);

		ListView list = ((PullDownView) hub.findViewById(R.id.main_listView)).getListView();
		rows(list, 3);
		// Prints the screen's visible text to the test output; nothing is asserted on it.
		System.out.println("[MainActivity 案源] " + texts(hub.getWindow().getDecorView()));
		// Row 1 of the first tab is the transfer, opened in OrderDetailActivity with the bean and
		// the publisher's id as extras.
		Intent detail = openRow(hub, list, 1);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(transfer.getString("debt_id"), ((HomeListViewInfo) detail.getSerializableExtra("order")).getDebt_id());
		assertEquals(a.getString("id"), detail.getStringExtra("publish_user_id"));

		hub.findViewById(R.id.tv_main_tab1).performClick();
		rows(list, 2);
		Intent web = openRow(hub, list, 1);
		assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
		// Only the start of the URL is checked, up to the "&" after the debt id.
		assertTrue(web.getStringExtra("url").startsWith(ApiUrls.DEBT_DETAIL_URL + "debtId=" + transfer.getString("debt_id") + "&"));
		Intent clues = openRow(hub, list, 2);
		assertEquals(Activity_Clue.class.getName(), clues.getComponent().getClassName());
		assertEquals(reward.getString("debt_id"), clues.getStringExtra("debt_id"));

		hub.findViewById(R.id.tv_main_tab2).performClick();
		// The third tab lists the one entrust appointed to a, and the badge shows its count.
		rows(list, 1);
		TextView badge = (TextView) hub.findViewById(R.id.tv_main_badge);
		assertEquals("1", badge.getText().toString());
		Intent point = openRow(hub, list, 1);
		assertEquals(PointOrderDetailActivity.class.getName(), point.getComponent().getClassName());
		assertEquals(entrust.getString("debt_id"), ((HomeListViewInfo) point.getSerializableExtra("order")).getDebt_id());
		// a answers the entrust directly on the server; returning from the detail screen with
		// result code 100 makes the hub reload, leaving no rows and a hidden badge.
		publish(a, ApiUrls.UPDATE_APPOINT_DEBT, new JSONObject().put("debt_id", entrust.getString("debt_id")).put("appoint_debt_flg", "2"));
		Shadows.shadowOf(hub).receiveResult(point, 100, null);
		rows(list, 0);
		assertEquals(View.GONE, badge.getVisibility());
		// The tabred broadcast sets the badge from its "tag" extra, here 5, and shows it again;
		// setPackage keeps the broadcast inside the app.
		hub.sendBroadcast(new Intent("com.rrzclient.action.tabred").setPackage(hub.getPackageName()).putExtra("tag", 5).putExtra("pos", 2));
		// Idling the looper delivers the broadcast before the asserts run.
		ShadowLooper.idleMainLooper();
		assertEquals("5", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/**
	 * All five fields are typed each time, so a row's empty string clears what the previous row
	 * left.
	 */
	private static void fill(Activity a, String phone, String pwd, String rePwd, String nick, String finder) {
		type(a, R.id.et_register_phone, phone);
		type(a, R.id.et_register_pwd, pwd);
		type(a, R.id.et_register_rePwd, rePwd);
		type(a, R.id.et_register_nick, nick);
		type(a, R.id.et_register_finder_phone, finder);
	}

	private static void category(Activity_Register reg, String name) throws Exception {
		reg.findViewById(R.id.tv_register_category).performClick();
		// The type is chosen from the dialog found by its item text, then the field must show that
		// name.
		click(dialogWith(name).getWindow().getDecorView(), name);
		assertEquals(name, ((TextView) reg.findViewById(R.id.tv_register_category)).getText().toString());
	}

	@Test
	public void registerFromLoginThenAgreement() throws Exception {
		Activity_Login login = loginScreen();
		login.findViewById(R.id.tv_login_register).performClick();
		Activity_Register reg = next(login, Activity_Register.class);
		category(reg, "个人用户");
		fill(reg, "13800000001", "abc123", "abc123", "小明", "");
		TextView send = (TextView) reg.findViewById(R.id.tv_register_code);
		toast(reg, R.id.tv_register_code, "验证码已经发送到13800000001请注意查看!");
		// One simulated second on, 59 seconds are left and the button is disabled.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("59秒后重新获取", send.getText().toString());
		assertTrue(!send.isClickable());
		// After 60 more seconds the countdown has ended and the button can be clicked again; two
		// further seconds show the text no longer changes.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新获取", send.getText().toString());
		assertTrue(send.isClickable());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("重新获取", send.getText().toString());

		Intent agreement = opens(reg, R.id.tv_register_agree, Activity_Agreement.class);
		Activity_Agreement page = Robolectric.buildActivity(Activity_Agreement.class, agreement).setup().get();
		System.out.println("[Activity_Agreement] " + texts(page.getWindow().getDecorView()));
		assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_titlebar_title)).getText().toString());
		// The WebView does not render under Robolectric, so the test fetches the loaded URL itself
		// and checks the page's text.
		String url = Shadows.shadowOf((WebView) page.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
		assertEquals(ApiUrls.AGREEMENT_URL + "indexType=1", url);
		InputStream in = new URL(url).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户注册协议"));
		in.close();
		// StubServer.codeFor gives the code the server issued for that phone.
		type(reg, R.id.et_register_code, StubServer.codeFor("13800000001"));
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		reg.findViewById(R.id.tv_register_next).performClick();
		next(reg, Activity_Attestation_Input.class);
		// 个人用户 registers with type "2"; 企业用户 in the next test gives "3".
		assertEquals("2", UserManager.getUser().getType());
		assertEquals("小明", BaseApplication.currentUserNick);

	}

	@Test
	public void registerChecksWrongCodeAndCompany() throws Exception {
		member("13800000009", "abc123", "2");
		Activity_Login login = loginScreen();
		login.findViewById(R.id.tv_login_register).performClick();
		Activity_Register reg = next(login, Activity_Register.class);
		// Each row is phone, password, confirmation, nick, referrer phone and toast; send-code and
		// next must both refuse with the same message. The last two rows repeat earlier errors
		// with a valid referrer filled in, so a referrer never changes which check fires first.
		String[][] refused = { { "", "abc123", "abc123", "小明", "", "手机号不能为空" }, { "1380000000", "abc123", "abc123", "小明", "", "手机号格式不正确" },
				{ "13800000001", "abc12", "abc12", "小明", "", "密码不能小于6位！" }, { "13800000001", "abc123", "", "小明", "", "确认密码不能为空" },
				{ "13800000001", "abc123", "abc124", "小明", "", "两次输入的密码不一致" }, { "13800000001", "abc123", "abc123", "", "", "昵称不能为空" },
				{ "13800000001", "abc123", "abc123", "小", "", "昵称格式不正确" }, { "13800000001", "abc123", "abc123", "小明!", "", "昵称格式不正确" },
				{ "13800000001", "abc123", "abc123", "小明", "1380000", "推荐人手机号手机号格式不正确！" },
				{ "", "abc123", "abc123", "小明", "13800000009", "手机号不能为空" },
				{ "13800000001", "abc123", "abc124", "小明", "13800000009", "两次输入的密码不一致" } };
		for (String[] r : refused) {
			fill(reg, r[0], r[1], r[2], r[3], r[4]);
			toast(reg, R.id.tv_register_code, r[5]);
			toast(reg, R.id.tv_register_next, r[5]);
		}
		fill(reg, "13800000001", "abc123", "abc123", "小明", "13800000009");
		// With the fields valid, next checks in turn that a code is given, the agreement is ticked
		// and a type is chosen, and only then asks the server about the code.
		toast(reg, R.id.tv_register_next, "验证码不能为空");
		type(reg, R.id.et_register_code, "1");
		toast(reg, R.id.tv_register_next, "请仔细阅读人人追协议！");
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		toast(reg, R.id.tv_register_next, "请选择用户类型！");
		category(reg, "企业用户");
		toast(reg, R.id.tv_register_code, "验证码已经发送到13800000001请注意查看!");
		String code = StubServer.codeFor("13800000001");
		// A six-digit code that surely differs from the issued one.
		type(reg, R.id.et_register_code, code.equals("000000") ? "111111" : "000000");
		toast(reg, R.id.tv_register_next, "验证码错误");
		assertNull(Shadows.shadowOf(reg).peekNextStartedActivity());
		type(reg, R.id.et_register_code, code);
		reg.findViewById(R.id.tv_register_next).performClick();
		next(reg, Activity_RealName_Company.class);
		assertEquals("3", UserManager.getUser().getType());
	}

	@Test
	public void forgottenPasswordResetThenLogin() throws Exception {
		member("13800000001", "abc123", "2");
		Activity_Login login = loginScreen();
		login.findViewById(R.id.tv_login_forget).performClick();
		Activity_Check check = next(login, Activity_Check.class);
		// The mail path uses the same Activity_ForgetPwd and refuses a phone number as an email.
		check.findViewById(R.id.tv_check_mail).performClick();
		Activity_ForgetPwd byMail = next(check, Activity_ForgetPwd.class);
		assertEquals("邮箱找回密码", ((TextView) byMail.findViewById(R.id.tv_titlebar_title)).getText().toString());
		type(byMail, R.id.et_forget_terminal, "13800000001");
		toast(byMail, R.id.tv_forget_code, "邮箱格式不正确");
		// The phone path opens a second Activity_ForgetPwd from the same check screen.
		check.findViewById(R.id.tv_check_phone).performClick();
		Activity_ForgetPwd forget = next(check, Activity_ForgetPwd.class);
		// Next is refused until a code has been sent.
		toast(forget, R.id.tv_forget_next, "请先获取验证码");
		type(forget, R.id.et_forget_terminal, "a@b.com");
		toast(forget, R.id.tv_forget_code, "手机号格式不正确");
		type(forget, R.id.et_forget_terminal, "13800000001");
		toast(forget, R.id.tv_forget_code, "验证码已发送");
		String code = StubServer.codeFor("13800000001");

		// A wrong code still opens Activity_Reset; it is only judged when the new password is
		// submitted, as the last refused row shows.
		type(forget, R.id.et_forget_code, code.equals("000000") ? "111111" : "000000");
		forget.findViewById(R.id.tv_forget_next).performClick();
		Activity_Reset wrong = next(forget, Activity_Reset.class);
		// Rows: too short, a symbol in the password, empty and mismatched confirmation, then a
		// valid pair refused for the wrong code.
		String[][] refused = { { "abc12", "abc12", "不能小于6位！" }, { "abc12#", "abc12#", "密码格式不正确" }, { "abc456", "", "确认密码不能为空" },
				{ "abc456", "abc457", "两次输入的密码不一致" }, { "abc456", "abc456", "验证码错误" } };
		for (String[] r : refused) {
			type(wrong, R.id.et_reset_pwd, r[0]);
			type(wrong, R.id.et_reset_rePwd, r[1]);
			toast(wrong, R.id.tv_reset_next, r[2]);
			assertNull(Shadows.shadowOf(wrong).peekNextStartedActivity());
		}
		// The title bar's back button finishes the reset screen, returning to the forget screen
		// with its fields kept.
		wrong.findViewById(R.id.tv_titlebar_left).performClick();
		assertTrue(wrong.isFinishing());

		// With the right code, reset receives the phone as its "phone" extra.
		type(forget, R.id.et_forget_code, code);
		forget.findViewById(R.id.tv_forget_next).performClick();
		Activity_Reset reset = next(forget, Activity_Reset.class);
		assertEquals("13800000001", reset.getIntent().getStringExtra("phone"));
		type(reset, R.id.et_reset_pwd, "abc456");
		type(reset, R.id.et_reset_rePwd, "abc456");
		reset.findViewById(R.id.tv_reset_next).performClick();
		Activity_Login again = next(reset, Activity_Login.class);
		type(again, R.id.et_login_phone, "13800000001");
		type(again, R.id.et_login_password, "abc123");
		// After the reset the old password is refused and the new one logs in.
		toast(again, R.id.tv_login_submit, "密码错误");
		type(again, R.id.et_login_password, "abc456");
		again.findViewById(R.id.tv_login_submit).performClick();
		next(again, MainActivity.class);
	}
}
