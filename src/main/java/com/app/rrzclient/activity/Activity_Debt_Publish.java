/*
 * Reuses the entrust publish form. It only retitles the screen, hides the assignee phone field and
 * sends to the debt publish URL through the publishUrl override; because the field is hidden, the
 * user cannot fill in an appoint_phone for submit to send.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;

/**
 * 我要转让：发布债权转让案件（类型 3）——与委托发布同一表单，没有指派
 */
public class Activity_Debt_Publish extends Activity_Entrust_Publish {

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		super.onCreate(sp, manager, savedInstanceState);
		((TextView) findView(R.id.tv_titlebar_title)).setText("我要转让");
		findView(R.id.et_publish_appoint).setVisibility(View.GONE);
	}

	@Override
	protected String publishUrl() {
		return ApiUrls.PUBLISH_DEBT;
	}
}
