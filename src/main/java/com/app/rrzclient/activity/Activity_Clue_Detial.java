/*
 * Shows the details of one clue record and lets the user accept it. init reads debt_record_id from
 * the intent, binds the views, hides the accept button and immediately posts the detail request. A
 * successful detail response with action id 0 fills the text rows and may reveal the button.
 * Tapping the button posts an accept request with action id 1, whose success closes the screen. A
 * non-"200" status or a request error is shown as a long toast.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ClueBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Clue_Detial extends BaseActivity implements HttpCallbacks.ResponseListener {
	private TextView tv_titlebar_title;
	private TextView tv_titlebar_left;
	private TextView tv_clue_detail_category;
	private TextView tv_clue_detail_value;
	private TextView tv_clue_detail_address;
	private TextView tv_clue_detail_detail;
	private TextView tv_clue_detial_next;
	/**
	 * Replaced in init by the intent extra, and both requests send whatever value it holds then.
	 */
	private String debt_record_id = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
	    // Keeps the keyboard closed on entry and lets the window resize if it is opened.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_clue_detial);
		init();
	}

	protected void init() {
		debt_record_id = getIntent().getStringExtra("debt_record_id");
		findViewById();
	}

	/**
	 * A no-argument overload, not Activity.findViewById(int): it also wires listeners and starts
	 * the detail request, so the request only begins once every view field is bound.
	 */
	protected void findViewById() {
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_clue_detail_category = (TextView) findViewById(R.id.tv_clue_detail_category);
		tv_clue_detail_value = (TextView) findViewById(R.id.tv_clue_detail_value);
		tv_clue_detail_address = (TextView) findViewById(R.id.tv_clue_detail_address);
		tv_clue_detail_detail = (TextView) findViewById(R.id.tv_clue_detail_detail);
		tv_clue_detial_next = (TextView) findViewById(R.id.tv_clue_detail_next);
		setListner();
		requestData();
	}

	protected void setListner() {
		tv_titlebar_title.setText(R.string.title_clueDetial);
		tv_titlebar_left.setOnClickListener(this);
		tv_clue_detial_next.setOnClickListener(this);
		// The button starts hidden so it cannot be tapped before the response decides whether
		// accepting is allowed.
		tv_clue_detial_next.setVisibility(View.GONE);
	}
     private void putData2View(ClueBean clue){
         if (clue!=null) {
			// Each row joins a fixed label to the raw bean value, with no formatting.
			tv_clue_detail_category.setText("财产类别："+clue.getClue_type());
			tv_clue_detail_value.setText("估值："+clue.getProperty_value());
			tv_clue_detail_address.setText("所在地区："+clue.getClue_province());
		    tv_clue_detail_detail.setText("具体说明："+clue.getClue_content());
		    // Only a submitted clue that is not accepted yet (status "1") can be accepted here.
		    tv_clue_detial_next.setVisibility("1".equals(clue.getRecord_status()) ? View.VISIBLE : View.GONE);
		}
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_titlebar_left:
				finish();
				break;
			case R.id.tv_clue_detail_next:
				accept();
				break;
			default:
				break;
		}
	}

	private void accept() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("debt_record_id",debt_record_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The final argument 1 comes back as actionId, so a successful accept reaches case 1 in
		// onSuccess and closes the screen.
		postJson(ApiUrls.ACCEPT_CLUE, jsonObject, this, true, 10000, 1, 1);
	}
    private void requestData() {
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("debt_record_id",debt_record_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Action id 0 routes the response to the parsing branch in onSuccess.
		postJson(ApiUrls.CLUE_DETAIL, jsonObject, this, true, 10000, 1, 0);
	}
	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		// Dismissed before the status check, so the dialog closes on rejected responses too.
		LoadingDialog.dismiss();
		if (rInfo.getStatus().equals("200")) {
			switch (actionId) {
				case 0:
					// putData2View ignores a null result, so an unparsable body leaves the rows
					// empty and the button hidden.
					ClueBean clue = JsonUtils.parseObject(object, ClueBean.class);
					putData2View(clue);
				break;
				case 1:
					finish();
				break;

				default:
					break;
			}
		}else{
			BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}

}
