/*
 * Home screen that shows feature shortcuts and a paged list of cases under three tabs. Clicking a
 * tab calls showTab, which resets the list and calls onRefresh. onRefresh and onMore set the
 * paging cursor (lastTime, level), and requestData posts it with the tab number as actionId, so
 * onSuccess can drop replies for a tab that is no longer shown. A reply to a refresh replaces the
 * list, a reply to a fetch-more appends to it, and finishLoading tells the pull view which of the
 * two ended. The assign-tab badge count is kept in BaseApplication and is updated both by tab-2
 * replies and by a broadcast from detail screens.
 */
package com.app.rrzclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.activity.Activity_Clue;
import com.app.rrzclient.activity.Activity_Me_ReceiveOrder;
import com.app.rrzclient.activity.Activity_MyOrder;
import com.app.rrzclient.activity.Activity_Personal_Made;
import com.app.rrzclient.activity.Activity_Reward_Publish;
import com.app.rrzclient.activity.Activity_Publish_Demo;
import com.app.rrzclient.activity.CustomWebViewActivity;
import com.app.rrzclient.activity.MeInfoActivity;
import com.app.rrzclient.activity.OrderDetailActivity;
import com.app.rrzclient.activity.PointOrderDetailActivity;
import com.app.rrzclient.activity.SearchActivity;
import com.app.rrzclient.adapter.CustomListViewAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：各功能入口，以及 案源 / 我的发布 / 指派 三个列表（tab 0、1、2，请求的 actionId 即 tab）。
 */
public class MainActivity extends BaseActivity implements HttpCallbacks.ResponseListener, PullDownView.OnPullDownListener {
	/**
	 * Every id here has a case in onClick.
	 */
	public int[] ids = { R.id.tv_titlebar_right, R.id.tv_main_search, R.id.tv_main_zhui, R.id.tv_main_shang,
			R.id.tv_main_zhuan, R.id.tv_main_order, R.id.tv_main_receive, R.id.tv_main_favourite, R.id.tv_main_reward,
			R.id.tv_main_tab0, R.id.tv_main_tab1, R.id.tv_main_tab2 };
	/**
	 * Result code that a detail screen opened from tab 2 returns to ask for a reload; see
	 * onActivityResult.
	 */
	private static final int RELOAD = 100;
	private PullDownView mPullDownView;
	private TextView[] tabs;
	private TextView tv_main_badge;
	/**
	 * Backing list shared with the adapter. It is only changed in place (clear/addAll), so the
	 * adapter always sees the same object.
	 */
	private List<HomeListViewInfo> list = new ArrayList<>();
	private CustomListViewAdapter adapter;
	/**
	 * Tab currently shown, 0 to 2. It is also the actionId of every list request, so it decides
	 * which replies are kept.
	 */
	private int tab = 0;
	/**
	 * Paging cursor taken from the last loaded item. An empty value marks a refresh (first page)
	 * and anything else a fetch-more; onSuccess and finishLoading both branch on it.
	 */
	private String lastTime = "";
	private String level = "";

	/** 指派角标：详情页接单或解决后发出 tag（新数量）与 pos（2 为指派） */
	private BroadcastReceiver tabRedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts tagged for the assign tab change the badge. A missing tag sets the
			// count to 0, which hides the badge.
			if (intent.getIntExtra("pos", -1) == 2) {
				BaseApplication.getInstance().setAppoint_count(intent.getIntExtra("tag", 0));
				showBadge();
			}
		}
	};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		findView(R.id.tv_titlebar_left).setVisibility(View.GONE);
		((TextView) findView(R.id.tv_titlebar_title)).setText("案源大厅");
		((TextView) findView(R.id.tv_titlebar_right)).setText("我的");
		tabs = new TextView[] { findView(R.id.tv_main_tab0), findView(R.id.tv_main_tab1), findView(R.id.tv_main_tab2) };
		tv_main_badge = findView(R.id.tv_main_badge);
		mPullDownView = findView(R.id.main_listView);
		mPullDownView.setOnPullDownListener(this);
		ListView listView = mPullDownView.getListView();
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		// The empty view is added to the list's parent by hand because setEmptyView only toggles
		// the visibility of a view that is already in the layout.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.null_data, null);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		adapter = new CustomListViewAdapter(this, list);
		listView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.notifyDidMore();
		// Registered as not exported, so only broadcasts sent from within this app reach it. It is
		// paired with unregisterReceiver in onDestroy.
		registerReceiver(tabRedReceiver, new IntentFilter("com.rrzclient.action.tabred"), Context.RECEIVER_NOT_EXPORTED);
		showBadge();
		// Opens on the case tab, which also triggers the first load.
		showTab(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tabRedReceiver);
		super.onDestroy();
	}

	private void showBadge() {
		int count = BaseApplication.getInstance().getAppoint_count();
		tv_main_badge.setText(String.valueOf(count));
		// A count of 0 or below hides the badge instead of showing "0".
		tv_main_badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private void showTab(int t) {
		// The tab is stored before the list is cleared and reloaded. requestData therefore posts
		// with the new tab, and late replies for the old tab fail the actionId check in onSuccess.
		tab = t;
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets the first color and the others get the second.
			tabs[i].setTextColor(i == t ? 0xFFD9363E : 0xFF333333);
		}
		// Clearing before the reply arrives keeps the previous tab's rows from showing under the
		// new tab.
		list.clear();
		adapter.notifyDataSetChanged();
		onRefresh();
	}

	/**
	 * Opens the publish demo screen with the chosen type: 1 for the zhui shortcut, 2 for shang, 3
	 * for zhuan.
	 */
	private void publishDemo(int type) {
		Intent intent = new Intent(this, Activity_Publish_Demo.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Every target except search, the three publish shortcuts and tab 0 is guarded by
		// UserManager.checkLogin and does nothing when that returns false.
		switch (v.getId()) {
		case R.id.tv_titlebar_right:
			if (UserManager.checkLogin(this)) {
				startActivity(MeInfoActivity.class);
			}
			break;
		case R.id.tv_main_search:
			startActivity(SearchActivity.class);
			break;
		case R.id.tv_main_zhui:
			publishDemo(1);
			break;
		case R.id.tv_main_shang:
			publishDemo(2);
			break;
		case R.id.tv_main_zhuan:
			publishDemo(3);
			break;
		case R.id.tv_main_order:
			if (UserManager.checkLogin(this)) {
				startActivity(Activity_MyOrder.class);
			}
			break;
		case R.id.tv_main_receive:
			if (UserManager.checkLogin(this)) {
				startActivity(Activity_Me_ReceiveOrder.class);
			}
			break;
		case R.id.tv_main_reward:
			if (UserManager.checkLogin(this)) {
				startActivity(Activity_Reward_Publish.class);
			}
			break;
		case R.id.tv_main_favourite:
			if (UserManager.checkLogin(this)) {
				Intent intent = new Intent(this, Activity_Personal_Made.class);
				intent.putExtra("user", UserManager.getUser());
				startActivity(intent);
			}
			break;
		case R.id.tv_main_tab0:
			showTab(0);
			break;
		case R.id.tv_main_tab1:
			if (UserManager.checkLogin(this)) {
				showTab(1);
			}
			break;
		case R.id.tv_main_tab2:
			if (UserManager.checkLogin(this)) {
				showTab(2);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有头部，位置需减一
		if (position < 1 || position > list.size()) {
			return;
		}
		// Example: with one header row, position 1 maps to list index 0. The check above rejects
		// position 0 (the header) and positions past the last row.
		HomeListViewInfo order = list.get(position - 1);
		Intent intent;
		// On the publish tab, items with debt_type "2" open the clue screen by id. All other items
		// open a web detail page whose URL carries the debt id and the current user's id and
		// token.
		if (tab == 1) {
			if ("2".equals(order.getDebt_type())) {
				intent = new Intent(this, Activity_Clue.class);
				intent.putExtra("debt_id", order.getDebt_id());
			} else {
				intent = new Intent(this, CustomWebViewActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("url", ApiUrls.DEBT_DETAIL_URL + "debtId=" + order.getDebt_id() + "&userId="
						+ UserManager.getUser().getId() + "&token=" + UserManager.getUser().getToken());
			}
		} else {
			// Tabs 0 and 2 both pass the whole item plus its publisher id, but to different detail
			// screens.
			intent = new Intent(this, tab == 0 ? OrderDetailActivity.class : PointOrderDetailActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("publish_user_id", order.getPublish_user_id());
		}
		// Only assigned orders are opened for a result, so their detail screen can ask for the
		// list to be reloaded.
		if (tab == 2) {
			startActivityForResult(intent, 2);
		} else {
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload is skipped if the user has since switched tabs, because onRefresh would fetch
		// whichever tab is current.
		if (requestCode == 2 && resultCode == RELOAD && tab == 2) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// Clearing both cursor fields makes the next request fetch the first page and makes its
		// reply replace the list.
		lastTime = "";
		level = "";
		requestData();
	}

	@Override
	public void onMore() {
		// The cursor is the create time and level of the last loaded item. With an empty list it
		// is left as is; after a refresh it is empty, so the request then acts as a refresh.
		if (!list.isEmpty()) {
			lastTime = list.get(list.size() - 1).getDebt_create_time();
			level = list.get(list.size() - 1).getLevel();
		}
		requestData();
	}

	private void requestData() {
		JSONObject json = new JSONObject();
		// Tab 2 uses this default URL and sends only last_time. Tab 1 swaps the URL, and tab 0
		// swaps it and adds more fields.
		String url = ApiUrls.APPOINTED_LIST_URL;
		try {
			json.put("last_time", lastTime);
			if (tab == 0) {
				// 空的 debt_type 表示全部类型
				json.put("debt_type", "");
				json.put("level", level);
				// flash_type is "1" for a first page and "2" for a next page, following the same
				// empty-cursor rule as onSuccess.
				json.put("flash_type", "".equals(lastTime) ? "1" : "2");
				url = ApiUrls.ORDER_LIST;
			} else if (tab == 1) {
				url = ApiUrls.PUBLISHED_LIST_URL;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The tab is sent as actionId and comes back in onSuccess and onError.
		postJson(url, json, this, tab);
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "数据获取中,请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// 已切换到其他 tab 时丢弃这次回复
		if (actionId != tab) {
			return;
		}
		if ("200".equals(rInfo.getStatus())) {
			// An empty cursor means this reply is a first page, so it replaces the old rows
			// instead of being appended.
			if ("".equals(lastTime)) {
				list.clear();
			}
			list.addAll(JsonUtils.parseArray(object, HomeListViewInfo.class));
			adapter.notifyDataSetChanged();
			// On the assign tab the badge is set to the number of rows now loaded, across every
			// page fetched so far.
			if (tab == 2) {
				BaseApplication.getInstance().setAppoint_count(list.size());
				showBadge();
			}
		} else {
			// A status other than "200" keeps the current rows and shows the server's message.
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
		finishLoading();
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
		// Errors are not filtered by tab, so the pull view is notified however the request ends.
		finishLoading();
	}

	private void finishLoading() {
		// The same empty-cursor test as in onSuccess decides whether the refresh state or the
		// fetch-more state is ended.
		if ("".equals(lastTime)) {
			mPullDownView.notifyDidRefresh();
		} else {
			mPullDownView.notifyDidMore();
		}
	}
}
