/*
 * Submits a purchase intent for one debt. The debt id and a contact name come from the launching
 * intent's extras, and the contact and phone fields are prefilled from them. The submit button
 * validates content, then contact, then telephone, stopping at the first problem with a toast.
 * Otherwise it posts content, contact, telephone and debt_id to the purchase-intent endpoint. A
 * "200" reply closes the screen; any other reply shows its message and keeps the form.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 我有购买意向界面
 */
public class Activity_MyIntent extends BaseActivity implements HttpCallbacks.ResponseListener {

	private EditText et_myintent_content, et_myintent_contact,et_myintent_phone;
	private TextView tv_myintent_submit;
	/**
	 * Read from the "debt_id" extra and sent back unchanged with the submission.
	 */
	private String debt_id;
	private String content,contact,telephone;
	/**
	 * Lists more ids than onClick acts on; only the back and submit cases do anything.
	 */
	public int[] ids = new int[] { R.id.tv_titlebar_left, R.id.tv_titlebar_title, R.id.tv_myintent_submit,R.id.et_myintent_content, R.id.et_myintent_contact, R.id.et_myintent_phone };

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_myintent);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("我有购买意向");
        // If reading these two extras throws, both fall back to an empty string; the phone extra
        // below is read outside this guard.
        try{
		    debt_id = getIntent().getStringExtra("debt_id");
		    contact = getIntent().getStringExtra("realName");
        }catch(Exception e){
            debt_id = "";
		    contact = "";
        }
		telephone = getIntent().getStringExtra("phone");
		et_myintent_content = (EditText) findView(R.id.et_myintent_content);
		et_myintent_contact = (EditText) findView(R.id.et_myintent_contact);
		et_myintent_phone = (EditText)findView(R.id.et_myintent_phone);
		tv_myintent_submit = (TextView) findView(R.id.tv_myintent_submit);

		// These prefilled values are only defaults, since submit reads the fields again.
		et_myintent_contact.setText(contact);
		et_myintent_phone.setText(telephone);
		tv_myintent_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		case R.id.tv_myintent_submit:
		    content = et_myintent_content.getText().toString().trim();
		    
			// contact and telephone are overwritten with the edited text, replacing the values
			// taken from the extras.
			contact = et_myintent_contact.getText().toString().trim();

			telephone = et_myintent_phone.getText().toString().trim();
            if(TextUtils.isEmpty(content)){
                BaseToast.showText(this, "购买意向不能为空！").show();
            }else{
                // Content and contact must each be non-empty and pass InputValidator.isLegalChars,
                // while telephone is only checked for being empty.
                if(InputValidator.isLegalChars(content)){
                    if(TextUtils.isEmpty(contact)){
                        BaseToast.showText(this, "联系人不能为空！").show();
                    }else{
                        if(InputValidator.isLegalChars(contact)){
                            if(TextUtils.isEmpty(telephone)){
                                BaseToast.showText(this, "联系电话不能为空！").show();
                            }else{
                                // The loading dialog is shown here because onRequest does nothing;
                                // onSuccess or onError dismisses it.
                                LoadingDialog.show(this, "提交中，请稍后...");
        			            JSONObject json = new JSONObject();
        			            try {
                                    json.put("transfer_content", content);
        			                json.put("transfer_contact", contact);
        			                json.put("transfer_telephone", telephone);
        			                json.put("debt_id", debt_id);
        			            } catch (JSONException e) {
        			                e.printStackTrace();
        			            }
        			            postJson(ApiUrls.PURCHASE_INTENT_URL, json, this, 0);
                            }
                        }else{
                            BaseToast.showText(this, "联系人格式不正确!").show();
                        }
                    }
                }else{
                    BaseToast.showText(this, "购买意向格式不正确!").show();
                }
            }
			break;
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
		LoadingDialog.dismiss();
		// The message is shown for every status, and only "200" closes the screen.
		BaseToast.showText(this, rInfo.getMsg()).show();
		if (rInfo.getStatus().equals("200")) {
			finish();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG)
				.show();
	}
}
