/*
 * Reward payment screen for one clue record, identified by the debt_record_id extra. The screen
 * reads the record on open (action 0) and pays on confirmation (action 1). Both requests go
 * through post(), which sends only debt_record_id, and the actionId decides how onSuccess handles
 * the reply. The pay button is shown only while the record status is "2", and it is hidden after a
 * successful payment.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ClueBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付赏金：显示已接受线索记录（debt_record_id）的赏金与托管赏金，支付赏金，查看线索详情。
 * actionId 0 读取记录，1 支付。
 */
public class Activity_Provide_reward_clue extends BaseActivity implements HttpCallbacks.ResponseListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_provide_detail, R.id.tv_provide_pay };
	private String debt_record_id;
	private TextView tv_provide_pay;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_provide_reward_clue);
		((TextView) findView(R.id.tv_titlebar_title)).setText("支付赏金");
		debt_record_id = getIntent().getStringExtra("debt_record_id");
		tv_provide_pay = findView(R.id.tv_provide_pay);
		// The record is loaded as soon as the screen opens, so the ratio, the bond and the pay
		// button reflect the server state.
		post(ApiUrls.CLUE_DETAIL, 0);
	}

	/**
	 * The same one-field body serves both the read and the pay endpoints; only the url and the
	 * actionId differ.
	 */
	private void post(String url, int actionId) {
		JSONObject json = new JSONObject();
		try {
			json.put("debt_record_id", debt_record_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(url, json, this, actionId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_provide_detail:
			Intent intent = new Intent(this, Activity_Clue_Detial.class);
			intent.putExtra("debt_record_id", debt_record_id);
			startActivity(intent);
			break;
		case R.id.tv_provide_pay:
			// PAY_REWARD is posted only from the dialog's confirm button; the cancel button has no
			// listener of its own.
			new ActionAlertDialog(this).builder().setTitle("支付赏金").setMsg("确认向线索提供者支付赏金?").setNegativeButton("取消", null)
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							post(ApiUrls.PAY_REWARD, 1);
						}
					}).show();
			break;
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "加载中，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// A non-"200" reply to either request shows the server's message and leaves the pay button
		// as it was.
		if (!"200".equals(rInfo.getStatus())) {
			BaseToast.showText(this, rInfo.getMsg()).show();
		} else if (actionId == 0) {
			ClueBean clue = JsonUtils.parseObject(object, ClueBean.class);
			if (clue != null) {
				((TextView) findView(R.id.tv_provide_reward)).setText("赏金比例：" + clue.getClue_comission_ratio() + "%");
				((TextView) findView(R.id.tv_provide_bond)).setText("托管赏金：" + clue.getClue_bond_amount() + "元");
				// 记录状态 "2" 为已接受、待支付；之后的状态都已支付过
				tv_provide_pay.setVisibility("2".equals(clue.getRecord_status()) ? View.VISIBLE : View.GONE);
			}
		} else {
			// After a successful payment the button is hidden, so it cannot be pressed again on
			// this screen.
			BaseToast.showText(this, rInfo.getMsg()).show();
			tv_provide_pay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
