/*
 * Sets a new password for a phone number and code that arrive as Intent extras. Both password
 * entries must be at least six characters, pass InputValidator.isPassword and match. The request
 * goes to the reset API with the encoded password. On status "200" the returned user is saved and
 * the login screen is brought to the front.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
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
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 重置页面
 */
public class Activity_Reset extends BaseActivity implements HttpCallbacks.ResponseListener {
    private TextView tv_titlebar_left;
    private TextView tv_titlebar_title;
    private TextView tv_reset_next;
    /**
     * phone and code come from the launching Intent's extras in init and are sent unchanged with
     * the reset request.
     */
    private String phone;
    private String pwd;
    private String rePwd;
    private String code;
    private EditText et_reset_pwd;
    private EditText et_reset_rePwd;
    public int []ids=new int[]{R.id.tv_forget_next,R.id.tv_titlebar_title,R.id.tv_titlebar_left,R.id.et_reset_pwd,R.id.et_reset_rePwd};
    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset);
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        et_reset_pwd= (EditText) findViewById(R.id.et_reset_pwd);
        et_reset_rePwd= (EditText) findViewById(R.id.et_reset_rePwd);
        tv_titlebar_title.setText(R.string.title_reset);
        tv_reset_next= (TextView) findViewById(R.id.tv_reset_next);
        tv_reset_next.setOnClickListener(this );
        tv_titlebar_left.setOnClickListener(this );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_titlebar_left:
                finish();
                break;
            case R.id.tv_reset_next:
                 pwd=et_reset_pwd.getText().toString().trim();
                 rePwd=et_reset_rePwd.getText().toString().trim();
                // The length check comes first, so an empty or short entry gets the six-character
                // message before any format check. After that the confirmation is checked for
                // emptiness, format and equality, in that order.
                if (!TextUtils.isEmpty(pwd)&&pwd.length()>=6) {
                    if (!InputValidator.isPassword(pwd)) {
                        BaseToast.showText(this, R.string.error_password).show();
                    } else if (TextUtils.isEmpty(rePwd)) {
                        BaseToast.showText(this, R.string.null_repass).show();
                    } else if (!InputValidator.isPassword(rePwd)) {
                        BaseToast.showText(this, R.string.error_password).show();
                    } else if (!pwd.equals(rePwd)) {
                        BaseToast.showText(this, R.string.error_different).show();
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("username", phone);
                            // Only the password is encoded; username and code are sent as
                            // received.
                            json.put("password", PasswordEncoder.encode(pwd));
                            json.put("code", code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postJson(ApiUrls.RESET_PASSWORD, json, this, 0);
                    }
                }else{
                    BaseToast.showText(this, "不能小于6位！").show();
                }
                break;
        }
    }



    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
           // Status is compared as the string "200"; the server's message is shown whether or not
           // the reset succeeded.
           if (rInfo.getStatus().equals("200")){
               UserBean bean=JsonUtils.parseObject(object,UserBean.class);
               UserManager.saveUser(bean);
               Intent intent =new Intent(this,Activity_Login.class);
               // With CLEAR_TOP, if a login activity is already in the back stack, every activity
               // above it, including this one, is removed.
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
           }
        BaseToast.showText(this,rInfo.getMsg(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(r error, String url, int actionId) {
        // Dismisses any loading dialog and shows the network error as text produced by
        // ErrorMessages.
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }
}
