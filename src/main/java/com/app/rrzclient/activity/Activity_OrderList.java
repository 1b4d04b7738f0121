/*
 * Shows one of two order lists, chosen by the debt_type string extra: "2" fills List_shang and "3"
 * fills List_zhuan, each under its own title. init fetches nothing. onResume calls onRefresh,
 * which clears the paging fields and asks for the first page, while onMore asks for the page after
 * the last loaded entry. Every request posts last_time, flash_type, level and debt_type. onSuccess
 * reads the flashType field to decide whether to replace the list ("1") or append to it ("2").
 * Tapping a row, after a login check, opens a web view on that entry's detail URL.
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
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class Activity_OrderList extends BaseActivity implements
		HttpCallbacks.ResponseListener, PullDownView.OnPullDownListener {
	/** 控件Id */
	public int[] ids = new int[]{R.id.tv_titlebar_left, R.id.order_listView};
	private PullDownView mPullDownView;
	private ListView home_listView;

	/**
	 * Entries for debt_type "2" and "3" in turn. Only the list matching debt_type is filled and
	 * bound to the adapter.
	 */
	private List<HomeListViewInfo> List_shang = null;
	private List<HomeListViewInfo> List_zhuan = null;
	private CustomListViewAdapter customListViewAdapter = null;
	/**
	 * lastTime and level form the paging cursor taken from the last loaded entry. flashType is "1"
	 * for a refresh and "2" for load-more, and it keeps its value until the next request, so the
	 * response and error handlers know which kind they are answering.
	 */
	private String lastTime = "";
	/**
	 * This default is overwritten in init by the intent extra, which must be present because init
	 * calls equals on it.
	 */
	private String debt_type = "2";
	private String flashType = "1";
	private String level = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager,
						 Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_list);
		init();
	}

	private void init() {
		debt_type = getIntent().getStringExtra("debt_type");
		if (debt_type.equals("2")) {
			((TextView) findView(R.id.tv_titlebar_title)).setText("强执悬赏");
		} else if (debt_type.equals("3")) {
			((TextView) findView(R.id.tv_titlebar_title)).setText("债权转让");
		}

		mPullDownView = (PullDownView) findView(R.id.order_listView);
		mPullDownView.setOnPullDownListener(this);
		home_listView = mPullDownView.getListView();
		home_listView.setDivider(null);
		home_listView.setFocusable(false);
		home_listView.setOnItemClickListener(this);

		List_shang = new ArrayList<HomeListViewInfo>();
		List_zhuan = new ArrayList<HomeListViewInfo>();


		// For a debt_type other than "2" or "3", no adapter is set here.
		if (debt_type.equals("2")) {
			customListViewAdapter = new CustomListViewAdapter(this, List_shang);
			home_listView.setAdapter(customListViewAdapter);
		} else if (debt_type.equals("3")) {
			customListViewAdapter = new CustomListViewAdapter(this, List_zhuan);
			home_listView.setAdapter(customListViewAdapter);
		}

		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.showHeader();
		mPullDownView.notifyDidMore();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front and shows the list from its first
		// page, so rows already loaded are not appended again.
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		// Details open only when checkLogin returns true. A debt_type of "1" shows a notice
		// instead of opening anything.
		if (UserManager.checkLogin(this)) {
			if ("1".equals(debt_type)) {
			    BaseToast.showText(this, "只有律师登录律师版才能查看案件详情，请找律师朋友合作，祝您成功！")
                        .show();
            } else {
                Intent intent = new Intent(this, CustomWebViewActivity.class);
                // The web view screen receives fromType 1, the tapped entry, and its detail URL.
                intent.putExtra("fromType", 1);
                String url = "";
                if (debt_type.equals("2")) {
                    // position - 1 maps the tapped row to its entry in the list being shown.
                    intent.putExtra("order", List_shang.get(position - 1));
                    // The URL appends debtId, userId and token parameters to DEBT_DETAIL_URL. For
                    // example, debt 5 for user 9 gives DEBT_DETAIL_URL +
                    // "debtId=5&userId=9&token=" + that user's token.
                    url = ApiUrls.DEBT_DETAIL_URL + "debtId="
                            + List_shang.get(position - 1).getDebt_id()
                            + "&userId=" + UserManager.getUser().getId() + "&token="
                            + UserManager.getUser().getToken();
                    intent.putExtra("url", url);
                } else if (debt_type.equals("3")) {
                    intent.putExtra("order", List_zhuan.get(position - 1));
                    url = ApiUrls.DEBT_DETAIL_URL + "debtId="
                            + List_zhuan.get(position - 1).getDebt_id()
							+ "&userId=" + UserManager.getUser().getId() + "&token="
							+ UserManager.getUser().getToken();
					intent.putExtra("url", url);
				}
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		// An empty cursor and flashType "1" request the first page and make onSuccess replace the
		// list rather than extend it.
		lastTime = "";
		flashType = "1";
		level = "";
		requestData();
	}

	@Override
	public void onMore() {
		// The cursor comes from the list being shown: its last entry's debt_create_time and level.
		// With no entries the cursor is empty, as on a refresh, but flashType "2" still makes the
		// result append.
		if (debt_type.equals("2")) {
			if (!List_shang.isEmpty()) {
				lastTime = List_shang.get(List_shang.size() - 1).getDebt_create_time();
				level = List_shang.get(List_shang.size() - 1).getLevel();
			} else {
				lastTime = "";
				level = "";
			}
		} else if (debt_type.equals("3")) {
			if (!List_zhuan.isEmpty()) {
				lastTime = List_zhuan.get(List_zhuan.size() - 1).getDebt_create_time();
				level = List_zhuan.get(List_zhuan.size() - 1).getLevel();
			} else {
				lastTime = "";
				level = "";
			}
		}
		flashType = "2";
		requestData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				super.onBackPressed();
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
			jsonObject.put("flash_type", flashType);
			jsonObject.put("level", level);
			jsonObject.put("debt_type", debt_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.ORDER_LIST, jsonObject,
				this, 0);
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
						  int actionId) {
		LoadingDialog.dismiss();

		if ("200".equals(rInfo.getStatus())) {
			// On a refresh the shown list is cleared and refilled, then a new adapter is bound to
			// it.
			if ("1".equals(flashType)) {
				if (debt_type.equals("2")) {
					List_shang.clear();
					List_shang.addAll(JsonUtils.parseArray((JSONArray) object,
							HomeListViewInfo.class));
					// The empty view is created only for the first empty first page. After that,
					// getEmptyView is non-null, so no second copy is added to the parent.
					if (List_shang.isEmpty() && home_listView.getEmptyView() == null) {
						/** 无数据 */
						LayoutInflater inflater = LayoutInflater.from(this);
						View emptyView = inflater.inflate(R.layout.null_data,
								null);
						((ViewGroup) home_listView.getParent())
								.addView(emptyView);
						home_listView.setEmptyView(emptyView);
					}

					customListViewAdapter = new CustomListViewAdapter(this,
							List_shang);
					home_listView.setAdapter(customListViewAdapter);
				} else if (debt_type.equals("3")) {
					List_zhuan.clear();
					List_zhuan.addAll(JsonUtils.parseArray((JSONArray) object,
							HomeListViewInfo.class));
					if (List_zhuan.isEmpty() && home_listView.getEmptyView() == null) {
						/** 无数据 */
						LayoutInflater inflater = LayoutInflater.from(this);
						View emptyView = inflater.inflate(R.layout.null_data,
								null);
						((ViewGroup) home_listView.getParent())
								.addView(emptyView);
						home_listView.setEmptyView(emptyView);
					}
					customListViewAdapter = new CustomListViewAdapter(this,
							List_zhuan);
					home_listView.setAdapter(customListViewAdapter);
				}

				// The refresh header stays a second longer, without holding up the main thread.
				mPullDownView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullDownView.notifyDidRefresh();
					}
				}, 1000);
			} else if ("2".equals(flashType)) {
				if (debt_type.equals("2")) {
					List_shang.addAll(JsonUtils.parseArray((JSONArray) object,
							HomeListViewInfo.class));
				} else if (debt_type.equals("3")) {
					List_zhuan.addAll(JsonUtils.parseArray((JSONArray) object,
							HomeListViewInfo.class));
				}
				customListViewAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
			}
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
			// flashType picks which indicator to end: notifyDidRefresh after a refresh,
			// notifyDidMore after a load-more.
			if ("1".equals(flashType)) {
				mPullDownView.notifyDidRefresh();
			} else if ("2".equals(flashType)) {
				mPullDownView.notifyDidMore();
			}
			customListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
		// This is the same choice as for a non-200 status, but the adapter is not touched.
		if ("1".equals(flashType)) {
			mPullDownView.notifyDidRefresh();
		} else if ("2".equals(flashType)) {
			mPullDownView.notifyDidMore();
		}
	}

}
