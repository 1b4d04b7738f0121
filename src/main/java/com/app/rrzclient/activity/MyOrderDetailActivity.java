/*
 * Opens an order's detail page in a web view, using a URL built from the orderId extra and the
 * current user's id and token. It also offers a button that opens a chat with the publisher named
 * by the publish_user_id extra. init wires the progress bar to the page's load events before
 * onCreate builds and loads the URL.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.bean.JsClickInfo;
import com.app.rrzclient.listener.JsClickListener;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.UserManager;

public class MyOrderDetailActivity extends BaseActivity implements JsClickListener{
	public int[] ids = {R.id.btn_webview_im,R.id.tv_titlebar_left };

	private ProgressBar web_src_loadProgress = null;// 加载进度条
	private BaseWebView webView = null;
	// 联系人ID
	private String contactId;
	
	// 订单号
	private String orderId="";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager,
			Bundle savedInstanceState) {
		setContentView(R.layout.myorder_webview);
		init();
		// Must run before the URL is built, since orderId is read from the extras here. A missing
		// extra gives null, which the concatenation writes as the text null.
		initIntent();
		String url = ApiUrls.DEBT_DETAIL_URL + "debtId=" + orderId + "&userId="
				+ UserManager.getUser().getId() + "&token="
				+ UserManager.getUser().getToken();
		lodaUrl(url);
	}
	
	private void lodaUrl(String url){
		if(!JsonUtils.isEmpty(url)){
			webView.loadUrl(url);
		}
	}

	/**
	 * 
	 * 初始化变量
	 */
	private void init() {
		webView = (BaseWebView) findView(R.id.webView);
		web_src_loadProgress = (ProgressBar) findView(R.id.web_src_loadProgress);
		((TextView) findView(R.id.tv_titlebar_title))
				.setText("案件详情");
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is shown for each page start, including links followed inside the view,
				// and hidden again when that page finishes.
				if (web_src_loadProgress.getVisibility() == View.GONE) {
					web_src_loadProgress.setVisibility(View.VISIBLE);
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (web_src_loadProgress.getVisibility() == View.VISIBLE) {
					web_src_loadProgress.setVisibility(View.GONE);
				}
				// From here on the web view may fetch images over the network.
				webView.getSettings().setBlockNetworkImage(false);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in the same view keeps every navigation
				// inside this activity.
				view.loadUrl(url);
				return true;
			}
			
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
					// 证书无效时不继续加载
					handler.cancel();
				}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs from 0 to 100 and is passed to the bar unchanged.
				web_src_loadProgress.setProgress(newProgress);
			}
		});
		webView.setJSClickListener(this);
	}

	@Override
	public void onJSClick(JsClickInfo jsInfo) {
		
	}
	
	private void initIntent(){
		contactId = getIntent().getStringExtra("publish_user_id");
		orderId=getIntent().getStringExtra("orderId");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		case R.id.btn_webview_im://立即联系
			Intent intent = new Intent(this, Activity_Chat.class);
			// The chat screen gets the publisher id read by initIntent, under the key userId.
			intent.putExtra("userId", contactId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
