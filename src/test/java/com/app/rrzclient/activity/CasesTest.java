/*
 * Drives the app's case screens end to end under Robolectric against StubServer. Static helpers
 * register or log in users by posting the same JSON the screens post, publish debts of several
 * kinds, then open MainActivity and walk its screens by clicking views, tapping dialog and
 * list-bar text, and feeding detail pages through the WebView bridge. Each test sets up data as
 * the publishing user, then registers or logs in a second user, because call signs every request
 * with whichever user UserManager saved last. List helpers read rows through the
 * HeaderViewListAdapter that PullDownView's ListView holds, so adapter positions are offset by one
 * header.
 */
package com.app.rrzclient.activity;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.server.StubServer;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cases as two users run them from MainActivity: search, lists, details, favourites, grab, purchase intent. */
public class CasesTest extends AppTestBase {
	/**
	 * PUB and GRAB are the two users' phones. An area string keeps its '#'-joined codes before the
	 * '|' and the matching '#'-joined names after it; debt() splits it there.
	 */
	static final String PUB = "13900000001", GRAB = "13900000002", BJ = "110000#110100#110101|北京市#北京市#东城区",
			SH = "310000#310100#310101|上海市#上海市#黄浦区";

	/** Registers as Activity_Register posts and keeps the server's user as the logged-in one. */
	static UserBean reg(String phone) throws Exception {
		// Sends a code first, as the register screen does; the register body then carries the code
		// read back through StubServer.codeFor.
		call(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", phone).put("category", "1"));
		// The nick ends with the phone's eleventh character, so PUB becomes 昵称1 and GRAB 昵称2,
		// which the confirm-screen check in the grab test relies on.
		UserBean u = JsonUtils.parseObject(call(ApiUrls.REGISTER, new JSONObject().put("phone", phone).put("type", "2")
				.put("code", StubServer.codeFor(phone)).put("password", PasswordEncoder.encode("abc123")).put("nick", "昵称" + phone.charAt(10))), UserBean.class);
		// Saving makes this user the signer of every later call, so registering GRAB after PUB
		// switches all following requests to GRAB.
		UserManager.saveUser(u);
		return u;
	}

	/** Logs in as Activity_Login posts and keeps the server's user. */
	static UserBean login(String phone) throws Exception {
		UserBean u = JsonUtils.parseObject(call(ApiUrls.LOGIN_URL, new JSONObject().put("phone", phone).put("password", PasswordEncoder.encode("abc123"))), UserBean.class);
		UserManager.saveUser(u);
		return u;
	}

	/** Posts as BaseActivity.postJson does and answers the reply's data. */
	static JSONObject call(String url, JSONObject json) throws Exception {
		// Writes user_id and token of the currently saved user into the caller's own JSONObject
		// before posting it.
		json.put("user_id", UserManager.getUser().getId()).put("token", UserManager.getUser().getToken());
		JSONObject reply = BaseActivity.post(url, json, 5000);
		// Any status other than "200" fails the test, with the server's msg as the failure text;
		// optJSONObject yields null when the reply has no data object.
		assertEquals(reply.optString("msg"), "200", reply.optString("status"));
		return reply.optJSONObject("data");
	}

	/**
	 * Builds the minimal debt body. split takes a regex, hence the escaped '|'; an area without a
	 * '|' would throw on a[1].
	 */
	static JSONObject debt(String debtor, String price, String area) throws Exception {
		String[] a = area.split("\\|");
		return new JSONObject().put("debter_name", debtor).put("debt_price", price).put("debter_address_code_1", a[0])
				.put("debter_address_brief_1", a[1]);
	}

	static String publish(String url, String debtor, String price, String area) throws Exception {
		// Answers the debt_id from the publish reply, for tests that later grab, favourite or
		// match the debt.
		return call(url, debt(debtor, price, area)).getString("debt_id");
	}

	/** A reward debt (10% commission), posted as Activity_Reward_Publish posts it after uploading its image. */
	static String reward(String debtor, String price) throws Exception {
		// Uploads five bytes encoded with flag 0 (Base64.DEFAULT) and keeps the returned url,
		// which the reward body then lists in photo_uri.
		String img = call(ApiUrls.UPLOAD_IMAGE_URL, new JSONObject().put("image", Base64.encodeToString(new byte[] { 1, 2, 3, 4, 5 }, 0))).getString("url");
		// Reward debts always use the BJ area; only the debtor and price vary.
		return call(ApiUrls.PUBLISH_REWARD, debt(debtor, price, BJ).put("debt_category", "1").put("debt_time", "2020-01-01")
				.put("judgment_court", "东城法院").put("judgment_number", "123").put("debt_commission_ratio", "10").put("debt_bond", "1")
				.put("fulfil_term", "30").put("photo_uri", new JSONArray().put(img))).getString("debt_id");
	}

	/**
	 * Same code-then-submit order as reg, with update_flg "5". The reply user replaces the saved
	 * one, and the confirm screens in the grab tests then send the agreement instead of asking for
	 * an email.
	 */
	static void bindEmail(String email) throws Exception {
		call(ApiUrls.SEND_VERIFY_CODE, new JSONObject().put("terminal", email).put("category", "1"));
		UserManager.saveUser(JsonUtils.parseObject(call(ApiUrls.UPDATE_USER_INFO, new JSONObject().put("update_flg", "5")
				.put("email", email).put("code", StubServer.codeFor(email))), UserBean.class));
	}

	static MainActivity main() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// lists begin loading at once.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks the view, then returns the screen that next takes from the activity that did the
	 * click, typed as T.
	 */
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	static PullDownView list(Activity a, int id) {
		return a.findViewById(id);
	}

	/**
	 * Counts only the wrapped adapter, so the header and footer bars are never counted as rows;
	 * with no adapter set yet the count is 0.
	 */
	static int rows(PullDownView list) {
		ListView lv = list.getListView();
		return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Polls through waitFor until the count is exactly n, so an extra row appended later also
	 * keeps it waiting.
	 */
	static void waitRows(final PullDownView list, final int n) throws Exception {
		waitFor(() -> rows(list) == n);
	}

	/**
	 * Renders row i afresh with getView and answers the texts of its views, as the row would show
	 * them.
	 */
	static String row(PullDownView list, int i) {
		ListView lv = list.getListView();
		return texts(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv));
	}

	/**
	 * Waits until row i exists, then clicks ListView position i + 1 because position 0 is the
	 * header; item 0 clicks position 1.
	 */
	static <T extends Activity> T item(Activity a, final PullDownView list, int i, Class<T> cls) throws Exception {
		waitFor(() -> rows(list) > i);
		list.getListView().performItemClick(null, i + 1, i + 1);
		return next(a, cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Depth-first search that clicks the first TextView whose text equals the given one. It
	 * answers true even when performClick returns false, so a match always stops the search.
	 */
	static boolean tap(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick() || true;
		}
		// The instanceof test in the loop condition also guards the cast, so a leaf view that is
		// not a group ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the list's header or footer bar showing the text, as scrolled into view. */
	static boolean bar(PullDownView list, String text) {
		ListView lv = list.getListView();
		// Renders the first and the last adapter positions, which hold the header and the footer,
		// and taps the text in whichever of the two shows it.
		return tap(lv.getAdapter().getView(0, null, lv), text) || tap(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), text);
	}

	static void tapDialog(String text) {
		// The assertion message is the option text, so a missing option is named in the failure.
		assertTrue(text, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
	}

	/**
	 * Opens the field's choice dialog with a click, then taps the option in the newest dialog.
	 */
	static void pick(Activity a, int id, String item) {
		a.findViewById(id).performClick();
		tapDialog(item);
	}

	static void waitToast(final String text) throws Exception {
		// Compares against the latest toast only, so an older toast with the same text does not
		// count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the WebView does with the loaded detail page: its script hands the JsClickInfo to "android", then progress 100. */
	static void page(Activity a) throws Exception {
		// Reads the whole page (the \A delimiter makes next() return the full stream), takes the
		// argument of the first stringify(...)); } in its script, hands it to the "android" bridge
		// as the script would, then reports progress 100 and drains the main looper so work posted
		// by the screen runs.
		BaseWebView w = a.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(w);
		Matcher m = Pattern.compile("stringify\\((.*?)\\)\\);\\}").matcher(new Scanner(new URL(web.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(m.find());
		((BaseWebView.JsBridge) web.getJavascriptInterface("android")).onJSClick(m.group(1));
		web.getWebChromeClient().onProgressChanged(w, 100);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchByEveryFilterThenByHistory() throws Exception {
		// Five debts: transfers differing only by area or price, one reward and one entrust, so
		// each filter below must drop a specific one.
		reg(PUB);
		publish(ApiUrls.PUBLISH_DEBT, "张三", "80000", BJ);
		publish(ApiUrls.PUBLISH_DEBT, "张三", "80000", SH);
		publish(ApiUrls.PUBLISH_DEBT, "张三", "20000", BJ);
		reward("王五", "600000");
		publish(ApiUrls.PUBLISH_ENTRUST, "张三", "80000", BJ);
		reg(GRAB);
		MainActivity main = main();
		SearchActivity search = open(main, R.id.tv_main_search, SearchActivity.class);
		// Type, amount 5-10万, Beijing area and the debtor leave one row: the 80000 Beijing
		// transfer. The Shanghai, 20000, reward and entrust debts each fail one filter.
		pick(search, R.id.tv_search_type, "债权转让");
		pick(search, R.id.tv_search_creditaCount, "5-10万");
		// Confirming the area dialog without choosing keeps its first entries, which the field
		// then shows joined with '-'.
		pick(search, R.id.tv_search_area, "确定");
		assertEquals("北京市-北京市-东城区", text(search, R.id.tv_search_area));
		type(search, R.id.et_search_debtor, "张三");
		PullDownView list = list(open(search, R.id.btn_search, NearbyOrderActivity.class), R.id.custom_listView);
		waitRows(list, 1);
		// The first seven characters are the four-character type name plus " | ".
		assertEquals("债权转让 | ", row(list, 0).substring(0, 7));
		pick(search, R.id.tv_search_type, "不限");
		pick(search, R.id.tv_search_creditaCount, "不限");
		// Only the reward matches a 5-10万 commission: 600000 at 10% is 60000. Clearing the debtor
		// field lets it through.
		pick(search, R.id.tv_search_commission, "5-10万");
		type(search, R.id.et_search_debtor, "");
		list = list(open(search, R.id.btn_search, NearbyOrderActivity.class), R.id.custom_listView);
		waitRows(list, 1);
		assertTrue(row(list, 0).contains("债务人：王五"));

		// The history's first slot holds the debtor name searched first; tapping it searches by
		// name alone.
		SearchActivity again = open(main, R.id.tv_main_search, SearchActivity.class);
		assertEquals("张三", text(again, R.id.tv_debetor1));
		NearbyOrderActivity found = open(again, R.id.tv_debetor1, NearbyOrderActivity.class);
		list = list(found, R.id.custom_listView);
		// Name alone matches four debts: the three transfers and the entrust.
		waitRows(list, 4);
		// Clicking the first row only gives the lawyers-only toast and opens nothing, while the
		// second row opens a detail offering a purchase intent.
		list.getListView().performItemClick(null, 1, 1);
		assertEquals("只有律师登录律师版才能查看案件详情，请找律师朋友合作，祝您成功！", ShadowToast.getTextOfLatestToast());
		CustomWebViewActivity web = item(found, list, 1, CustomWebViewActivity.class);
		assertEquals("我有购买意向", text(web, R.id.btn_custom_next));
	}

	@Test
	public void searchPagesByLastTimeAndKeepsLastFiveNames() throws Exception {
		reg(PUB);
		// Twelve debts with page size ten: the first load shows 10 and "加载更多" appends 2. Row 11
		// holding the first-published debtor shows the list runs newest first.
		for (int i = 0; i < 12; i++) {
			publish(ApiUrls.PUBLISH_DEBT, "赵" + i, "1000", BJ);
		}
		reg(GRAB);
		MainActivity main = main();
		SearchActivity search = open(main, R.id.tv_main_search, SearchActivity.class);
		// History keeps five names, newest first, and a repeated name is not moved. After 甲 乙 丙 丁
		// 戊 it reads 戊丁丙乙甲; the second 乙 leaves it unchanged; the final search pushes 甲 out.
		for (String name : new String[] { "甲", "乙", "丙", "丁", "戊", "乙" }) {
			type(search, R.id.et_search_debtor, name);
			search.findViewById(R.id.btn_search).performClick();
			// Takes each started intent off the queue, so the one that open returns next comes
			// from the final search.
			shadowOf(search).getNextStartedActivity();
		}
		type(search, R.id.et_search_debtor, "赵");
		PullDownView list = list(open(search, R.id.btn_search, NearbyOrderActivity.class), R.id.custom_listView);
		waitRows(list, 10);
		assertTrue(bar(list, "加载更多"));
		waitRows(list, 12);
		assertTrue(row(list, 11).contains("赵0"));
		SearchActivity again = open(main, R.id.tv_main_search, SearchActivity.class);
		String names = "";
		for (int id : new int[] { R.id.tv_debetor1, R.id.tv_debetor2, R.id.tv_debetor3, R.id.tv_debetor4, R.id.tv_debetor5 }) {
			names += text(again, id);
		}
		assertEquals("赵戊丁丙乙", names);
	}

	@Test
	public void orderListRefreshReplacesAndMoreAppends() throws Exception {
		reg(PUB);
		// Eleven transfers and one reward; the transfer list never shows the reward, so it holds
		// 10 rows, then 11.
		for (int i = 0; i < 11; i++) {
			publish(ApiUrls.PUBLISH_DEBT, "钱" + i, "50000", BJ);
		}
		reward("孙", "1000");
		reg(GRAB);
		Activity_OrderList orders = open(open(main(), R.id.tv_main_zhuan, Activity_Publish_Demo.class), R.id.btn_webview_right,
				Activity_OrderList.class);
		PullDownView list = list(orders, R.id.order_listView);
		waitRows(list, 10);
		assertTrue(row(list, 0).contains("债务金额：50000元 |  | 地区"));
		assertTrue(row(list, 0).contains("地区：北京市 东城区 | 债务人：钱10"));
		assertTrue(bar(list, "加载更多"));
		waitRows(list, 11);
		// Resuming reloads the first page, replacing the 11 loaded rows with 10 rather than
		// appending.
		orders.onResume(); // back from a row's detail
		waitRows(list, 10);
		assertTrue(bar(list, "加载更多"));
		waitRows(list, 11);
		// The refresh tap must return and reload to 10 rows within 1000 ms, so the reload cannot
		// run on the main thread.
		long start = System.currentTimeMillis();
		assertTrue(bar(list, "下拉或点击刷新"));
		waitRows(list, 10);
		assertTrue("the refresh held the main thread", System.currentTimeMillis() - start < 1000);
	}

	@Test
	public void grabbedCasesListsAndDetail() throws Exception {
		// GRAB grabs PUB's reward through the API, so both My Orders and the received list show it
		// without any screen flow.
		UserBean pub = reg(PUB);
		String id = reward("吴", "1000");
		reg(GRAB);
		call(ApiUrls.GRAB_ORDER, new JSONObject().put("dept_id", id));
		MainActivity main = main();
		Activity_MyOrder mine = open(main, R.id.tv_main_order, Activity_MyOrder.class);
		MyOrderDetailActivity detail = item(mine, list(mine, R.id.custom_listView), 0, MyOrderDetailActivity.class);
		assertEquals(id, detail.getIntent().getStringExtra("orderId"));
		assertTrue(shadowOf((BaseWebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().contains("debt_detail?debtId=" + id + "&"));
		// Chat from the detail opens with the publisher's id, not the viewer's.
		Activity_Chat chat = open(detail, R.id.btn_webview_im, Activity_Chat.class);
		assertEquals(pub.getId(), chat.getIntent().getStringExtra("userId"));

		Activity_Me_ReceiveOrder received = open(main, R.id.tv_main_receive, Activity_Me_ReceiveOrder.class);
		PullDownView list = list(received, R.id.order_listView);
		waitRows(list, 1);
		received.findViewById(R.id.btn_order_zhuan).performClick();
		// The transfer tab has no grabbed debt, so it ends on the 暂无数据 placeholder with zero rows.
		waitFor(() -> texts(received.getWindow().getDecorView()).contains("暂无数据"));
		assertEquals(0, rows(list));
		ViewGroup parent = (ViewGroup) list.getListView().getParent();
		int views = parent.getChildCount();
		// Reloading an empty tab must reuse the placeholder; the child count of the list's parent
		// stays the same. The wait for the dialog to close ensures the reload finished before
		// counting.
		received.onResume(); // the empty tab reloads: still one placeholder
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(views, parent.getChildCount());
		received.findViewById(R.id.btn_order_shang).performClick();
		// Switching back to the reward tab shows its one row without a wait.
		assertEquals(1, rows(list));
		CustomWebViewActivity web = item(received, list, 0, CustomWebViewActivity.class);
		// A grabbed reward's detail hides the next button and loads the order_detail page for that
		// debt.
		assertEquals(View.GONE, web.findViewById(R.id.btn_custom_next).getVisibility());
		assertTrue(shadowOf((BaseWebView) web.findViewById(R.id.webView)).getLastLoadedUrl().contains("order_detail?debtId=" + id));
	}

	@Test
	public void receivedTabStartsFromItsFirstPage() throws Exception {
		reg(PUB);
		List<String> ids = new ArrayList<>();
		// Eleven rewards and one transfer, all grabbed, so the reward tab pages 10 then 11.
		for (int i = 0; i < 11; i++) {
			ids.add(reward("吴" + i, "1000"));
		}
		ids.add(publish(ApiUrls.PUBLISH_DEBT, "周", "50000", BJ));
		reg(GRAB);
		for (String id : ids) {
			call(ApiUrls.GRAB_ORDER, new JSONObject().put("dept_id", id));
		}
		Activity_Me_ReceiveOrder received = open(main(), R.id.tv_main_receive, Activity_Me_ReceiveOrder.class);
		PullDownView list = list(received, R.id.order_listView);
		waitRows(list, 10);
		assertTrue(bar(list, "加载更多"));
		waitRows(list, 11);
		// After paging the reward tab to page two, the transfer tab must show its one row, so the
		// tab switch has to load from the first page.
		received.findViewById(R.id.btn_order_zhuan).performClick();
		waitRows(list, 1);
	}

	/** Keeps the result code that the screen has set when it finishes. */
	public static class Favourite extends FavouriteOrderDetailActivity {
		/**
		 * Result code in effect at finish(), kept because it is read after onBackPressed has
		 * already finished the screen.
		 */
		int atFinish;

		@Override
		public void finish() {
			// Read before super.finish() so the code set by the screen is captured as it stands
			// when finishing starts.
			atFinish = shadowOf(this).getResultCode();
			super.finish();
		}
	}

	@Test
	public void rewardDetailOpensTheProvidersRecord() throws Exception {
		// The publisher sees "提供线索" on its own reward, but using it only gives a refusal toast.
		reg(PUB);
		String id = reward("郑", "1000");
		Activity_OrderList own = open(open(main(), R.id.tv_main_shang, Activity_Publish_Demo.class), R.id.btn_webview_bottom, Activity_OrderList.class);
		CustomWebViewActivity web = item(own, list(own, R.id.order_listView), 0, CustomWebViewActivity.class);
		assertEquals("提供线索", text(web, R.id.btn_custom_next));
		web.findViewById(R.id.btn_custom_next).performClick();
		waitToast("不能为自己发布的案件提供线索");
		// As GRAB the same button opens the provider's record list for that debt_id.
		reg(GRAB);
		Activity_OrderList orders = open(open(main(), R.id.tv_main_shang, Activity_Publish_Demo.class), R.id.btn_webview_bottom, Activity_OrderList.class);
		web = item(orders, list(orders, R.id.order_listView), 0, CustomWebViewActivity.class);
		Activity_DebtRecord_List records = open(web, R.id.btn_custom_next, Activity_DebtRecord_List.class);
		assertEquals(id, records.getIntent().getStringExtra("debt_id"));
	}

	@Test
	public void purchaseIntentChecksThenSubmits() throws Exception {
		reg(PUB);
		String id = publish(ApiUrls.PUBLISH_DEBT, "王", "50000", BJ);
		reg(GRAB);
		Activity_OrderList orders = open(open(main(), R.id.tv_main_zhuan, Activity_Publish_Demo.class), R.id.btn_webview_right,
				Activity_OrderList.class);
		CustomWebViewActivity web = item(orders, list(orders, R.id.order_listView), 0, CustomWebViewActivity.class);
		Activity_MyIntent intent = open(web, R.id.btn_custom_next, Activity_MyIntent.class);
		assertEquals(id, intent.getIntent().getStringExtra("debt_id"));
		// The contact phone starts filled with the logged-in user's phone.
		assertEquals(GRAB, text(intent, R.id.et_myintent_phone));
		// Validation runs in field order and stops at the first failure: empty intent, bad intent
		// format, empty contact, bad contact format, empty phone. Each step fixes only the field
		// the previous toast named.
		String[][] steps = { { "", "购买意向不能为空！" }, { "买!", "购买意向格式不正确!" }, { "想买", "联系人不能为空！" } };
		for (String[] s : steps) {
			type(intent, R.id.et_myintent_content, s[0]);
			intent.findViewById(R.id.tv_myintent_submit).performClick();
			assertEquals(s[1], ShadowToast.getTextOfLatestToast());
		}
		type(intent, R.id.et_myintent_contact, "李 四");
		intent.findViewById(R.id.tv_myintent_submit).performClick();
		assertEquals("联系人格式不正确!", ShadowToast.getTextOfLatestToast());
		type(intent, R.id.et_myintent_contact, "李四");
		type(intent, R.id.et_myintent_phone, "");
		intent.findViewById(R.id.tv_myintent_submit).performClick();
		assertEquals("联系电话不能为空！", ShadowToast.getTextOfLatestToast());
		type(intent, R.id.et_myintent_phone, GRAB);
		intent.findViewById(R.id.tv_myintent_submit).performClick();
		waitToast("提交成功");
		// A successful submit both toasts and finishes the screen.
		assertTrue(intent.isFinishing());
	}

	@Test
	public void orderDetailFavouritesOnceContactsAndSendsAfterThePage() throws Exception {
		UserBean pub = reg(PUB);
		publish(ApiUrls.PUBLISH_DEBT, "冯", "50000", BJ);
		reg(GRAB);
		MainActivity main = main();
		OrderDetailActivity detail = item(main, list(main, R.id.main_listView), 0, OrderDetailActivity.class);
		// The first favourite tap adds it; a second tap on the same screen answers with a dialog,
		// while a freshly opened detail answers with a toast, since it asks the server.
		detail.findViewById(R.id.tv_titlebar_right).performClick();
		waitToast("收藏成功");
		detail.findViewById(R.id.tv_titlebar_right).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该订单已经收藏过，无需再收藏"));
		OrderDetailActivity again = item(main, list(main, R.id.main_listView), 0, OrderDetailActivity.class);
		again.findViewById(R.id.tv_titlebar_right).performClick();
		waitToast("该订单已经收藏过");
		assertEquals(pub.getId(), open(detail, R.id.btn_webview_im, Activity_Chat.class).getIntent().getStringExtra("userId"));
		// Send stays disabled until page has delivered the page's click data and full progress.
		assertFalse(detail.findViewById(R.id.btn_webview_send).isEnabled());
		page(detail);
		open(detail, R.id.btn_webview_send, Activity_Confirm.class);
	}

	@Test
	public void grabNeedsAgreementAndEmailThenJoinsMyOrders() throws Exception {
		reg(PUB);
		publish(ApiUrls.PUBLISH_DEBT, "陈", "50000", BJ);
		reg(GRAB);
		MainActivity main = main();
		OrderDetailActivity detail = item(main, list(main, R.id.main_listView), 0, OrderDetailActivity.class);
		page(detail);
		Activity_Confirm confirm = open(detail, R.id.btn_webview_send, Activity_Confirm.class);
		String shown = texts(confirm.getWindow().getDecorView());
		// The confirm screen shows the two nicks from reg and the debt amount.
		assertTrue(shown, shown.contains("委托人:昵称1 | ") && shown.contains("代表律师:昵称2 | ") && shown.contains("工程款:50000 | "));
		// Confirming without the agreement box checked only toasts; once it is checked, a user
		// without an email gets a dialog that leads to email binding.
		confirm.findViewById(R.id.tv_confirm_confirm).performClick();
		assertEquals("请仔细阅读人人追协议！", ShadowToast.getTextOfLatestToast());
		((CheckBox) confirm.findViewById(R.id.cb_confirm_agree)).setChecked(true);
		confirm.findViewById(R.id.tv_confirm_confirm).performClick();
		tapDialog("去绑定邮箱");
		next(confirm, Activity_ChangeEmail.class);
		bindEmail("grab@example.com");
		// After bindEmail the same confirm sends the agreement and sets result code 1.
		confirm.findViewById(R.id.tv_confirm_confirm).performClick();
		waitToast("授权委托协议已发送至邮箱");
		assertEquals(1, shadowOf(confirm).getResultCode());
		// Result 1 delivered to the detail disables its send button, and the grabbed case then
		// appears in My Orders.
		shadowOf(detail).receiveResult(confirm.getIntent(), 1, null);
		assertFalse(detail.findViewById(R.id.btn_webview_send).isEnabled());
		Activity_MyOrder mine = open(main, R.id.tv_main_order, Activity_MyOrder.class);
		waitRows(list(mine, R.id.custom_listView), 1);
	}

	@Test
	public void favouriteDetailCancelsAndTheListReloads() throws Exception {
		reg(PUB);
		String id = publish(ApiUrls.PUBLISH_DEBT, "褚", "50000", BJ);
		reg(GRAB);
		// The favourite is added through the API, so the list starts with one row.
		call(ApiUrls.ADD_FAVORITE, new JSONObject().put("debt_id", id));
		Activity_Personal_Made made = open(main(), R.id.tv_main_favourite, Activity_Personal_Made.class);
		PullDownView list = list(made, R.id.made_listView);
		waitRows(list, 1);
		list.getListView().performItemClick(null, 1, 1);
		// Builds the Favourite subclass from the intent the list started, so the result code at
		// finish can be observed.
		Favourite back = Robolectric.buildActivity(Favourite.class, shadowOf(made).getNextStartedActivity()).setup().get();
		back.onBackPressed();
		// Backing out sets result 100 before the screen finishes.
		assertEquals(100, back.atFinish);
		FavouriteOrderDetailActivity fav = item(made, list, 0, FavouriteOrderDetailActivity.class);
		fav.findViewById(R.id.tv_titlebar_right).performClick();
		waitToast("已取消收藏");
		assertEquals(100, shadowOf(fav).getResultCode());
		assertTrue(fav.isFinishing());
		// Result 100 delivered back to the list makes it reload, now with no rows.
		shadowOf(made).receiveResult(fav.getIntent(), 100, null);
		waitRows(list, 0);
	}

	@Test
	public void appointedDetailResolvesOrAcceptsAndLowersTheBadge() throws Exception {
		// GRAB registers first so its phone exists when PUB appoints it; the two entrusts are
		// appointed to GRAB.
		reg(GRAB);
		reg(PUB);
		for (String name : new String[] { "卫", "蒋" }) {
			call(ApiUrls.PUBLISH_ENTRUST, debt(name, "50000", BJ).put("appoint_phone", GRAB));
		}
		login(GRAB);
		MainActivity main = main();
		main.findViewById(R.id.tv_main_tab2).performClick();
		PullDownView home = list(main, R.id.main_listView);
		waitRows(home, 2);
		// The tab shows both appointed cases, and the badge counts them.
		assertEquals("2", text(main, R.id.tv_main_badge));
		PointOrderDetailActivity point = item(main, home, 0, PointOrderDetailActivity.class);
		// Resolve stays disabled until the page is delivered.
		assertFalse(point.findViewById(R.id.btn_webview_resloute).isEnabled());
		page(point);
		point.findViewById(R.id.btn_webview_resloute).performClick();
		waitToast("指派已处理");
		// Resolving lowers the badge by one and sets result 100; delivering that result to
		// MainActivity reloads the list to one row.
		waitFor(() -> "1".equals(text(main, R.id.tv_main_badge)));
		assertEquals(100, shadowOf(point).getResultCode());
		shadowOf(main).receiveResult(point.getIntent(), 100, null);
		waitRows(home, 1);
		// The email is bound before accepting, so confirm sends the agreement directly with no
		// binding dialog.
		bindEmail("grab@example.com");
		PointOrderDetailActivity other = item(main, home, 0, PointOrderDetailActivity.class);
		page(other);
		Activity_Confirm confirm = open(other, R.id.btn_webview_accept, Activity_Confirm.class);
		((CheckBox) confirm.findViewById(R.id.cb_confirm_agree)).setChecked(true);
		confirm.findViewById(R.id.tv_confirm_confirm).performClick();
		waitToast("授权委托协议已发送至邮箱");
		shadowOf(other).receiveResult(confirm.getIntent(), 1, null);
		// After accepting the last case the badge is hidden, not shown as 0, and the accept button
		// is disabled.
		waitFor(() -> main.findViewById(R.id.tv_main_badge).getVisibility() == View.GONE);
		assertFalse(other.findViewById(R.id.btn_webview_accept).isEnabled());
	}
}
