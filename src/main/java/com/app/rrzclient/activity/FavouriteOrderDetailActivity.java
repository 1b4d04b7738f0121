/*
 * Shows a favourited order's detail page in a web view and lets the user cancel the favourite,
 * chat with the publisher or go on to confirmation. onCreate wires the views and reads the order
 * from the intent before it builds the page URL, because the URL needs the order's debt id. The
 * send button stays disabled until the page reports full progress. A JavaScript click from the
 * page must also arrive before that button does anything, and every way out of the screen sets
 * result code 100.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.SslErrorHandler;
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
import com.app.rrzclient.bean.JsClickInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.listener.JsClickListener;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteOrderDetailActivity extends BaseActivity implements HttpCallbacks.ResponseListener, JsClickListener {
	private BaseWebView webView;
	private ProgressBar web_src_loadProgress;
	private Button btn_webview_send;
	public int[] ids = { R.id.btn_webview_im, R.id.tv_titlebar_left, R.id.tv_titlebar_right, R.id.btn_webview_send };
	private String orderId = "";
	private String contactId;// 联系聊天用户id
	private HomeListViewInfo order;
	/**
	 * Last click info reported by the page through onJSClick; it is null until the page sends one,
	 * and the send button ignores clicks while it is null.
	 */
	private JsClickInfo jsInfo = null;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.webview);
		init();
		initIntent();
		setBtnDisable();
		// The values are joined as plain strings with no URL encoding; for example debt id D1,
		// user U1 and token T give ORDER_DETAIL_URL followed by debtId=D1&userId=U1&token=T.
		String url = ApiUrls.ORDER_DETAIL_URL + "debtId=" + orderId + "&userId=" + UserManager.getUser().getId() + "&token=" + UserManager.getUser().getToken();
		lodaUrl(url);
	}

	private void lodaUrl(String url) {
		if (!JsonUtils.isEmpty(url))
			webView.loadUrl(url);
	}

	// 指定webView 参数 设置
	private void init() {
		this.webView = this.findView(R.id.webView);
		web_src_loadProgress = this.findView(R.id.web_src_loadProgress);
		btn_webview_send = this.findView(R.id.btn_webview_send);
		((TextView) this.findView(R.id.tv_titlebar_title)).setText("案件详情");
		((TextView) this.findView(R.id.tv_titlebar_right)).setText("取消收藏");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (web_src_loadProgress.getVisibility() == View.GONE) {
					web_src_loadProgress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (web_src_loadProgress.getVisibility() == View.VISIBLE) {
					web_src_loadProgress.setVisibility(View.GONE);
				}
				// Clears network-image blocking once a page has finished, so the page's network
				// images may load from then on.
				webView.getSettings().setBlockNetworkImage(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled, so such a page is not shown.
				handler.cancel();
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The button is enabled each time a load reaches 100 and nothing here disables it
				// again, so later navigation keeps it enabled.
				if (newProgress == 100) {
					senBtnEnable();
				}
				web_src_loadProgress.setProgress(newProgress);
			}
		});
		webView.setJSClickListener(this);
	}

	/**
	 * The launching intent must carry a HomeListViewInfo under "order", since orderId is read from
	 * it without a null check.
	 */
	private void initIntent() {
		contactId = getIntent().getStringExtra("publish_user_id");
		order = (HomeListViewInfo) getIntent().getSerializableExtra("order");
		orderId = order.getDebt_id();
	}

	private void senBtnEnable() {
		btn_webview_send.setEnabled(true);
	}

	private void setBtnDisable() {
		btn_webview_send.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			// Calls the superclass back handling directly, giving the same result code 100 as the
			// overridden onBackPressed.
			setResult(100);
			super.onBackPressed();
			break;
		case R.id.tv_titlebar_right:
			requestData();
			break;
		case R.id.btn_webview_im:
			Intent intent2 = new Intent(this, Activity_Chat.class);
			intent2.putExtra("userId", contactId);
			startActivity(intent2);
			break;
		case R.id.btn_webview_send:
			if (jsInfo != null) {
				Intent intent = new Intent(FavouriteOrderDetailActivity.this, Activity_Confirm.class);
				intent.putExtra("order", order);
				intent.putExtra("jsInfo", jsInfo);
				startActivityForResult(intent, 0);
			}

			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(100);
		super.onBackPressed();
	}

	private void requestData() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("debt_id", orderId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action id 0 routes the reply to onSuccess or onError below, while onRequest shows the
		// progress dialog.
		postJson(ApiUrls.CANCEL_FAVOURITE_URL, jsonObject, this, 0);
	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "取消收藏中,请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg()).show();
		// The server message is shown either way, but only status "200" closes the screen; any
		// other status leaves it open.
		if (rInfo.getStatus().equals("200")) {
			setResult(100);
			super.onBackPressed();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

	@Override
	public void onJSClick(JsClickInfo jsInfo) {
		// Each click replaces the previous one, so the send button forwards the latest.
		this.jsInfo = jsInfo;
	}
}
