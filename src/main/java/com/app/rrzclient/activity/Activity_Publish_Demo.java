/*
 * Shows a web page in a WebView in one of three modes picked by the "type" intent extra, with
 * buttons that lead on to publishing or order-list screens. onCreate sets the layout and calls
 * init, which reads type before findViewById binds the views. findViewById then runs switchType to
 * choose the bottom bar and labels, attaches the WebView clients and click listeners, and loads
 * the page URL built from the current user's id and token plus the type. onClick and toPulish
 * branch again on the same type field. Type 3 shows the two-button bar, types 1 and 2 show the
 * single bottom button, and any other value leaves the inflated layout unchanged.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseWebView;
import com.app.rrzclient.utils.UserManager;

/**
 * 追偿程序指示类
 * 
 * @ClassName: Activity_Publish_Demo
 */

public class Activity_Publish_Demo extends BaseActivity {
	private TextView tv_titlebar_left, tv_titlebar_title;
	private Button btn_webview_bottom, btn_webview_right, btn_webview_left;
	private LinearLayout webView_bottomlayout1, webView_bottomlayout2;
	private ProgressBar web_src_loadProgress;
	private BaseWebView wv_debt_detial;
	/**
	 * Mode from the "type" extra. It drives switchType, onClick and toPulish, and is sent to the
	 * page as indexType.
	 */
	private int type;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the bottom
		// buttons stay above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_publish_demo);
		init();
	}

	protected void init() {
		// A missing extra gives 0, which falls to the default branch of switchType, so neither
		// bar's visibility is changed.
		type = getIntent().getIntExtra("type", 0);
		findViewById();
	}

	protected void findViewById() {
		webView_bottomlayout2 = (LinearLayout) findViewById(R.id.webView_bottomlayout2);
		webView_bottomlayout1 = (LinearLayout) findViewById(R.id.webView_bottomlayout1);
		btn_webview_right = ((Button) findViewById(R.id.btn_webview_right));
		btn_webview_bottom = ((Button) findViewById(R.id.btn_webview_bottom));
		btn_webview_left = ((Button) findViewById(R.id.btn_webview_left));

		tv_titlebar_title = ((TextView) findViewById(R.id.tv_titlebar_title));
		tv_titlebar_left = ((TextView) findViewById(R.id.tv_titlebar_left));
		wv_debt_detial = ((BaseWebView) findViewById(R.id.wv_debt_detial));
		web_src_loadProgress = (ProgressBar) findView(R.id.pb_debt_detial);

		// switchType dereferences the views bound above, so it must run after them.
		switchType();

		initWeb();
		setListner();
		// With type 2 the query gains "&userId=<id>&token=<token>&indexType=2" after the base URL.
		lodaUrl(ApiUrls.URL_PUBLISH_DEMO + "&userId="
				+ UserManager.getUser().getId() + "&token="
				+ UserManager.getUser().getToken()
				+ "&indexType=" + type);
	}

	private void switchType() {
		switch (type) {
		case 1:
			webView_bottomlayout1.setVisibility(View.VISIBLE);
			webView_bottomlayout2.setVisibility(View.GONE);
			btn_webview_bottom.setText("我要追债");
			tv_titlebar_title.setText("追");
			break;
		case 2:
			webView_bottomlayout1.setVisibility(View.VISIBLE);
			webView_bottomlayout2.setVisibility(View.GONE);
			btn_webview_bottom.setText("提供线索");
			tv_titlebar_title.setText("赏");
			break;
		case 3:
			webView_bottomlayout1.setVisibility(View.GONE);
			webView_bottomlayout2.setVisibility(View.VISIBLE);
			btn_webview_left.setText("我要转让");
			btn_webview_right.setText("意向购买");
			tv_titlebar_title.setText("转");
			break;
		default:

			break;
		}

	}

	/**
	 * 
	 * @Title: setListner
	 * @Description: 设置监听事件
	 */
	protected void setListner() {
		tv_titlebar_left.setOnClickListener(this);
		btn_webview_bottom.setOnClickListener(this);
		btn_webview_left.setOnClickListener(this);
		btn_webview_right.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: lodaUrl
	 * @Description: 加载网页
	 */
	private void lodaUrl(String url) {
		// A null or empty URL loads nothing and leaves the WebView as it was.
		if (!TextUtils.isEmpty(url)) {
			wv_debt_detial.loadUrl(url);
		}
	}

	/**
	 * 
	 * @Title: initWeb
	 * @Description: 初始化WebView
	 */
	private void initWeb() {
		wv_debt_detial.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown at each page start and hidden at finish, so the bar is visible only while
				// a page is loading.
				if (web_src_loadProgress.getVisibility() == View.GONE) {
					web_src_loadProgress.setVisibility(View.VISIBLE);
				}
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (web_src_loadProgress.getVisibility() == View.VISIBLE) {
					web_src_loadProgress.setVisibility(View.GONE);
				}
				// Clears any network-image blocking once a page has finished.
				wv_debt_detial.getSettings().setBlockNetworkImage(false);
			}

			// Every link is loaded in this same WebView, and returning true marks the navigation
			// as handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Do not load pages whose certificate fails validation
				handler.cancel();
			}



		});

		wv_debt_detial.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progressInPercent) {
				super.onProgressChanged(view, progressInPercent);
				// Progress is 0 to 100 and is passed straight to the bar.
				web_src_loadProgress.setProgress(progressInPercent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.btn_webview_bottom:
			// Type 1 opens the entrust publish screen and type 2 opens the order list with
			// debt_type "2", each only when checkLogin passes. Other types do nothing.
			switch (type) {
			case 1:// 进入追债
				if (UserManager.checkLogin(this)) {
					startActivity(Activity_Entrust_Publish.class);
				}
				
				break;
			case 2:// 进入提供线索
				if (UserManager.checkLogin(this)) {
					Intent intent = new Intent();
					intent.setClass(this, Activity_OrderList.class);
					intent.putExtra("debt_type", "2");
					startActivity(intent);
				}
				
				break;
			}
			break;
		case R.id.btn_webview_left:
			if (UserManager.checkLogin(this)) {
				// The left button passes (true, false) and the right button (false, true), so
				// toPulish takes exactly one branch.
				toPulish(true, false);
			}
			break;
		case R.id.btn_webview_right:
			if (UserManager.checkLogin(this)) {
				toPulish(false, true);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * 
	 * @Title: toPulish
	 */
	private void toPulish(boolean isLeft, boolean isRight) {
		// For example, type 3 with the left button opens Activity_Debt_Publish, while the right
		// button opens the order list with debt_type "3". Each path finishes this screen, so going
		// back does not return to the page.
		switch (type) {
		case 2:
			if (isLeft) {
				startActivity(Activity_Reward_Publish.class);
				finish();
			}

			if (isRight) {
				Intent intent = new Intent();
				intent.setClass(this, Activity_OrderList.class);
				intent.putExtra("debt_type", "2");
				startActivity(intent);
				finish();
			}
			break;
		case 3:
			if (isLeft) {
				startActivity(Activity_Debt_Publish.class);
				finish();
			}

			if (isRight) {
				Intent intent = new Intent();
				intent.setClass(this, Activity_OrderList.class);
				intent.putExtra("debt_type", "3");
				startActivity(intent);
				finish();
			}
			break;
		}
	}
}
