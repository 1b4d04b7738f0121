/*
 * Lets the user sign a clue contract for one record. init loads a contract web page for record_id,
 * with the user's id and token in its query string. The user types the clue details in an
 * EditText. On commit the text is trimmed, checked for emptiness and by InputValidator, then
 * posted to CONTRACT_CONTENT_COMMIT with record_id. The server message is always toasted, and a
 * "200" status closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Debt_DealContract extends BaseActivity implements HttpCallbacks.ResponseListener {
	private WebView webView;
	private String record_id;
	private EditText et_contract_detial;
	private String contract_detial;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		 // Keeps the keyboard closed until the user taps the details field.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_debt_deal_contract);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("签署线索合同");
		record_id = getIntent().getStringExtra("record_id");
		webView = (WebView) findView(R.id.webview_contract);

		// The page URL is built by appending recordId, userId and token directly to
		// DEAL_CONTRACT_URL.
		String url = ApiUrls.DEAL_CONTRACT_URL + "recordId=" + record_id + "&userId=" + UserManager.getUser().getId()
				+ "&token=" + UserManager.getUser().getToken();
		webView.loadUrl(url);

		et_contract_detial = (EditText) findView(R.id.et_contract_detial);
	}

	public int[] ids = { R.id.tv_titlebar_left, R.id.btn_contract_commit };

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		case R.id.btn_contract_commit:
			// Trimmed before both checks, so surrounding spaces are neither validated nor sent.
			contract_detial = et_contract_detial.getText().toString().trim();
			if (JsonUtils.isEmpty(contract_detial)) {
				BaseToast.showText(this, "线索详情不能为空!").show();
				return;
			}
			// Runs only on non-empty text. A rejected input returns before any dialog or request.
			if (!InputValidator.isValidInput(contract_detial)) {
				BaseToast.showText(this, "线索详情不支持输入表情、特殊字符等,请检查！").show();
				return;
			}
			// Shown before the post. Both callbacks dismiss it.
			LoadingDialog.show(this, "提交中，请稍后...");
			JSONObject json = new JSONObject();
			try {
				json.put("record_id", record_id);
				json.put("clue_content", contract_detial);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postJson(ApiUrls.CONTRACT_CONTENT_COMMIT, json, this, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequest() {

	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		// Any other status leaves the screen open with the typed text in place for another
		// attempt.
		if (rInfo.getStatus().equals("200")) {
			finish();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}
}
