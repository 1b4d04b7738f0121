/*
 * Rating screen for one record. Submit checks that a score and text were given, then posts them
 * with the "record_id" and "debt_id" extras to the evaluate URL. The screen closes only on a "200"
 * reply; otherwise the server's or the error's message is shown and the input stays.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价：对线索记录（record_id）打分并填写评价
 */
public class Activity_Evaluation extends BaseActivity implements HttpCallbacks.ResponseListener {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_evaluation_submit };
	private RatingBar rb_evaluation;
	private EditText et_evaluation_content;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluation);
		((TextView) findView(R.id.tv_titlebar_title)).setText("评价");
		rb_evaluation = findView(R.id.rb_evaluation);
		et_evaluation_content = findView(R.id.et_evaluation_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_evaluation_submit:
			// The rating is truncated to a whole score: 3.5 becomes 3, and 0.5 becomes 0, which
			// the next check rejects.
			int score = (int) rb_evaluation.getRating();
			String content = et_evaluation_content.getText().toString().trim();
			if (score < 1) {
				BaseToast.showText(this, "请选择评分！").show();
			} else if (TextUtils.isEmpty(content)) {
				BaseToast.showText(this, "评价内容不能为空！").show();
			} else if (!InputValidator.isValidInput(content)) {
				BaseToast.showText(this, "评价内容不支持输入表情、特殊字符等,请检查！").show();
			} else {
				JSONObject json = new JSONObject();
				try {
					// Both ids are forwarded as received. A missing extra gives null, and
					// JSONObject.put with null leaves that key out of the body.
					json.put("record_id", getIntent().getStringExtra("record_id"));
					json.put("debt_id", getIntent().getStringExtra("debt_id"));
					// The score is sent as a string.
					json.put("evaluate_score", String.valueOf(score));
					json.put("evaluate_content", content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				postJson(ApiUrls.EVALUATE, json, this, 0);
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
		BaseToast.showText(this, rInfo.getMsg()).show();
		if ("200".equals(rInfo.getStatus())) {
			finish();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}
}
