package com.app.rrzclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.CasePrefs;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublishTest extends AppTestBase {

	/** The device's pictures as MediaStore answers them. */
	public static class Media extends android.content.ContentProvider {
		static final java.util.List<String> paths = new java.util.ArrayList<>();

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] cols, String sel, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(cols);
			for (int i = 0; uri.getPath().endsWith("media") && i < paths.size(); i++)
				c.addRow(new Object[] { i + 1, paths.get(i), "1", "相机" });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(android.net.Uri uri) { return null; }
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Registers as Activity_Register posts, starts the app and logs in from the hub's 我的 through Activity_Login. */
	static MainActivity user(String phone, String nick) throws Exception {
		if (nick != null) {
		BaseActivity.post(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", phone).put("category", Constants.VERIFY_CODE_CATEGORY), 5000);
		JSONObject reg = new JSONObject().put("phone", phone).put("code", StubServer.codeFor(phone)).put("type", "2").put("nick", nick)
				.put("password", PasswordEncoder.encode("abc123")).put("finder_phone", "");
		assertEquals("200", BaseActivity.post(ApiUrls.REGISTER, reg, 5000).getString("status"));
		}
		Activity_Login login;
		if (UserManager.getUser().getId().isEmpty()) {
			CasePrefs.clearAll(RuntimeEnvironment.getApplication()); // a fresh install: CasePrefs keeps an earlier test's file open
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.app.rrzclient");
			LeadingActivity guide = next(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get(), LeadingActivity.class);
			click(guide, R.id.bt_guide_start);
			MainActivity main = next(guide, MainActivity.class);
			click(main, R.id.tv_titlebar_right);
			login = next(main, Activity_Login.class);
		} else {
			login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		}
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText("abc123");
		login.findViewById(R.id.tv_login_submit).performClick();
		return next(login, MainActivity.class);
	}

	/** Hands a finished screen's result to the screen that started it, parcelled as Android passes it. */
	static void result(Activity to, Activity from) {
		android.os.Parcel p = android.os.Parcel.obtain();
		Shadows.shadowOf(from).getResultIntent().writeToParcel(p, 0);
		p.setDataPosition(0);
		Shadows.shadowOf(to).receiveResult(new Intent(to, from.getClass()), Shadows.shadowOf(from).getResultCode(), Intent.CREATOR.createFromParcel(p));
		p.recycle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static View find(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void pick(String text) {
		find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A debtor named name with the picker's first address, through Activity_Debtor and its result. */
	static void addDebtor(Activity rp, int add, String name) throws Exception {
		click(rp, add);
		Activity_Debtor d = next(rp, Activity_Debtor.class);
		text(d, R.id.et_debtor_name, name);
		click(d, R.id.tv_debtor_address1);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.zensavia.resources.ResourceIds.Id.btn_confirm).performClick();
		click(d, R.id.tv_titlebar_right);
		result(rp, d);
	}

	/** Fills the reward form: 民间借贷, a date, 15天, 12345 (10000 + 2000) at 8%, bond 493.8, agreed. */
	static void fillReward(Activity_Reward_Publish rp) throws Exception {
		click(rp, R.id.tv_reward_category);
		pick("民间借贷");
		click(rp, R.id.tv_reward_creatTime);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.zensavia.resources.ResourceIds.Id.submit).performClick();
		click(rp, R.id.tv_reward_cashDate);
		pick("15天");
		text(rp, R.id.et_reward_debtTotal, "12345");
		text(rp, R.id.et_reward_principal, "10000");
		text(rp, R.id.et_reward_derivative, "2000");
		text(rp, R.id.et_reward_court, "北京市第一中级人民法院");
		text(rp, R.id.et_reward_courtCode, "2020京01民初1号");
		text(rp, R.id.et_reward_reward, "8");
		text(rp, R.id.et_reward_bond, "493.8");
		((android.widget.CheckBox) rp.findViewById(R.id.cb_reward_agree)).setChecked(true);
	}

	/** A photo taken with the camera, as its result brings it. */
	static void camera(Activity_Reward_Publish rp) {
		android.widget.GridView grid = rp.findViewById(R.id.gv_reward_photo);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		pick("拍照");
		Intent cam = Shadows.shadowOf(rp).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Shadows.shadowOf(rp).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
	}

	static android.widget.ListView list(Activity a, int id) throws Exception {
		final android.widget.ListView lv = ((com.app.rrzclient.view.PullDownView) a.findViewById(id)).getListView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		return lv;
	}

	static String shown(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The hub's 赏 opens the guide; its 我要发布 button (left, hidden for type 2) opens the reward form. */
	static Activity_Reward_Publish openReward(MainActivity main) throws Exception {
		click(main, R.id.tv_main_shang);
		Activity_Publish_Demo demo = next(main, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_left);
		return next(demo, Activity_Reward_Publish.class);
	}

	/** Device pictures of distinct sizes, as MediaStore lists them. */
	static java.io.File[] device(int n) throws Exception {
		java.io.File[] files = new java.io.File[n];
		Media.paths.clear();
		for (int i = 0; i < n; i++) {
			files[i] = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".png");
			java.io.FileOutputStream out = new java.io.FileOutputStream(files[i]);
			android.graphics.Bitmap.createBitmap(4 + i, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Media.paths.add(files[i].getPath());
		}
		Robolectric.setupContentProvider(Media.class, "media");
		return files;
	}

	/** Picks the first n device pictures in Activity_SelectPhoto and brings its result back. */
	static void select(Activity_Reward_Publish rp, int n) throws Exception {
		android.widget.GridView grid = rp.findViewById(R.id.gv_reward_photo);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		pick("相册");
		Activity_SelectPhoto sel = next(rp, Activity_SelectPhoto.class);
		android.widget.GridView g = sel.findViewById(R.id.myGrid);
		for (int i = 0; i < n; i++)
			g.getAdapter().getView(i, null, g).findViewById(R.id.tb_grid_select_toggle).performClick();
		click(sel, R.id.ok_button);
		result(rp, sel);
	}

	@Test
	public void guideOpensEachPublishScreen() throws Exception {
		MainActivity main = user("13800000001", "甲");
		String[] titles = { "追", "赏", "转" };
		int[] entries = { R.id.tv_main_zhui, R.id.tv_main_shang, R.id.tv_main_zhuan };
		for (int t = 1; t <= 3; t++) {
			click(main, entries[t - 1]);
			Activity_Publish_Demo demo = next(main, Activity_Publish_Demo.class);
			assertEquals(titles[t - 1], shown(demo, R.id.tv_titlebar_title));
			assertEquals(ApiUrls.URL_PUBLISH_DEMO + "&userId=" + UserManager.getUser().getId() + "&token=" + UserManager.getUser().getToken()
					+ "&indexType=" + t, Shadows.shadowOf((android.webkit.WebView) demo.findViewById(R.id.wv_debt_detial)).getLastLoadedUrl());
			click(demo, t == 3 ? R.id.btn_webview_right : R.id.btn_webview_bottom);
			Intent started = Shadows.shadowOf(demo).getNextStartedActivity();
			assertEquals((t == 1 ? Activity_Entrust_Publish.class : Activity_OrderList.class).getName(), started.getComponent().getClassName());
			if (t > 1) {
				assertEquals(String.valueOf(t), started.getStringExtra("debt_type"));
				click(demo, R.id.btn_webview_left);
				assertEquals((t == 2 ? Activity_Reward_Publish.class : Activity_Debt_Publish.class).getName(),
						Shadows.shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void rewardPublishedFromGuide() throws Exception {
		MainActivity main = user("13800000001", "甲");
		Activity_Reward_Publish rp = openReward(main);
		addDebtor(rp, R.id.tv_reward_add, "张三");
		addDebtor(rp, R.id.tv_reward_add, "李四");
		click(rp, R.id.tv_debt_delete_1);
		assertEquals("李四", shown(rp, R.id.tv_debt_debtName));
		assertEquals(View.GONE, rp.findViewById(R.id.ll_debtor_2).getVisibility());
		fillReward(rp);
		assertEquals("987.60", shown(rp, R.id.tv_reward_reward));
		assertEquals("50.00", shown(rp, R.id.tv_reward_bond));
		device(10);
		select(rp, 10);
		assertEquals("超出可选图片张数", ShadowToast.getTextOfLatestToast());
		android.widget.GridView grid = rp.findViewById(R.id.gv_reward_photo);
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Activity_Gallery gallery = next(rp, Activity_Gallery.class);
		click(gallery, R.id.tv_titlebar_right);
		assertEquals("1/8", shown(gallery, R.id.tv_titlebar_title));
		click(gallery, R.id.tv_titlebar_left);
		result(rp, gallery);
		camera(rp);
		assertEquals(9, grid.getAdapter().getCount());
		click(rp, R.id.tv_titlebar_left);
		assertTrue(rp.isFinishing());

		Activity_Reward_Publish again = openReward(main);
		assertEquals("李四", shown(again, R.id.tv_debt_debtName));
		assertEquals("987.60", shown(again, R.id.tv_reward_reward));
		assertEquals(9, ((android.widget.GridView) again.findViewById(R.id.gv_reward_photo)).getAdapter().getCount());
		((android.widget.CheckBox) again.findViewById(R.id.cb_reward_agree)).setChecked(true);
		click(again, R.id.tv_reward_submit);
		waitFor(() -> again.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		click(main, R.id.tv_main_tab1);
		assertTrue(texts(list(main, R.id.main_listView)).contains("债务人：李四"));
	}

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

	static void submitted(Activity a, String toast) throws Exception {
		ShadowToast.reset();
		click(a, a instanceof Activity_Reward_Publish ? R.id.tv_reward_submit : R.id.tv_publish_submit);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void entrustAndDebtPublished() throws Exception {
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
		assertEquals(4, list(main, R.id.main_listView).getAdapter().getCount());
		click(main, R.id.tv_main_zhuan);
		demo = next(main, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_right);
		assertTrue(texts(list(next(demo, Activity_OrderList.class), R.id.order_listView)).contains("债务金额：8000元"));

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
		submitted(rp, "其他类别说明不能为空");
		text(rp, R.id.et_reward_otherCat, "借款$");
		submitted(rp, "其他类别说明格式不正确");
		text(rp, R.id.et_reward_otherCat, "借款");
		submitted(rp, "债权总额不能为空");
		text(rp, R.id.et_reward_debtTotal, "100");
		text(rp, R.id.et_reward_principal, "60");
		text(rp, R.id.et_reward_derivative, "40.005");
		submitted(rp, "债权总额不能小于本金与衍生费用之和");
		text(rp, R.id.et_reward_derivative, "40.004");
		submitted(rp, "判决日期不能为空");
		click(rp, R.id.tv_reward_creatTime);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.zensavia.resources.ResourceIds.Id.submit).performClick();
		submitted(rp, "判决法院不能为空");
		text(rp, R.id.et_reward_court, "<法院>");
		submitted(rp, "判决法院格式不正确");
		text(rp, R.id.et_reward_court, "北京市第一中级人民法院");
		submitted(rp, "判决书编号不能为空");
		text(rp, R.id.et_reward_courtCode, "2020京01民初1号");
		text(rp, R.id.et_reward_detail, "说明$");
		submitted(rp, "债权说明格式不正确");
		text(rp, R.id.et_reward_detail, "");
		submitted(rp, "悬赏比例不能为空");
		text(rp, R.id.et_reward_reward, "8");
		submitted(rp, "保证金不能为空");
		text(rp, R.id.et_reward_bond, "1");
		submitted(rp, "履行期限不能为空");
		click(rp, R.id.tv_reward_cashDate);
		pick("不限");
		submitted(rp, "请先阅读并同意服务协议");
		((android.widget.CheckBox) rp.findViewById(R.id.cb_reward_agree)).setChecked(true);
		submitted(rp, "请至少选择一张图片！");
		camera(rp);
		submitted(rp, "发布成功");
	}

	@Test
	public void commissionAndBondRatio() throws Exception {
		Activity_Reward_Publish rp = openReward(user("13800000001", "甲"));
		addDebtor(rp, R.id.tv_reward_add, "张三");
		fillReward(rp);
		text(rp, R.id.et_reward_reward, "8.005");
		assertEquals("988.22", shown(rp, R.id.tv_reward_reward));
		text(rp, R.id.et_reward_bond, "988.23");
		assertEquals("", shown(rp, R.id.et_reward_bond) + shown(rp, R.id.tv_reward_bond));
		text(rp, R.id.et_reward_bond, "988.22");
		assertEquals("100.00", shown(rp, R.id.tv_reward_bond));
		text(rp, R.id.et_reward_reward, "1");
		assertEquals("123.45", shown(rp, R.id.tv_reward_reward));
		camera(rp);
		submitted(rp, "托管赏金不能大于赏金");
		assertTrue(!rp.isFinishing());
		text(rp, R.id.et_reward_bond, "100");
		assertEquals("81.00", shown(rp, R.id.tv_reward_bond));
		submitted(rp, "发布成功");
	}

	@Test
	public void draftKeysAndThreeDebtors() throws Exception {
		MainActivity main = user("13800000001", "甲");
		Activity_Reward_Publish rp = openReward(main);
		for (String name : new String[] { "张三", "李四", "王五", "赵六" })
			addDebtor(rp, R.id.tv_reward_add, name);
		text(rp, R.id.et_reward_debtTotal, "12345");
		text(rp, R.id.et_reward_reward, "8");
		click(rp, R.id.tv_titlebar_left);
		android.content.Context app = RuntimeEnvironment.getApplication();
		String[][] keys = { { "debter_name", "张三" }, { "debter_name2", "李四" }, { "debter_name4", "赵六" },
				{ "debter_address_brief_1", "北京市#北京市#东城区" }, { "debter_address_brief_3_1", "北京市#北京市#东城区" },
				{ "debt_price", "12345" }, { "debt_commission", "987.60" } };
		for (String[] kv : keys)
			assertEquals(kv[1], CasePrefs.getString(app, kv[0], null));
		Activity_Reward_Publish again = openReward(main);
		assertEquals("王五", shown(again, R.id.tv_debt_debtName_3));
		click(again, R.id.tv_titlebar_left);
		assertEquals("王五", CasePrefs.getString(app, "debter_name3", null));
		assertEquals(null, CasePrefs.getString(app, "debter_name4", null));
	}

	@Test
	public void partlyFailedUploadResent() throws Exception {
		MainActivity main = user("13800000001", "甲");
		Activity_Reward_Publish rp = openReward(main);
		addDebtor(rp, R.id.tv_reward_add, "张三");
		fillReward(rp);
		java.io.File[] files = device(3);
		select(rp, 3);
		java.io.File away = new java.io.File(files[0].getParent(), "away");
		assertTrue(files[1].renameTo(away) && files[2].renameTo(new java.io.File(away + "2")));
		submitted(rp, "发布失败，请重新尝试！");
		assertTrue(new java.io.File(away + "2").renameTo(files[2]));
		submitted(rp, "发布失败，请重新尝试！");
		assertTrue(away.renameTo(files[1]));
		submitted(rp, "发布成功");
		click(main, R.id.tv_main_tab0);
		list(main, R.id.main_listView).performItemClick(null, 1, 0);
		String page = get(Shadows.shadowOf((android.webkit.WebView) next(main, OrderDetailActivity.class).findViewById(R.id.webView)).getLastLoadedUrl());
		java.util.regex.Matcher img = java.util.regex.Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		for (java.io.File f : files) {
			assertTrue(img.find());
			assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(f.toPath()), get(img.group(1)).getBytes("ISO-8859-1")));
		}
	}

	/** What a page or file at url holds, one char a byte unless it is HTML. */
	static String get(String url) throws Exception {
		java.io.InputStream in = new java.net.URL(url).openStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;)
			out.write(b);
		in.close();
		return out.toString(url.contains("/page/") ? "UTF-8" : "ISO-8859-1");
	}
}
