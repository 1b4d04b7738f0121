/*
 * Publish form for an entrust case. The user adds one debtor through Activity_Debtor, enters the
 * total amount and may give an assignee phone. submit validates these in order and posts the
 * debtor fields, price and optional phone to the URL from publishUrl, which subclasses override to
 * reuse this whole flow. On a "200" reply the screen finishes with result 1; any other reply or an
 * error only shows a message and keeps the form.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要追债：发布委托案件（类型 1）——一名债务人、债权总额、可选的指派用户手机号
 */
public class Activity_Entrust_Publish extends BaseActivity implements HttpCallbacks.ResponseListener {
	/**
	 * Request code used to open Activity_Debtor and checked again in onActivityResult.
	 */
	private static final int ADD_DEBTOR = 1;
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_publish_debtor, R.id.tv_publish_submit };
	/**
	 * Null until a debtor comes back; submit refuses to post without one.
	 */
	private DebtorBean debtor;
	private EditText et_publish_price, et_publish_appoint;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_entrust_publish);
		((TextView) findView(R.id.tv_titlebar_title)).setText("我要追债");
		et_publish_price = findView(R.id.et_publish_price);
		et_publish_appoint = findView(R.id.et_publish_appoint);
	}

	/**
	 * Subclasses return a different endpoint here; everything else about the submit is shared.
	 */
	protected String publishUrl() {
		return ApiUrls.PUBLISH_ENTRUST;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_publish_debtor:
			startActivityForResult(new Intent(this, Activity_Debtor.class), ADD_DEBTOR);
			break;
		case R.id.tv_publish_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled debtor screen returns no data, so any previous debtor is kept.
		if (requestCode == ADD_DEBTOR && data != null && data.getSerializableExtra("bean") != null) {
			debtor = (DebtorBean) data.getSerializableExtra("bean");
			// Shows the person's name, falling back to the company name when only a company was
			// entered.
			String name = TextUtils.isEmpty(debtor.getDebter_name()) ? debtor.getCorporation_name() : debtor.getDebter_name();
			((TextView) findView(R.id.tv_publish_debtor)).setText("债务人：" + name);
		}
	}

	private void submit() {
		String price = et_publish_price.getText().toString().trim();
		String appoint = et_publish_appoint.getText().toString().trim();
		if (debtor == null) {
			BaseToast.showText(this, "请添加债务人信息！").show();
			return;
		}
		if (TextUtils.isEmpty(price)) {
			BaseToast.showText(this, R.string.null_debtPrice).show();
			return;
		}
		// BigDecimal rejects text that is not a number, and signum catches zero and negatives such
		// as "0" or "-5". Both cases end in the same toast.
		try {
			if (new BigDecimal(price).signum() <= 0) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			BaseToast.showText(this, "债权总额格式不正确！").show();
			return;
		}
		// The assignee phone is optional and is checked only when given.
		if (!TextUtils.isEmpty(appoint) && !InputValidator.isPhone(appoint)) {
			BaseToast.showText(this, "指派用户手机号格式不正确！").show();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("debter_name", debtor.getDebter_name());
			json.put("debter_number", debtor.getDebter_number());
			json.put("corporation_name", debtor.getCorporation_name());
			json.put("corporation_number", debtor.getCorporation_number());
			json.put("telephone", debtor.getTelephone());
			json.put("debter_address_code_1", debtor.getDebter_address_code_1());
			json.put("debter_address_brief_1", debtor.getDebter_address_brief_1());
			json.put("debter_address_detail_1", debtor.getDebter_address_detail_1());
			json.put("debter_address_code_2", debtor.getDebter_address_code_2());
			json.put("debter_address_brief_2", debtor.getDebter_address_brief_2());
			json.put("debter_address_detail_2", debtor.getDebter_address_detail_2());
			json.put("debter_address_code_3", debtor.getDebter_address_code_3());
			json.put("debter_address_brief_3", debtor.getDebter_address_brief_3());
			json.put("debter_address_detail_3", debtor.getDebter_address_detail_3());
			// The price is sent as the trimmed text the user typed, not as the parsed BigDecimal.
			json.put("debt_price", price);
			// appoint_phone is left out entirely when blank instead of being sent as "".
			if (!TextUtils.isEmpty(appoint)) {
				json.put("appoint_phone", appoint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(publishUrl(), json, this, 0);
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "发布中，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The server's message is shown for success and failure alike.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			// The screen finishes with result code 1 only when the server accepts the case.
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
