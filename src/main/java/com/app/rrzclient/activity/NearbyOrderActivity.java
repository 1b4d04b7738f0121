/*
 * Runs a filtered case search and shows the results as a paged list. The filter values arrive in
 * the "bundle" extra and are copied into fields. Every NEARBY_ORDER_LIST request sends them
 * together with a paging cursor. flash_type "1" with an empty last_time loads the first page, and
 * flash_type "2" with the create time of the last row loads the next. Each successful response is
 * appended to listViewList. Tapping a row opens its detail page for a result, after which the list
 * is reloaded from the first page.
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

public class NearbyOrderActivity extends BaseActivity implements HttpCallbacks.ResponseListener ,PullDownView.OnPullDownListener{
	public int[] ids = { R.id.tv_titlebar_left, R.id.custom_listView };

	private PullDownView mPullDownView;
	private ListView home_listView = null;
	private List<HomeListViewInfo> listViewList = null;
	private CustomListViewAdapter customListViewAdapter = null;
	private String flashType = "1";//刷新的方式  1为下拉刷新,2为上拉加载更多
	private String lastTime = "";//订单创建的时间值
	private String debt_type;//案件类型
	private String debt_price ;
	private String comission_price ;
	private String debtee_name;//债权人
	private String debter_name;//债务人
	private String debt_province;//省
	private String debt_city;//市
	private String debt_destrict;//区

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager,
			Bundle savedInstanceState) {
		setContentView(R.layout.search_nearby_order);
		// init must run first, because it creates the adapter and listViewList that the response
		// fills.
		init();
		initIntentAndRequestData();
	}
/**
 * 获取Intent对象和请求数据
 */
	private void initIntentAndRequestData() {
		LoadingDialog.show(this, "数据获取中,请稍后...");
		Intent intent = getIntent();
		((TextView) findView(R.id.tv_titlebar_title)).setText("搜索案件");
		// getString on keys absent from the bundle yields null, and requestData then leaves those
		// filters out of the JSON.
		Bundle bundle = intent.getBundleExtra("bundle");
		debt_type=bundle.getString("search_type");
		debt_price=bundle.getString("creditaCount");
		comission_price=bundle.getString("commission");
		debtee_name=bundle.getString("et_search_creditor");
		debter_name=bundle.getString("et_search_debtor");
		debt_province=bundle.getString("proviceId");
		debt_city=bundle.getString("cityId");
		debt_destrict=bundle.getString("countyId");
		lastTime="";
		flashType="1";
		requestData();
	}

	/**
	 * 
	 * 初始化变量
	 */
	private void init() {
		// 初始化各种对象
		mPullDownView = (PullDownView) findView(R.id.custom_listView);
		mPullDownView.setOnPullDownListener(this);

		home_listView = mPullDownView.getListView();
		home_listView.setDivider(null);// 去掉listview的分割线
		home_listView.setFocusable(false);// 去掉焦点Item项
		home_listView.setOnItemClickListener(this);
		listViewList = new ArrayList<HomeListViewInfo>();
		customListViewAdapter = new CustomListViewAdapter(this, listViewList);
		home_listView.setAdapter(customListViewAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.startRefresh();
		mPullDownView.notifyDidMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (UserManager.checkLogin(this)) {
			// Position 1 is treated as the first row, so the list index is position - 1. Rows with
			// debt_type "1" only show a toast.
			if("1".equals(listViewList.get(position-1).getDebt_type())){
				BaseToast.showText(this, "只有律师登录律师版才能查看案件详情，请找律师朋友合作，祝您成功！").show();
			}else{
				Intent intent = new Intent(this, CustomWebViewActivity.class);
				intent.putExtra("order",listViewList.get(position-1));
				String url = ApiUrls.DEBT_DETAIL_URL + "debtId="
						+ listViewList.get(position-1).getDebt_id() + "&userId=" + UserManager.getUser().getId() + "&token="
						+ UserManager.getUser().getToken();
				intent.putExtra("url", url);
				intent.putExtra("fromType", 1);
				// 200 is the request code that onActivityResult checks before reloading the list.
				startActivityForResult(intent,200);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return from the detail screen triggers the reload.
		if (requestCode == 200) {
			// The list is emptied and reloaded from the first page, so appended results do not
			// duplicate old rows.
			listViewList.clear();// 清空集合准备接受数据
			customListViewAdapter.notifyDataSetChanged();
			lastTime="";
			flashType="1";
			requestData();
		}
	}
	
	/**
	 * 获取网络数据
	 */
	private void requestData() {
		// JSONObject.put with a null value removes the key, so filters missing from the bundle are
		// left out of the request rather than sent as null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("last_time",lastTime);
			jsonObject.put("flash_type", flashType);
			jsonObject.put("debt_type", debt_type);
			jsonObject.put("debt_price", debt_price);
			jsonObject.put("comission_price", comission_price);
			jsonObject.put("debtee_name", debtee_name);
			jsonObject.put("debter_name", debter_name);
			jsonObject.put("debt_province", debt_province);
			jsonObject.put("debt_city", debt_city);
			jsonObject.put("debt_destrict", debt_destrict);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.NEARBY_ORDER_LIST, jsonObject, this,
				0);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		// Example: if the last row was created at time T, the next request sends last_time T with
		// flash_type "2". An empty list sends an empty last_time, still with flash_type "2".
		if(!listViewList.isEmpty()){
			lastTime=listViewList.get(listViewList.size()-1).getDebt_create_time();
		}else{
			lastTime="";
		}
		flashType="2";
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

	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		if ("200".equals(rInfo.getStatus())) {
			switch (actionId) {
			case 0:// 请求案件列表
				// The response array is appended to the rows already shown, so each further page
				// extends the list.
				listViewList.addAll(JsonUtils.parseArray((JSONArray)object, HomeListViewInfo.class));
				//如果案件列表为空的话,则填充一个空View在ListView内
				if(listViewList.isEmpty() && home_listView.getEmptyView() == null){
					View emptyView = LayoutInflater.from(this).inflate(R.layout.null_data, null);
					((ViewGroup)home_listView.getParent()).addView(emptyView);
					home_listView.setEmptyView(emptyView);
				}
				customListViewAdapter.notifyDataSetChanged();
				// Called on success, on a failed status and in onError, so the pull-down view
				// leaves its loading state whatever the outcome.
				mPullDownView.notifyDidMore();
				break;
			default:
				break;
			}
		}else{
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
		// The list is redrawn unchanged, so rows already loaded stay in place after a failed
		// request.
		LoadingDialog.dismiss();
		customListViewAdapter.notifyDataSetChanged();
		mPullDownView.notifyDidMore();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
