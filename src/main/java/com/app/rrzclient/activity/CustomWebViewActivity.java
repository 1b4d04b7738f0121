/*
 * Shows the page given in the "url" extra and, for a case opened with fromType 1 and an order
 * extra, a bottom button that starts the next step. Debt type "3" opens Activity_MyIntent with the
 * debt id and the logged-in user's name and phone. Any other type posts PROVIDE_CLUE with the debt
 * id and, on a "200" reply, opens Activity_DebtRecord_List for that debt. order is set once in
 * onCreate and read later by onClick and onSuccess.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页：显示 extra "url"；fromType 为 1 且带有 order 时，底部按钮进入该案件的下一步
 * （转让案件：我有购买意向；悬赏案件：提供线索）
 */
public class CustomWebViewActivity extends BaseActivity implements HttpCallbacks.ResponseListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.btn_custom_next };
	private HomeListViewInfo order;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_custom_webview);
		((TextView) findView(R.id.tv_titlebar_title)).setText("案件详情");
		order = (HomeListViewInfo) getIntent().getSerializableExtra("order");
		// The button is made visible only here, and only for types "2" and "3"; any other type
		// leaves it as the layout defines it.
		if (getIntent().getIntExtra("fromType", 0) == 1 && order != null) {
			Button next = findView(R.id.btn_custom_next);
			if ("3".equals(order.getDebt_type())) {
				next.setText("我有购买意向");
				next.setVisibility(View.VISIBLE);
			} else if ("2".equals(order.getDebt_type())) {
				next.setText("提供线索");
				next.setVisibility(View.VISIBLE);
			}
		}
		final ProgressBar progress = findView(R.id.web_src_loadProgress);
		BaseWebView webView = findView(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		// The progress bar follows the page load: it shows the current progress and is hidden once
		// progress reaches 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
				progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		String url = getIntent().getStringExtra("url");
		// When the url extra is missing or empty, no page is loaded.
		if (!JsonUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.btn_custom_next:
			// When checkLogin returns false, nothing more happens here.
			if (!UserManager.checkLogin(this)) {
				return;
			}
			if ("3".equals(order.getDebt_type())) {
				Intent intent = new Intent(this, Activity_MyIntent.class);
				intent.putExtra("debt_id", order.getDebt_id());
				intent.putExtra("realName", UserManager.getUser().getName());
				intent.putExtra("phone", UserManager.getUser().getPhone());
				startActivity(intent);
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("debt_id", order.getDebt_id());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.PROVIDE_CLUE, json, this, 0);
			}
			break;
		}
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "提交中，请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// On success the record list opens on top, and this page stays open underneath, so Back
		// returns here.
		if ("200".equals(rInfo.getStatus())) {
			Intent intent = new Intent(this, Activity_DebtRecord_List.class);
			intent.putExtra("debt_id", order.getDebt_id());
			startActivity(intent);
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
