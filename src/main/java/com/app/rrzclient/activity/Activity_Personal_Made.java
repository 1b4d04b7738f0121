/*
 * Favourites list with pull-to-refresh and automatic load-more, paged by a time cursor. lastTime
 * is the shared state: empty means the first page, so onSuccess replaces the rows and
 * finishLoading ends the refresh indicator. Otherwise lastTime holds the last row's
 * debt_create_time, the new rows are appended and the load-more indicator is ended. A tapped row
 * opens FavouriteOrderDetailActivity for a result, and result code 100 reloads from the first
 * page.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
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
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.CustomListViewAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注：收藏的案件，按 last_time 分页
 */
public class Activity_Personal_Made extends BaseActivity implements HttpCallbacks.ResponseListener,
		PullDownView.OnPullDownListener {
	public int[] ids = { R.id.tv_titlebar_left };
	private PullDownView mPullDownView;
	private List<HomeListViewInfo> list = new ArrayList<>();
	private CustomListViewAdapter adapter;
	/**
	 * Sent as last_time; "" asks for the first page.
	 */
	private String lastTime = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_made);
		((TextView) findView(R.id.tv_titlebar_title)).setText("我的关注");
		mPullDownView = findView(R.id.made_listView);
		mPullDownView.setOnPullDownListener(this);
		ListView listView = mPullDownView.getListView();
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		// The empty view is added to the list's parent because setEmptyView only toggles its
		// visibility; it has to be in the view hierarchy to appear.
		View emptyView = LayoutInflater.from(this).inflate(R.layout.null_data, null);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		adapter = new CustomListViewAdapter(this, list);
		listView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.notifyDidMore();
		// The first page is requested as soon as the screen is built.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_titlebar_left) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有头部，位置需减一
		if (position < 1 || position > list.size()) {
			return;
		}
		Intent intent = new Intent(this, FavouriteOrderDetailActivity.class);
		intent.putExtra("order", list.get(position - 1));
		intent.putExtra("publish_user_id", list.get(position - 1).getPublish_user_id());
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 from the detail screen triggers a reload; any other result leaves
		// the list as it is.
		if (resultCode == 100) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor makes onSuccess clear the old rows and makes finishLoading stop the
		// refresh indicator.
		lastTime = "";
		requestData();
	}

	@Override
	public void onMore() {
		// With an empty list the cursor keeps its previous value, which after a refresh is "", so
		// the first page is requested again.
		if (!list.isEmpty()) {
			// For example, if the last row's debt_create_time is T, the next request sends
			// last_time T.
			lastTime = list.get(list.size() - 1).getDebt_create_time();
		}
		requestData();
	}

	private void requestData() {
		JSONObject json = new JSONObject();
		try {
			json.put("last_time", lastTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.FAVOURITE_LIST_URL, json, this, 0);
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "数据获取中,请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			// An empty cursor marks this reply as the first page, so the old rows are replaced
			// rather than appended.
			if ("".equals(lastTime)) {
				list.clear();
			}
			list.addAll(JsonUtils.parseArray(object, HomeListViewInfo.class));
			adapter.notifyDataSetChanged();
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
		finishLoading();
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
		finishLoading();
	}

	/**
	 * Called after both success and error, so whichever indicator the current cursor started is
	 * always stopped.
	 */
	private void finishLoading() {
		if ("".equals(lastTime)) {
			mPullDownView.notifyDidRefresh();
		} else {
			mPullDownView.notifyDidMore();
		}
	}
}
