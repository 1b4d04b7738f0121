/*
 * Shows a paged list of orders from the server, where new rows come only from loading more at the
 * end and never from a pull-down refresh. init builds the list with an empty-data view and an
 * adapter over listViewList, then sends the first request. onMore sends each later request,
 * carrying as last_time the create time of the last loaded entry. onSuccess appends the returned
 * entries to the list the adapter reads, and every response path ends the view's load-more state
 * through notifyDidMore.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 * 
 */
public class Activity_MyOrder extends BaseActivity implements
		HttpCallbacks.ResponseListener, PullDownView.OnPullDownListener {
	/** 控件Id */
	public int[] ids = new int[] { R.id.tv_titlebar_left };
	private PullDownView mPullDownView;

	private List<HomeListViewInfo> listViewList = null;
	private CustomListViewAdapter homeListViewAdapter = null;

	/**
	 * Paging cursor sent as last_time: empty on the first request, then the debt_create_time of
	 * the last loaded entry.
	 */
	private String lastTime = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager,
			Bundle savedInstanceState) {
		setContentView(R.layout.custom_refreshable_listview);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("抢到案源");

		mPullDownView = (PullDownView) findView(R.id.custom_listView); // 在此处初始化所需的PullDownView
		mPullDownView.setOnPullDownListener(this); // 为此控件注册数据刷新监听
		ListView home_listView = mPullDownView.getListView();
		home_listView.setDivider(null);
		home_listView.setFocusable(false);
		home_listView.setOnItemClickListener(this);

		// 无数据
		LayoutInflater inflater = LayoutInflater.from(this);
		View emptyView = inflater.inflate(R.layout.null_data, null);
		((ViewGroup) home_listView.getParent()).addView(emptyView);
		// The empty view is added to the list's parent once, and the ListView shows it whenever
		// the adapter has no rows.
		home_listView.setEmptyView(emptyView);

		listViewList = new ArrayList<HomeListViewInfo>();
		// The adapter reads listViewList directly, so appended rows need only
		// notifyDataSetChanged, not a new adapter.
		homeListViewAdapter = new CustomListViewAdapter(this, listViewList);
		home_listView.setAdapter(homeListViewAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		// With the header hidden and onRefresh empty, data arrives only through this first request
		// and onMore.
		mPullDownView.hideHeader();
		mPullDownView.notifyDidMore();

		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		// Row positions run one ahead of listViewList indexes, so tapping position 3 opens entry
		// 2.
		intent.putExtra("orderId", listViewList.get(position - 1).getDebt_id());
		intent.putExtra("publish_user_id",listViewList.get(position - 1).getPublish_user_id());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		// If the last loaded entry has debt_create_time T, the next request carries T as
		// last_time. An empty list sends the first-page request again.
		if (!listViewList.isEmpty()) {
			lastTime = listViewList.get(listViewList.size() - 1).getDebt_create_time();
		} else {
			lastTime = "";
		}
		requestData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				super.onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "数据获取中,请稍后...");
	}

	private void requestData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("last_time", lastTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action id 0 tags this request, and onSuccess acts only on that id.
		postJson(ApiUrls.MY_ORDER_LIST_URL, jsonObject, this, 0);
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
						  int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			switch (actionId) {
				case 0:
					// Results are appended rather than replacing the list, because every request
					// after the first continues from the last entry.
					listViewList.addAll(JsonUtils.parseArray(
							(JSONArray) object, HomeListViewInfo.class));
					homeListViewAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
					break;

				default:
					break;
			}
		} else {
			// A non-200 status shows the server's message and still calls notifyDidMore, as the
			// success path does.
			BaseToast.showText(this, rInfo.getMsg()).show();

			switch (actionId) {
				case 0:
					mPullDownView.notifyDidMore();
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		mPullDownView.notifyDidMore();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

}
