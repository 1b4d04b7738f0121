/*
 * Drives the client's publishing screens under Robolectric: it logs users in against StubServer,
 * opens the reward, entrust and debt forms from the hub, fills them and checks the toasts, lists,
 * saved drafts and uploaded images that result. The helpers build on one another: user() returns
 * the hub MainActivity, openReward() and the publish helpers open a form, addDebtor(),
 * fillReward(), camera() and select() fill it, and submitted() clicks submit and waits for the
 * answering toast. State carries between steps: the logged-in user in UserManager decides how
 * user() reaches the login screen, CasePrefs keeps the reward draft between openings of the form,
 * and Media.paths feeds the Media provider that select() registers.
 */
package com.app.rrzclient.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.CaseBean;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.CasePrefs;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;
import com.zensavia.resources.ResourceIds;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends AppTestBase {

	/** The device's pictures as MediaStore lists them. */
	public static class Media extends ContentProvider {
		/**
		 * Static and shared by every query; select() clears and refills it before registering the
		 * provider, and row order follows list order.
		 */
		static final List<String> paths = new ArrayList<>();

		/**
		 * Each row holds an id counting from 1, the path, "1" and "相机", so the caller must ask for
		 * exactly four columns in that order; MatrixCursor.addRow throws when the value count
		 * differs from the column count.
		 */
		public Cursor query(Uri uri, String[] cols, String s, String[] a, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			// The path check sits in the loop condition, so a URI whose path doesn't end in
			// "media" gets an empty cursor rather than null.
			for (int i = 0; uri.getPath().endsWith("media") && i < paths.size(); i++)
				c.addRow(new Object[] { i + 1, paths.get(i), "1", "相机" });
			return c;
		}

		/**
		 * Returning true reports the provider as loaded; the write methods below change nothing
		 * and report nothing done.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Registers (nick given) as Activity_Register posts, then logs in through Activity_Login: on a first start from the hub's 我的. */
	static MainActivity user(String phone, String nick) throws Exception {
		// A null nick skips registration and only logs in an account that already exists.
		if (nick != null) {
			// The verify code is requested first so that the code issued for this phone can be
			// read back with StubServer.codeFor for the registration body.
			BaseActivity.post(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", phone).put("category", Constants.VERIFY_CODE_CATEGORY), 5000);
			JSONObject reg = new JSONObject().put("phone", phone).put("code", StubServer.codeFor(phone)).put("type", "2").put("nick", nick)
					.put("password", PasswordEncoder.encode("abc123")).put("finder_phone", "");
			// Any status other than "200" fails the test here, before any screen is touched.
			assertEquals("200", BaseActivity.post(ApiUrls.REGISTER, reg, 5000).getString("status"));
		}
		Activity_Login login;
		// An empty id means nobody is logged in yet, so the app is entered as a first start:
		// launcher, guide, hub, then the hub's title-bar button to the login screen.
		if (UserManager.getUser().getId().isEmpty()) {
			CasePrefs.clearAll(RuntimeEnvironment.getApplication()); // a fresh install: CasePrefs keeps an earlier test's file open
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.app.rrzclient");
			LeadingActivity guide = next(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get(), LeadingActivity.class);
			click(guide, R.id.bt_guide_start);
			MainActivity main = next(guide, MainActivity.class);
			click(main, R.id.tv_titlebar_right);
			login = next(main, Activity_Login.class);
		} else {
			// With someone already logged in, the login screen is built directly and the launcher
			// path is skipped.
			login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		}
		text(login, R.id.et_login_phone, phone);
		text(login, R.id.et_login_password, "abc123");
		click(login, R.id.tv_login_submit);
		return next(login, MainActivity.class);
	}

	/** Hands a finished screen's result to the one that started it, parcelled as Android passes it. */
	static void result(Activity to, Activity from) {
		// Writing the result intent to a Parcel and reading it back gives the receiver a copy with
		// its extras unparcelled, so an extra that can't make that round trip fails here.
		Parcel p = Parcel.obtain();
		shadowOf(from).getResultIntent().writeToParcel(p, 0);
		// The read must start at position 0, where writeToParcel began.
		p.setDataPosition(0);
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), Intent.CREATOR.createFromParcel(p));
		p.recycle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first; returns the first TextView (Buttons included, as they extend TextView) whose
	 * text equals the given text exactly, or null, on which pick() would throw a
	 * NullPointerException.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// The instanceof test in the loop condition ends the loop at once for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * Returns the first EditText in depth-first order, so pay() relies on the password field
	 * coming first in the dialog.
	 */
	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** Types the password into the open payment dialog and confirms it. */
	static void pay(String password) {
		edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(password);
		pick("确认支付");
	}

	/** Clicks the view with this text in the open dialog (sheet, alert). */
	static void pick(String text) {
		// Only the most recent dialog is searched; one opened after the intended dialog would hide
		// it.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/**
	 * Used with the picker library's ids, btn_confirm and submit, to accept a picker's preselected
	 * value.
	 */
	static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static ListView list(Activity a, int id) throws Exception {
		final ListView lv = ((PullDownView) a.findViewById(id)).getListView();
		// Waits until an adapter is set and holds more than two rows, so a list that is still
		// loading isn't read.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		return lv;
	}

	/** Clicks submit and answers once its toast shows; the reward form's payment password is given when it asks. */
	static void submitted(Activity a, String toast) throws Exception {
		// Clearing old toasts keeps a toast from an earlier step from being taken as this submit's
		// answer.
		ShadowToast.reset();
		click(a, a instanceof Activity_Reward_Publish ? R.id.tv_reward_submit : R.id.tv_publish_submit);
		// A valid reward form answers with a showing dialog containing "支付密码" instead of a toast;
		// only then is the password entered. Every other outcome goes straight to the wait.
		if (ShadowToast.getTextOfLatestToast() == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付密码") != null)
			pay("abc123");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** A debtor with the picker's first address, through Activity_Debtor and its result. */
	static void addDebtor(Activity host, int add, String name) throws Exception {
		// add is the host's own add-debtor button id, which differs between the reward and publish
		// forms.
		click(host, add);
		Activity_Debtor d = next(host, Activity_Debtor.class);
		text(d, R.id.et_debtor_name, name);
		click(d, R.id.tv_debtor_address1);
		// Accepts the address picker's first entry unchanged; the draft test reads that entry back
		// from CasePrefs.
		dialogClick(ResourceIds.Id.btn_confirm);
		// The title-bar right button finishes Activity_Debtor with the debtor as its result, which
		// result() then delivers to the host.
		click(d, R.id.tv_titlebar_right);
		result(host, d);
	}

	/** The hub's 发布悬赏 opens the reward form. */
	static Activity_Reward_Publish openReward(MainActivity main) throws Exception {
		click(main, R.id.tv_main_reward);
		return next(main, Activity_Reward_Publish.class);
	}

	/** Fills the reward form: 民间借贷, a date, 15天, 12345 (10000 + 2000) at 8%, bond 493.8, agreed. */
	static void fillReward(Activity_Reward_Publish rp) throws Exception {
		click(rp, R.id.tv_reward_category);
		pick("民间借贷");
		click(rp, R.id.tv_reward_creatTime);
		dialogClick(ResourceIds.Id.submit);
		click(rp, R.id.tv_reward_cashDate);
		pick("15天");
		// Kept parallel with ids. Principal plus derivative, 10000 + 2000 = 12000, stays under the
		// total 12345; 8% of 12345 gives a commission of 987.60, and a bond of 493.8 is 493.8 /
		// 987.6 = 50% of it.
		String[] values = { "12345", "10000", "2000", "北京市第一中级人民法院", "2020京01民初1号", "8", "493.8" };
		int[] ids = { R.id.et_reward_debtTotal, R.id.et_reward_principal, R.id.et_reward_derivative, R.id.et_reward_court,
				R.id.et_reward_courtCode, R.id.et_reward_reward, R.id.et_reward_bond };
		for (int i = 0; i < ids.length; i++)
			text(rp, ids[i], values[i]);
		((CheckBox) rp.findViewById(R.id.cb_reward_agree)).setChecked(true);
	}

	static GridView photos(Activity_Reward_Publish rp, String source) {
		GridView grid = rp.findViewById(R.id.gv_reward_photo);
		if (source != null) {
			// The grid's last cell is clicked, and source is then chosen from the sheet it opens;
			// a null source only returns the grid.
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			pick(source);
		}
		return grid;
	}

	/** A photo taken with the camera, as its result brings it. */
	static void camera(Activity_Reward_Publish rp) {
		photos(rp, "拍照");
		Intent cam = shadowOf(rp).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The result carries an 8 by 8 Bitmap under "data", the extra in which an image-capture
		// result returns its picture.
		shadowOf(rp).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** n device pictures of distinct sizes; the first count of them picked in Activity_SelectPhoto. */
	static File[] select(Activity_Reward_Publish rp, int n, int count) throws Exception {
		File[] files = new File[n];
		Media.paths.clear();
		for (int i = 0; i < n; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".png");
			FileOutputStream out = new FileOutputStream(files[i]);
			// Widths 4 + i give every PNG different bytes, so partlyFailedUploadResent can match
			// each uploaded image to its own file.
			Bitmap.createBitmap(4 + i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Media.paths.add(files[i].getPath());
		}
		// Registered only after Media.paths is filled, so the photo screen's first query sees
		// every file.
		Robolectric.setupContentProvider(Media.class, "media");
		photos(rp, "相册");
		Activity_SelectPhoto sel = next(rp, Activity_SelectPhoto.class);
		GridView g = sel.findViewById(R.id.myGrid);
		for (int i = 0; i < count; i++)
			g.getAdapter().getView(i, null, g).findViewById(R.id.tb_grid_select_toggle).performClick();
		click(sel, R.id.ok_button);
		result(rp, sel);
		return files;
	}

	@Test
	public void guideOpensEachPublishScreen() throws Exception {
		MainActivity main = user("13800000001", "甲");
		int[] entries = { R.id.tv_main_zhui, R.id.tv_main_shang, R.id.tv_main_zhuan };
		// For t from 1 to 3 the title is the t-th character of "追赏转" and indexType is t. Screen 3
		// uses the right web-view button and the others the bottom one; only screen 1 goes to
		// Activity_Entrust_Publish, the others to Activity_OrderList with debt_type t.
		for (int t = 1; t <= 3; t++) {
			click(main, entries[t - 1]);
			Activity_Publish_Demo demo = next(main, Activity_Publish_Demo.class);
			assertEquals("追赏转".substring(t - 1, t), shown(demo, R.id.tv_titlebar_title));
			assertEquals(ApiUrls.URL_PUBLISH_DEMO + "&userId=" + UserManager.getUser().getId() + "&token=" + UserManager.getUser().getToken()
					+ "&indexType=" + t, shadowOf((WebView) demo.findViewById(R.id.wv_debt_detial)).getLastLoadedUrl());
			click(demo, t == 3 ? R.id.btn_webview_right : R.id.btn_webview_bottom);
			Intent started = shadowOf(demo).getNextStartedActivity();
			assertEquals((t == 1 ? Activity_Entrust_Publish.class : Activity_OrderList.class).getName(), started.getComponent().getClassName());
			if (t > 1) {
				assertEquals(String.valueOf(t), started.getStringExtra("debt_type"));
				click(demo, R.id.btn_webview_left);
				// The left button opens the reward form on screen 2 and the debt form on screen 3.
				assertEquals((t == 2 ? Activity_Reward_Publish.class : Activity_Debt_Publish.class).getName(),
						shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void rewardPublishedFromGuide() throws Exception {
		MainActivity main = user("13800000001", "甲");
		Activity_Reward_Publish rp = openReward(main);
		addDebtor(rp, R.id.tv_reward_add, "张三");
		addDebtor(rp, R.id.tv_reward_add, "李四");
		// Deleting the first debtor moves the second up into slot 1 and hides slot 2.
		click(rp, R.id.tv_debt_delete_1);
		assertEquals("李四", shown(rp, R.id.tv_debt_debtName));
		assertEquals(View.GONE, rp.findViewById(R.id.ll_debtor_2).getVisibility());
		fillReward(rp);
		assertEquals("987.60", shown(rp, R.id.tv_reward_reward));
		assertEquals("50.00", shown(rp, R.id.tv_reward_bond));
		// Ten pictures exceed what the form takes, so a toast is expected and the grid stops at 9
		// cells.
		select(rp, 10, 10);
		assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
		assertEquals(9, photos(rp, null).getAdapter().getCount());
		photos(rp, null).performItemClick(null, 0, 0);
		Activity_Gallery gallery = next(rp, Activity_Gallery.class);
		// The gallery's title-bar right button removes the picture shown, leaving the count at
		// "1/8".
		click(gallery, R.id.tv_titlebar_right);
		assertEquals("1/8", shown(gallery, R.id.tv_titlebar_title));
		click(gallery, R.id.tv_titlebar_left);
		result(rp, gallery);
		camera(rp);
		// The camera picture fills the place freed in the gallery, bringing the grid back to 9.
		assertEquals(9, photos(rp, null).getAdapter().getCount());
		click(rp, R.id.tv_titlebar_left);
		assertTrue(rp.isFinishing());

		// Leaving the form kept a draft, so the debtor, commission and pictures come back on
		// reopening; the agreement box is checked again before submitting.
		Activity_Reward_Publish again = openReward(main);
		assertEquals("李四", shown(again, R.id.tv_debt_debtName));
		assertEquals("987.60", shown(again, R.id.tv_reward_reward));
		assertEquals(9, photos(again, null).getAdapter().getCount());
		((CheckBox) again.findViewById(R.id.cb_reward_agree)).setChecked(true);
		submitted(again, "发布成功");
		assertTrue(again.isFinishing());
		click(main, R.id.tv_main_tab1);
		assertTrue(texts(list(main, R.id.main_listView)).contains("强执悬赏"));
	}

	/**
	 * Activity_Debt_Publish is passed here too, so it must be an Activity_Entrust_Publish
	 * subclass. With an appointee, an unknown number is tried first and must be refused before the
	 * given one succeeds.
	 */
	static void publish(Activity_Entrust_Publish ep, String price, String appoint) throws Exception {
		addDebtor(ep, R.id.tv_publish_debtor, "王五");
		text(ep, R.id.et_publish_price, price);
		if (appoint != null) {
			text(ep, R.id.et_publish_appoint, "13900000000");
			submitted(ep, "指派用户不存在");
			text(ep, R.id.et_publish_appoint, appoint);
		}
		submitted(ep, "发布成功");
		assertTrue(ep.isFinishing());
	}

	@Test
	public void entrustAndDebtPublished() throws Exception {
		// The second account is registered first so the entrust form can be appointed to it.
		user("13800000002", "乙");
		MainActivity main = user("13800000001", "甲");
		click(main, R.id.tv_main_zhui);
		Activity_Publish_Demo demo = next(main, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_bottom);
		publish(next(demo, Activity_Entrust_Publish.class), "5000", "13800000002");
		click(main, R.id.tv_main_zhuan);
		demo = next(main, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_left);
		Activity_Debt_Publish dp = next(demo, Activity_Debt_Publish.class);
		assertEquals(View.GONE, dp.findViewById(R.id.et_publish_appoint).getVisibility());
		publish(dp, "8000", null);
		click(main, R.id.tv_main_tab1);
		// The first hub tab is expected to list 4 rows once both orders are published.
		assertEquals(4, list(main, R.id.main_listView).getAdapter().getCount());
		click(main, R.id.tv_main_zhuan);
		demo = next(main, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_right);
		assertTrue(texts(list(next(demo, Activity_OrderList.class), R.id.order_listView)).contains("债务金额：8000元"));

		// With the first user still logged in, user() builds the login screen directly; the
		// appointee then sees the entrust order on tab 2 with a badge of 1.
		MainActivity appointee = user("13800000002", null);
		click(appointee, R.id.tv_main_tab2);
		assertTrue(texts(list(appointee, R.id.main_listView)).contains("委托追债"));
		assertEquals("1", shown(appointee, R.id.tv_main_badge));
	}

	@Test
	public void rewardChecksInOnScreenOrder() throws Exception {
		Activity_Reward_Publish rp = openReward(user("13800000001", "甲"));
		submitted(rp, "请添加债务人信息！");
		addDebtor(rp, R.id.tv_reward_add, "张三");
		submitted(rp, "债权类别不能为空");
		click(rp, R.id.tv_reward_category);
		pick("其他");
		// each row: field, value, the toast the next submit shows
		Object[][] steps = { { 0, "", "其他类别说明不能为空" }, { R.id.et_reward_otherCat, "借款$", "其他类别说明格式不正确" },
				{ R.id.et_reward_otherCat, "借款", "债权总额不能为空" }, { R.id.et_reward_debtTotal, "100", null },
				{ R.id.et_reward_principal, "60", null }, { R.id.et_reward_derivative, "40.005", "债权总额不能小于本金与衍生费用之和" },
				{ R.id.et_reward_derivative, "40.004", "判决日期不能为空" }, { ResourceIds.Id.submit, null, "判决法院不能为空" },
				{ R.id.et_reward_court, "<法院>", "判决法院格式不正确" }, { R.id.et_reward_court, "北京市第一中级人民法院", "判决书编号不能为空" },
				{ R.id.et_reward_courtCode, "2020京01民初1号", null }, { R.id.et_reward_detail, "说明$", "债权说明格式不正确" },
				{ R.id.et_reward_detail, "", "悬赏比例不能为空" }, { R.id.et_reward_reward, "8", "保证金不能为空" },
				{ R.id.et_reward_bond, "1", "履行期限不能为空" }, { R.id.tv_reward_cashDate, "不限", "请先阅读并同意服务协议" },
				{ R.id.cb_reward_agree, null, "请至少选择一张图片！" } };
		for (Object[] s : steps) {
			// The id picks the action: submit opens the date picker and accepts it,
			// tv_reward_cashDate picks s[1] from the sheet, cb_reward_agree toggles the box, 0
			// changes nothing and any other id receives s[1] as text. A null toast means no submit
			// yet. Against a total of 100 with principal 60, a derivative of 40.005 must fail and
			// 40.004 pass, so the sum is compared at cent precision.
			int id = (Integer) s[0];
			if (id == ResourceIds.Id.submit) {
				click(rp, R.id.tv_reward_creatTime);
				dialogClick(id);
			} else if (id == R.id.tv_reward_cashDate) {
				click(rp, id);
				pick((String) s[1]);
			} else if (id == R.id.cb_reward_agree) {
				click(rp, id);
			} else if (id != 0) {
				text(rp, id, (String) s[1]);
			}
			if (s[2] != null)
				submitted(rp, (String) s[2]);
		}
		// A camera picture supplies the one image the last check asks for.
		camera(rp);
		click(rp, R.id.tv_reward_submit); // a valid form asks for the payment password before anything is sent
		pay("");
		assertEquals("支付密码不能为空！", ShadowToast.getTextOfLatestToast());
		click(rp, R.id.tv_reward_submit);
		pay("abc");
		assertEquals("支付密码格式不正确!", ShadowToast.getTextOfLatestToast());
		// submitted() enters the correct password itself, since the form asks for it again.
		submitted(rp, "发布成功");
	}

	@Test
	public void commissionAndBondRatio() throws Exception {
		Activity_Reward_Publish rp = openReward(user("13800000001", "甲"));
		addDebtor(rp, R.id.tv_reward_add, "张三");
		fillReward(rp);
		text(rp, R.id.et_reward_reward, "8.005");
		// 8.005% of 12345 is 988.21725, shown rounded as 988.22.
		assertEquals("988.22", shown(rp, R.id.tv_reward_reward));
		text(rp, R.id.et_reward_bond, "988.23");
		// A bond of 988.23 exceeds the 988.22 commission, so both the bond field and its ratio are
		// emptied.
		assertEquals("", shown(rp, R.id.et_reward_bond) + shown(rp, R.id.tv_reward_bond));
		text(rp, R.id.et_reward_bond, "988.22");
		assertEquals("100.00", shown(rp, R.id.tv_reward_bond));
		text(rp, R.id.et_reward_reward, "1");
		// At 1% the commission is 123.45, and the bond field is emptied.
		assertEquals("123.45|", shown(rp, R.id.tv_reward_reward) + "|" + shown(rp, R.id.et_reward_bond));
		text(rp, R.id.et_reward_bond, "100");
		// 100 / 123.45 = 0.81004, shown as 81.00.
		assertEquals("81.00", shown(rp, R.id.tv_reward_bond));
		text(rp, R.id.et_reward_debtTotal, "20000");
		// Raising the total to 20000 recomputes both: 1% gives 200.00, and the bond of 100 becomes
		// 100 / 200 = 50.00.
		assertEquals("200.00 50.00", shown(rp, R.id.tv_reward_reward) + " " + shown(rp, R.id.tv_reward_bond));
		camera(rp);
		submitted(rp, "发布成功");
	}

	@Test
	public void draftKeysAndThreeDebtors() throws Exception {
		MainActivity main = user("13800000001", "甲");
		Activity_Reward_Publish rp = openReward(main);
		for (String name : new String[] { "张三", "李四", "王五" })
			addDebtor(rp, R.id.tv_reward_add, name);
		click(rp, R.id.tv_reward_add);
		// A fourth debtor is refused with a toast, and no Activity_Debtor is started.
		assertEquals("最多只能添加3个债务人！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rp).getNextStartedActivity());
		text(rp, R.id.et_reward_debtTotal, "12345");
		text(rp, R.id.et_reward_reward, "8");
		click(rp, R.id.tv_titlebar_left);
		// Keys the draft is expected to hold in CasePrefs after the form is left; each debtor's
		// name has its own key and the address keys hold the picker's first entry.
		String[][] keys = { { "debter_name", "张三" }, { "debter_name2", "李四" }, { "debter_name3", "王五" },
				{ "debter_address_brief_1", "北京市#北京市#东城区" }, { "debter_address_brief_3_1", "北京市#北京市#东城区" },
				{ "debt_price", "12345" }, { "debt_commission", "987.60" } };
		for (String[] kv : keys)
			assertEquals(kv[1], CasePrefs.getString(rp, kv[0], null));
		Activity_Reward_Publish again = openReward(main);
		assertEquals("王五", shown(again, R.id.tv_debt_debtName_3));
		click(again, R.id.tv_titlebar_left);
		assertEquals("王五", CasePrefs.getString(rp, "debter_name3", null));
		CaseBean draft = CasePrefs.loadCase();
		draft.getDebtorBeans().remove(2);
		// A draft saved through CasePrefs directly is read back with the shortened debtor list.
		CasePrefs.saveCase(draft); // saved again with one debtor fewer
		assertEquals(2, CasePrefs.loadCase().getDebtorBeans().size());
		Activity_Reward_Publish cleared = openReward(main);
		// The title-bar right button with "确定" empties the form, so the next submit fails at the
		// first check, the missing debtor.
		click(cleared, R.id.tv_titlebar_right);
		pick("确定");
		submitted(cleared, "请添加债务人信息！");
	}

	@Test
	public void partlyFailedUploadResent() throws Exception {
		MainActivity main = user("13800000001", "甲");
		Activity_Reward_Publish rp = openReward(main);
		addDebtor(rp, R.id.tv_reward_add, "张三");
		fillReward(rp);
		File[] files = select(rp, 3, 3);
		File away = new File(files[0].getParent(), "away");
		// Moving two of the three picked files away makes the first upload fail; each later
		// attempt restores one more file, and only the third, with all files present, succeeds.
		assertTrue(files[1].renameTo(away) && files[2].renameTo(new File(away + "2")));
		submitted(rp, "发布失败，请重新尝试！");
		assertTrue(new File(away + "2").renameTo(files[2]));
		submitted(rp, "发布失败，请重新尝试！");
		assertTrue(away.renameTo(files[1]));
		submitted(rp, "发布成功");
		click(main, R.id.tv_main_tab0);
		list(main, R.id.main_listView).performItemClick(null, 1, 0);
		String page = get(shadowOf((WebView) next(main, OrderDetailActivity.class).findViewById(R.id.webView)).getLastLoadedUrl());
		// get() reads one char per byte, so re-encoding as ISO-8859-1 and decoding as UTF-8
		// recovers the page text before it is searched for img tags.
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(new String(page.getBytes("ISO-8859-1"), "UTF-8"));
		for (File f : files) {
			assertTrue(img.find());
			// Each image is compared byte for byte with its file, in picking order, so the
			// pictures must be uploaded unchanged and kept in that order.
			assertArrayEquals(Files.readAllBytes(f.toPath()), get(img.group(1)).getBytes("ISO-8859-1"));
		}
	}

	/** What url serves, one char a byte. */
	static String get(String url) throws Exception {
		// Reads one byte at a time until read() returns -1; ISO-8859-1 maps each byte from 0 to
		// 255 to one char, so callers get the exact bytes back with getBytes("ISO-8859-1").
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toString("ISO-8859-1");
	}
}
