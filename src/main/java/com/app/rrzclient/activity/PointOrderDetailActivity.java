/*
 * Shows a point-order detail page in a WebView, with the URL built from the Intent's order plus
 * the user's id and token, and offers two actions: accept and resolve. init, initIntent and
 * setBtnDisable must run in that order before the URL is built, because the buttons and orderId
 * come from them. Both buttons turn on together when page progress hits 100, unless an acceptance
 * has been recorded. Accepting goes through Activity_Confirm and its result, while resolving posts
 * an update request and closes the screen on success. Either path lowers the appointment count in
 * BaseApplication and broadcasts the new value through changeBubbleTag.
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
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.JsClickInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.listener.JsClickListener;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointOrderDetailActivity extends BaseActivity implements
		HttpCallbacks.ResponseListener, JsClickListener {

	/**
	 * Lists exactly the four view IDs handled by onClick.
	 */
	public int[] ids = { R.id.btn_webview_accept, R.id.btn_webview_im,
			R.id.tv_titlebar_left, R.id.btn_webview_resloute };

	private BaseWebView webView;
	private ProgressBar web_src_loadProgress;
	private Button btn_webview_accept;
	private Button btn_webview_resloute;
	private String orderId = "";
	private String contactId;
	private HomeListViewInfo order;
	/**
	 * Latest non-null click data from the page. It stays null until onJSClick delivers one, and
	 * accept refuses to proceed while it is null.
	 */
	private JsClickInfo jsInfo;
	/**
	 * Set when Activity_Confirm returns result 1; it stops the progress handler from re-enabling
	 * the buttons on later loads.
	 */
	private boolean accepted = false;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fragmentManager,
			Bundle savedInstanceState) {
		setContentView(R.layout.point_order_webview);
		init();
		initIntent();
		setBtnDisable();

		String url = ApiUrls.ORDER_DETAIL_URL + "debtId=" + orderId + "&userId="
				+ UserManager.getUser().getId() + "&token="
				+ UserManager.getUser().getToken();
		lodaUrl(url);
	}

	private void lodaUrl(String url) {
		if (JsonUtils.isEmpty(url)) {
			return;
		}
		webView.loadUrl(url);
	}

	private void init() {
		webView = (BaseWebView) findView(R.id.webView);
		web_src_loadProgress = (ProgressBar) findView(R.id.web_src_loadProgress);
		btn_webview_accept = (Button) findView(R.id.btn_webview_accept);
		btn_webview_resloute = (Button) findView(R.id.btn_webview_resloute);
		((TextView) findView(R.id.tv_titlebar_title)).setText("案件详情");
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
				// Allows network images to load each time a page finishes.
				webView.getSettings().setBlockNetworkImage(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Link targets load inside this WebView; returning true marks the navigation as
				// handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Both action buttons are enabled together at progress 100, unless the order is
				// already accepted, and disabled together elsewhere.
				if (newProgress == 100 && !accepted) {
					senBtnEnable();
				}
				web_src_loadProgress.setProgress(newProgress);

			}
		});
		webView.setJSClickListener(this);
	}

	private void initIntent() {
		contactId = getIntent().getStringExtra("publish_user_id");
		order = (HomeListViewInfo) getIntent().getSerializableExtra("order");

		// orderId takes the debt id of the order passed under "order" and is used in both the URL
		// and the resolve request.
		orderId = order.getDebt_id();

	}

	private void senBtnEnable() {
		btn_webview_accept.setEnabled(true);
		btn_webview_resloute.setEnabled(true);
	}

	private void setBtnDisable() {
		btn_webview_accept.setEnabled(false);
		btn_webview_resloute.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			// Leaves without setting a result first.
			super.onBackPressed();
			break;
		case R.id.btn_webview_im:
			Intent intent = new Intent(PointOrderDetailActivity.this,
					Activity_Chat.class);
			intent.putExtra("userId", contactId);
			startActivity(intent);
			break;
		case R.id.btn_webview_accept:
			// Without the order or the page click data, a toast is shown and nothing is launched.
			if (order == null || jsInfo == null) {
				BaseToast.showText(this, "信息获取错误，不能接单，请退回到列表重新尝试")
						.show();
				return;
			}
			Intent intentRecord = new Intent(this, Activity_Confirm.class);
			intentRecord.putExtra("order", order);
			intentRecord.putExtra("jsInfo", jsInfo);
			// Request code 0 is matched in onActivityResult.
			startActivityForResult(intentRecord, 0);
			break;
		case R.id.btn_webview_resloute:
			requestData();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from request 0 means accepted: the count drops by one and both buttons
		// stay off.
		if (requestCode == 0 && resultCode == 1) {
			accepted = true;
			changeBubbleTag();
			setBtnDisable();
		}
	}

	private void requestData() {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("debt_id", orderId);
			// A JSONException is only printed; the request is posted regardless.
			jsonObject.put("appoint_debt_flg", "2");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action id 0, with this activity as listener, sends the reply to onRequest, onSuccess and
		// onError.
		postJson(ApiUrls.UPDATE_APPOINT_DEBT, jsonObject, this, 0);

	}

	@Override
	public void onRequest() {
		LoadingDialog.show(this, "添加收藏中,请稍后...");
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg()).show();
		// Only status "200" lowers the count, returns result 100 and closes the screen; other
		// statuses just show the server message.
		if ("200".equals(rInfo.getStatus())) {
			changeBubbleTag();
			setResult(100);
			finish();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

	@Override
	public void onJSClick(JsClickInfo info) {
		// Null values are ignored, so an earlier click's data survives.
		if (info != null) {
			jsInfo = info;
		}
	}

	// Decrements the appointment count and broadcasts it for the tab badge
	private void changeBubbleTag() {
		// The value written back and the one broadcast are the same; for example, a stored 3
		// becomes 2 in both. The pos extra is always 2.
		Intent intent = new Intent();
		intent.setAction("com.rrzclient.action.tabred");
		int count = ((BaseApplication) getApplication()).getAppoint_count() - 1;
		((BaseApplication) getApplication()).setAppoint_count(count);
		intent.putExtra("tag", count);
		intent.putExtra("pos", 2);
		sendBroadcast(intent);
	}
}
