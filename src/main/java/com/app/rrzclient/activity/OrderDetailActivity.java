/*
 * Shows one order's detail page in a WebView, loaded from a URL built from the order passed in the
 * starting Intent plus the logged-in user's id and token. onCreate must run init before initIntent
 * so the views exist, and initIntent before the URL is built so orderId is filled in. The send
 * button is enabled once page loading reaches full progress, but a tap does nothing until the page
 * has delivered a JsClickInfo through onJSClick. Tapping it opens Activity_Confirm, and a result
 * code of 1 keeps the button off for the rest of this screen's life. The title-bar right button
 * posts a favorite request, and the HttpCallbacks responses drive the loading dialog and the
 * isFavorite flag.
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
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements HttpCallbacks.ResponseListener,
		JsClickListener {

	/**
	 * Holds exactly the four view IDs that onClick switches on.
	 */
	public int[] ids = { R.id.btn_webview_send, R.id.btn_webview_im,
			R.id.tv_titlebar_left, R.id.tv_titlebar_right };

	private BaseWebView webView;
	private ProgressBar web_src_loadProgress;
	private Button btn_webview_send;
	private String orderId = "";
	private String contactId;
	private boolean isFavorite = false;
	private HomeListViewInfo order;

	/**
	 * Latest page click data from onJSClick. It stays null until the page sends one, and the send
	 * button ignores taps while it is null.
	 */
	private JsClickInfo jsInfo = null;
	/**
	 * Set once Activity_Confirm returns result 1. From then on, a page reaching full progress no
	 * longer re-enables send.
	 */
	private boolean confirmed = false;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fragmentManager,
			Bundle savedInstanceState) {
		setContentView(R.layout.webview);
		init();
		initIntent();
		// Disables send right after the views are bound; the WebChromeClient re-enables it when
		// loading reaches 100.
		setBtnDisable();
		// Needs orderId from initIntent; otherwise debtId would carry the empty initial value.
		String url = ApiUrls.ORDER_DETAIL_URL + "debtId=" + orderId + "&userId="
				+ UserManager.getUser().getId() + "&token="
				+ UserManager.getUser().getToken();
		// The logged line carries only the base URL and debtId, not the user id or token.
		LogUtil.log("RequestManager", "url=" + ApiUrls.ORDER_DETAIL_URL
				+ "debtId=" + orderId);
		lodaUrl(url);
	}

	private void lodaUrl(String url) {
		// Skips loading when JsonUtils.isEmpty reports the URL empty.
		if (JsonUtils.isEmpty(url)) {
			return;
		}
		webView.loadUrl(url);
	}

	private void init() {
		webView = (BaseWebView) findView(R.id.webView);
		web_src_loadProgress = (ProgressBar) findView(R.id.web_src_loadProgress);
		btn_webview_send = (Button) findView(R.id.btn_webview_send);
		((TextView) findView(R.id.tv_titlebar_title)).setText("案件详情");
		((TextView) findView(R.id.tv_titlebar_right)).setText("收藏");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shows the progress bar at the start of each page load, including loads started
				// from links inside the page.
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

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps link navigation inside this WebView; returning true tells WebView the load
				// was handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load rather than proceeding.
				handler.cancel();
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a full 100 enables send, unless the order is already confirmed; any lower
				// progress value leaves the button as it is.
				if (newProgress == 100 && !confirmed) {
					setBtnEnable();
				}
				web_src_loadProgress.setProgress(newProgress);

			}
		});
		webView.setJSClickListener(this);
	}

	private void initIntent() {
		contactId = getIntent().getStringExtra("publish_user_id");
		order = (HomeListViewInfo) getIntent().getSerializableExtra("order");

		// orderId becomes the debt id of the order passed under the "order" extra, and it feeds
		// both the detail URL and the favorite request.
		orderId = order.getDebt_id();

	}

	private void setBtnEnable() {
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
			setResult(199);
			// Calling super skips this class's onBackPressed, so the result stays 199 instead of
			// being replaced by 100.
			super.onBackPressed();
			break;
		case R.id.tv_titlebar_right:
			// isFavorite turns true only after a successful response, so taps made before that
			// send another request.
			if (isFavorite) {
				new ActionAlertDialog(this).builder().setMsg("该订单已经收藏过，无需再收藏")
						.setPositiveButton("", null).show();
			} else {
				requestData();
			}

			break;
		case R.id.btn_webview_im:
			// Chat opens only when UserManager.checkLogin passes; contactId comes from the
			// publish_user_id extra.
			if (UserManager.checkLogin(this)) {
				Intent intent = new Intent(OrderDetailActivity.this,
						Activity_Chat.class);
				intent.putExtra("userId", contactId);
				startActivity(intent);
			}
			break;
		case R.id.btn_webview_send:
			// With no page click data yet, the tap is dropped silently.
			if (jsInfo == null) {
				return;
			}
			if (UserManager.checkLogin(this)) {
				Intent intentRecord = new Intent(this, Activity_Confirm.class);
				intentRecord.putExtra("order", order);
				intentRecord.putExtra("jsInfo", jsInfo);
				// Request code 0 is the value onActivityResult matches against.
				startActivityForResult(intentRecord, 0);
			}

			break;
		}

	}

	@Override
	public void onBackPressed() {
		setResult(100);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 0 with result code 1 counts as confirmed; any other result leaves the
		// button state unchanged.
		if (requestCode == 0 && resultCode == 1) {
			confirmed = true;
			btn_webview_send.setEnabled(false);
		}
	}

	private void requestData() {

		JSONObject jsonObject = new JSONObject();

		try {
			// A JSONException is only printed, and the request is still posted with whatever the
			// object holds.
			jsonObject.put("debt_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action id 0, with this activity as listener, routes the reply to onRequest, onSuccess
		// and onError below.
		postJson(ApiUrls.ADD_FAVORITE, jsonObject, this, 0);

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
		// Status is compared as the string "200". Any other status still shows the server message
		// but keeps isFavorite false, so the user can try again.
		if ("200".equals(rInfo.getStatus())) {
			isFavorite = true;
		}

	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

	@Override
	public void onJSClick(JsClickInfo info) {
		// Replaces any earlier value, including with null.
		jsInfo = info;
	}

}
