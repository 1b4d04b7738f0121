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
import com.easemob.chat.EMChatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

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
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginFromHubWithItsChecks() throws Exception {
		JSONObject user = member("13800000001", "abc123", "2");
		Activity_Login login = loginScreen();
		System.out.println("[Activity_Login] " + texts(login.getWindow().getDecorView()));
		String[][] refused = { { "", "", "手机号不能为空" }, { "12800000001", "", "手机号格式不正确" }, { "1380000000", "", "手机号格式不正确" },
				{ "13800000001", "", "密码不能为空" }, { "13800000001", "abc12", "密码格式不正确" }, { "13800000001", "abc12#", "密码格式不正确" },
				{ "13800000001", "abc124", "密码错误" }, { "13900000009", "abc123", "该用户不存在" } };
		for (String[] r : refused) {
			type(login, R.id.et_login_phone, r[0]);
			type(login, R.id.et_login_password, r[1]);
			toast(login, R.id.tv_login_submit, r[2]);
			assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
		}
		type(login, R.id.et_login_password, "abc123");
		type(login, R.id.et_login_phone, "13800000001");
		login.findViewById(R.id.tv_login_submit).performClick();
		MainActivity hub = next(login, MainActivity.class);
		final String id = user.getString("id");
		assertEquals("2", UserManager.getUser().getType());
		assertEquals(id, JPushInterface.getAlias());
		assertEquals("用户0001", BaseApplication.currentUserNick);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("im" + id).equals(EMChatManager.getInstance().getCurrentUser());
			}
		});
		opens(hub, R.id.tv_titlebar_right, MeInfoActivity.class);
		opens(login, R.id.tv_login_register, Activity_Register.class);
		opens(login, R.id.tv_login_forget, Activity_Check.class);
	}

	private static JSONObject publish(JSONObject user, String url, JSONObject debt) throws Exception {
		return BaseActivity.post(url, debt.put("user_id", user.get("id")).put("token", user.get("token")), 5000).getJSONObject("data");
	}

	private static void rows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == n + 2;
			}
		});
	}

	private static Intent openRow(MainActivity hub, ListView list, int position) {
		list.performItemClick(null, position, 0);
		return Shadows.shadowOf(hub).getNextStartedActivity();
	}

	@Test
	public void hubReachesEveryScreenAndItsThreeLists() throws Exception {
		JSONObject a = member("13800000001", "abc123", "2"), b = member("13800000002", "abc123", "2");
		JSONObject entrust = publish(b, ApiUrls.PUBLISH_ENTRUST, new JSONObject().put("debter_name", "张三").put("debt_price", "10000")
				.put("appoint_phone", "13800000001"));
		JSONObject reward = publish(a, ApiUrls.PUBLISH_REWARD, new JSONObject().put("debter_name", "李四").put("debt_price", "20000")
				.put("debt_category", "民间借贷").put("debt_time", "2020-01-01").put("judgment_court", "某法院").put("judgment_number", "001")
				.put("debt_commission_ratio", "10").put("debt_bond", "100").put("fulfil_term", "30")
				.put("photo_uri", new JSONArray().put("http://x/1.jpg")));
		JSONObject transfer = publish(a, ApiUrls.PUBLISH_DEBT, new JSONObject().put("debter_name", "王五").put("debt_price", "30000"));
		UserManager.saveUser(JsonUtils.parseObject(a, UserBean.class));
		MainActivity hub = next(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);

		opens(hub, R.id.tv_main_search, SearchActivity.class);
		int[] kinds = { R.id.tv_main_zhui, R.id.tv_main_shang, R.id.tv_main_zhuan };
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, opens(hub, kinds[i], Activity_Publish_Demo.class).getIntExtra("type", 0));
		}
		opens(hub, R.id.tv_titlebar_right, MeInfoActivity.class);
		opens(hub, R.id.tv_main_order, Activity_MyOrder.class);
		opens(hub, R.id.tv_main_receive, Activity_Me_ReceiveOrder.class);

		ListView list = ((PullDownView) hub.findViewById(R.id.main_listView)).getListView();
		rows(list, 3);
		System.out.println("[MainActivity 案源] " + texts(hub.getWindow().getDecorView()));
		Intent detail = openRow(hub, list, 1);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(transfer.getString("debt_id"), ((HomeListViewInfo) detail.getSerializableExtra("order")).getDebt_id());
		assertEquals(a.getString("id"), detail.getStringExtra("publish_user_id"));

		hub.findViewById(R.id.tv_main_tab1).performClick();
		rows(list, 2);
		Intent web = openRow(hub, list, 1);
		assertEquals(CustomWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith(ApiUrls.DEBT_DETAIL_URL + "debtId=" + transfer.getString("debt_id") + "&"));
		Intent clues = openRow(hub, list, 2);
		assertEquals(Activity_Clue.class.getName(), clues.getComponent().getClassName());
		assertEquals(reward.getString("debt_id"), clues.getStringExtra("debt_id"));

		hub.findViewById(R.id.tv_main_tab2).performClick();
		rows(list, 1);
		TextView badge = (TextView) hub.findViewById(R.id.tv_main_badge);
		assertEquals("1", badge.getText().toString());
		Intent point = openRow(hub, list, 1);
		assertEquals(PointOrderDetailActivity.class.getName(), point.getComponent().getClassName());
		assertEquals(entrust.getString("debt_id"), ((HomeListViewInfo) point.getSerializableExtra("order")).getDebt_id());
		publish(a, ApiUrls.UPDATE_APPOINT_DEBT, new JSONObject().put("debt_id", entrust.getString("debt_id")).put("appoint_debt_flg", "2"));
		Shadows.shadowOf(hub).receiveResult(point, 100, null);
		rows(list, 0);
		assertEquals(View.GONE, badge.getVisibility());
		hub.sendBroadcast(new Intent("com.rrzclient.action.tabred").setPackage(hub.getPackageName()).putExtra("tag", 5).putExtra("pos", 2));
		ShadowLooper.idleMainLooper();
		assertEquals("5", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
