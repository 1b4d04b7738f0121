/*
 * Confirms grabbing an order before the request is sent. init reads two serialized intent extras:
 * the order (HomeListViewInfo) and jsInfo. The summary rows come mostly from jsInfo and the
 * logged-in user, with only the price and bond taken from the order. The confirm button passes two
 * gates in turn: the agreement checkbox, then a bound email. An empty email opens a dialog leading
 * to Activity_ChangeEmail instead of sending. A "200" response sets result 1 and finishes, so the
 * calling screen can react through its result.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.JsClickInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Confirm extends BaseActivity implements HttpCallbacks.ResponseListener {
	private TextView tv_titlebar_title;
	private TextView tv_titlebar_left;
	private TextView tv_confirm_client;
	private TextView tv_confirm_legal;
	private TextView tv_confirm_lawyer;
	private TextView tv_confirm_start;
	private TextView tv_confirm_end;
	private TextView tv_confirm_value;
	private TextView tv_confirm_commission;
	private TextView tv_confirm_bond;
	private CheckBox cb_confirm_agree;
	private TextView tv_confirm_agree;
	private TextView tv_confirm_confirm;
	private HomeListViewInfo order;
	private TextView tv_confirm_mandatary;
	/**
	 * Read from the intent in init and used by putData2View for most summary rows.
	 */
	private JsClickInfo jsInfo = null;
	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirm);
		init();
	}

	private void init() {
		((TextView)findView(R.id.tv_titlebar_title)).setText("抢单确认");
		order = (HomeListViewInfo) getIntent().getSerializableExtra("order");
		jsInfo = (JsClickInfo) getIntent().getSerializableExtra("jsInfo");
		findViewById();
	}

	private void findViewById() {
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_confirm_client = (TextView) findViewById(R.id.tv_confirm_client);
		tv_confirm_agree = (TextView) findViewById(R.id.tv_confirm_agree);
		tv_confirm_bond = (TextView) findViewById(R.id.tv_confirm_bond);
		tv_confirm_commission = (TextView) findViewById(R.id.tv_confirm_commission);
		tv_confirm_confirm = (TextView) findViewById(R.id.tv_confirm_confirm);
		tv_confirm_end = (TextView) findViewById(R.id.tv_confirm_end);
		tv_confirm_lawyer = (TextView) findViewById(R.id.tv_confirm_lawyer);
		tv_confirm_legal = (TextView) findViewById(R.id.tv_confirm_legal);
		tv_confirm_mandatary = (TextView) findViewById(R.id.tv_confirm_mandatary);
		tv_confirm_start = (TextView) findViewById(R.id.tv_confirm_start);
		tv_confirm_value = (TextView) findViewById(R.id.tv_confirm_value);
		cb_confirm_agree = (CheckBox) findViewById(R.id.cb_confirm_agree);
		// Replaces the literal title set in init with the string resource.
		tv_titlebar_title.setText(R.string.title_confirm);
		setListener();
		putData2View(order);
	}
	private void setListener() {
		tv_titlebar_left.setOnClickListener(this);
		tv_confirm_agree.setOnClickListener(this);
		tv_confirm_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Lets BaseActivity handle the click before this switch runs.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
			break;
			case R.id.tv_confirm_agree:
				startActivity(Activity_Agreement.class);
			break;
			case R.id.tv_confirm_confirm:
				// Without the ticked agreement checkbox the handler returns early and no request
				// is made.
				if (!cb_confirm_agree.isChecked()) {
					BaseToast.showText(this, "请仔细阅读人人追协议！").show();
					return;
				}else{
					tv_confirm_confirm.setEnabled(true);
				}
				// Only an exact empty string triggers the bind prompt. In that case no grab
				// request is sent, so the user has to tap confirm again after binding an email.
				if ("".equals(UserManager.getUser().getEmail())){
					new ActionAlertDialog(this).builder().setMsg("请绑定邮箱，抢单后生成的协议文本将发至您绑定的邮箱").setPositiveButton("去绑定邮箱", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(Activity_ChangeEmail.class);
						}
					}).setNegativeButton("",null).show();
				}else{
					requestData();
				}
			break;
			default:
				break;
		}
	}
    /**
     * Only the value and bond rows read the order. The other rows come from jsInfo or the current
     * user, and the commission ratio gets a "%" appended.
     */
    private void putData2View(HomeListViewInfo order){
    	if (order!=null) {
			tv_confirm_client.setText("委托人:"+jsInfo.getDebteeName());
			tv_confirm_legal.setText("法定代表人:"+jsInfo.getDebteeCorperationName());
			tv_confirm_mandatary.setText("被委托人:"+UserManager.getUser().getLawyer_firm());
			tv_confirm_lawyer.setText("代表律师:"+jsInfo.getRealName());
			tv_confirm_start.setText("委托日期:"+jsInfo.getLawyerStartTime());
			tv_confirm_end.setText("催收截止日期:"+jsInfo.getLawyerEndTime());
			tv_confirm_value.setText("工程款:"+order.getDebt_price());
			tv_confirm_commission.setText("律师费佣金比例:"+jsInfo.getDebtComissionRatio()+"%");
			tv_confirm_bond.setText("保证金："+order.getDebt_bond());
		}
    }
	/**
	 * Set from the order only when the grab request is built.
	 */
	private String orderId;

	private void requestData() {
    	orderId = order.getDebt_id();
		JSONObject jsonObject = new JSONObject();
		try {
			// The order's debt id is sent under the key "dept_id", together with the current
			// user's id.
			jsonObject.put("dept_id", orderId);
			jsonObject.put("user_id",UserManager.getUser().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onSuccess ignores actionId, so the 0 here only identifies the request.
		postJson(ApiUrls.GRAB_ORDER, jsonObject, this, 0);
	}
	@Override
	public void onRequest() {
		// Unlike the other screens, this one shows its loading dialog from the onRequest callback.
		// Both completion callbacks dismiss it.
		LoadingDialog.show(this, "努力抢单中,请稍后...");
	}
	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The server message is toasted for every response. A "200" adds a second toast saying the
		// agreement was emailed.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus()))
		{
			BaseToast.showText(this, "授权委托协议已发送至邮箱").show();
			// Result code 1 is set only on success, so the caller can tell a completed grab from a
			// plain back press.
			setResult(1);
			finish();
		}
	}
	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
