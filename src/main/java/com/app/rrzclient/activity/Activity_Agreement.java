/*
 * Shows a server-hosted agreement page in a WebView, choosing the page from the "indexType" extra
 * (0 when absent). The left title button closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;

/**
 * 协议页：显示服务器上 indexType 对应的协议
 */
public class Activity_Agreement extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_agreement);
		((TextView) findView(R.id.tv_titlebar_title)).setText("用户协议");
		WebView webView = findView(R.id.wv_agreement);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ApiUrls.AGREEMENT_URL + "indexType=" + getIntent().getIntExtra("indexType", 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_titlebar_left) {
			finish();
		}
	}
}
