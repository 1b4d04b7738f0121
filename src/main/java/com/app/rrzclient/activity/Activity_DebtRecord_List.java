/*
 * Lists the clue records submitted for one debt, in pages fetched by a last_time cursor. A
 * PullDownView wraps the ListView, whose DebtRecordAdapter reads drList directly. The adapter
 * calls back through DebtRecordActionListener for chat, contract signing and viewing, receipt
 * confirmation, evaluation and commission changes. Each load posts debt_id and last_time with
 * action id 0. An empty cursor restarts from the first page, while onMore sets it from the last
 * row so the next page is appended. Receipt confirmation (action 1) and commission changes (action
 * 2) reset the cursor and reload on success.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.DebtRecordAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtRecordBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.listener.DebtRecordActionListener;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_DebtRecord_List extends BaseActivity implements DebtRecordActionListener,
		HttpCallbacks.ResponseListener, PullDownView.OnPullDownListener {
	private ListView lv_search_list;
	private DebtRecordAdapter adapter_debtRecord_list;
	/**
	 * Shared with the adapter by reference, so it is only changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<DebtRecordBean> drList = null;
	/**
	 * Paging cursor: empty means first page, otherwise the last_time of the last loaded row.
	 */
	private String last_time = "";
	private PullDownView mPullDownView;
	private String debt_id;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_lawyerlist);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("已提供线索列表");
		// Identifies the debt whose records are listed, and is passed on to the evaluation screen.
		debt_id = getIntent().getStringExtra("debt_id");
		mPullDownView = ((PullDownView) findView(R.id.lv_lawyer_list));
		mPullDownView.setOnPullDownListener(this);
		lv_search_list = mPullDownView.getListView();
		lv_search_list.setDivider(null);
		lv_search_list.setFocusable(false);
		drList = new ArrayList<DebtRecordBean>();
		adapter_debtRecord_list = new DebtRecordAdapter(this, drList);
		adapter_debtRecord_list.setDebtRecordActionListener(this);
		lv_search_list.setAdapter(adapter_debtRecord_list);
		mPullDownView.enableAutoFetchMore(true, 1);
		mPullDownView.startRefresh();
		mPullDownView.hideFooter();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded from its first page on every resume, so changes made on the
		// contract, chat or evaluation screens appear on return.
		last_time = "";
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void requestData() {
		// Shown for every list load, including pages requested from onMore. It is dismissed in
		// onSuccess and onError.
		LoadingDialog.show(this, "获取数据中，请稍后...");
		// A reload (empty last_time) clears the list first; a page from onMore() is appended to it.
		if (drList != null && !drList.isEmpty() && last_time.isEmpty()) {
			drList.clear();
			adapter_debtRecord_list.notifyDataSetChanged();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("debt_id", debt_id);
			// last_time is empty on a reload. onMore() sets it from the last row.
			jsonObject.put("last_time", last_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.DEBT_RECORD_LIST, jsonObject, this, 0);
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		if (rInfo.getStatus().equals("200")) {
			switch (actionId) {
				case 0:
					// Each page is appended, which is correct because requestData has already
					// cleared the list for a reload.
					drList.addAll(JsonUtils.parseArray((JSONArray) object, DebtRecordBean.class));
					// An empty result inflates a placeholder once, attaches it to the list's
					// parent, and lets the ListView show it instead of rows.
					if (drList.isEmpty() && lv_search_list.getEmptyView() == null) {
						View emptyView = LayoutInflater.from(this).inflate(R.layout.null_data, null);
						((ViewGroup) lv_search_list.getParent()).addView(emptyView);
						lv_search_list.setEmptyView(emptyView);
					}
					adapter_debtRecord_list.notifyDataSetChanged();
					// Action 0 calls this in both onSuccess and onError, so every list request is
					// reported back to the PullDownView.
					mPullDownView.notifyDidMore();
				break;
				case 1:
					BaseToast.showText(this, rInfo.getMsg()).show();
					last_time = "";
					// After a status change the list is rebuilt from the first page so the row
					// shows the new state.
					requestData();
				break;
				case 2:
					BaseToast.showText(this, rInfo.getMsg()).show();
					last_time = "";
					requestData();
				break;
				default:
				break;
			}
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}

	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
		switch (actionId) {
		case 0:
			mPullDownView.notifyDidMore();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		// Requires at least one loaded row. For example, with three rows whose last carries
		// last_time T, the next request sends T and the returned rows are appended after the
		// third.
		last_time = drList.get(drList.size() - 1).getLast_time();
		requestData();
	}

	public int[] ids = { R.id.tv_titlebar_left };

	@Override
	public void onContact(String userId) {
		// Opens the chat screen for the user id supplied by the adapter row.
		Intent intent = new Intent(this, Activity_Chat.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	@Override
	public void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount, String contract_special) {
		Intent intent = new Intent(this, Activity_Debt_DealContract.class);
		intent.putExtra("record_id", recordId);
		intent.putExtra("contract_ratio", contract_ratio);
		intent.putExtra("clue_bond_amount", clue_bond_amount);
		intent.putExtra("contract_special", contract_special);
		startActivity(intent);
	}

	@Override
	public void onCheck_contract(String recordId) {
		// 查看合同
		Intent intent = new Intent();
		intent.setClass(Activity_DebtRecord_List.this, CustomWebViewActivity.class);
		// The query string carries the record id, the current user's id and the user's token,
		// appended directly to CONTRACT_CHECK_URL.
		String url = ApiUrls.CONTRACT_CHECK_URL + "recordId=" + recordId + "&userId="
				+ UserManager.getUser().getId() + "&token=" + UserManager.getUser().getToken();
		intent.putExtra("url", url);
		intent.putExtra("fromType", 0);
		startActivity(intent);
	}

	@Override
	public void onConfirm_Collection(final String recordId) {
		// 确认收款
		new ActionAlertDialog(this).builder().setTitle("确认收款").setMsg("确认您已收到全部赏金?").setNegativeButton("取消", null)
				.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoadingDialog.show(Activity_DebtRecord_List.this, "提交中，请稍后...");
						JSONObject json = new JSONObject();
						try {
							// The record id is sent under the key "clue_id". Action id 1 makes a
							// successful reply toast and reload the list.
							json.put("clue_id", recordId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						postJson(ApiUrls.CONFIRM_RECEIPT, json, Activity_DebtRecord_List.this, 1);
					}
				}).show();
	}

	@Override
	public void onEvaluation(String recordId) {
		// 评价
		Intent intent = new Intent(this, Activity_Evaluation.class);
		// The evaluation screen receives both the debt id of this list and the tapped record's id.
		intent.putExtra("debt_id", debt_id);
		intent.putExtra("record_id", recordId);
		startActivity(intent);
	}

	@Override
	public void onChangeComission(final String recordId, String clue_comission_ratio, String clue_bond_amount) {
		// The edit dialog is prefilled with the current ratio and bond. The positive button reads
		// the edited values only at tap time, then posts them with action id 2, which reloads the
		// list on success.
		final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).editBuilder();
		actionAlertDialog.setTitle("修改赏金和托管赏金").setNegativeButton("取消", null).setEditTexts(clue_comission_ratio, clue_bond_amount)
				.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoadingDialog.show(Activity_DebtRecord_List.this, "提交中，请稍后...");
						JSONObject json = new JSONObject();
						try {
							json.put("record_id", recordId);
							json.put("clue_bond_amount", actionAlertDialog.getBondAmount());
							json.put("clue_comission_ratio", actionAlertDialog.getCommissionRatio());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						postJson(ApiUrls.CHANGE_COMMISSION, json, Activity_DebtRecord_List.this, 2);
					}
				}).show();
	}
}
