/*
 * Lets the user pick phone or e-mail as the way to pass a security check, and opens
 * Activity_ForgetPwd with the extra keyed by CHECK_TYPE set to PHONE or EMAIL. onCreate stores the
 * newly created instance in a static field that getInstance returns to other code.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;

/**
 * 安全校验页面
 */
public class Activity_Check extends BaseActivity {

    private TextView tv_titlebar_left, tv_titlebar_title, tv_check_phone,
            tv_check_mail, tv_check_title;

    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    private static Activity_Check activity_Check;

    public static Activity_Check getInstance() {
        return activity_Check;
    }

    /**
     * CHECK_TYPE is the extra key ("from"), and PHONE and EMAIL are the two values this page puts
     * under it.
     */
    public static String PHONE = "phone";
    public static String EMAIL = "email";
    public static String CHECK_TYPE = "from";

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_check);
        activity_Check = this;
        init();
    }

    private void init() {
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_check_phone = (TextView) findViewById(R.id.tv_check_phone);
        tv_check_mail = (TextView) findViewById(R.id.tv_check_mail);
        tv_check_title = (TextView) findViewById(R.id.tv_check_title);

        tv_titlebar_title.setText("安全校验");

        // Listeners are set explicitly because this onClick does not call super.onClick, so only
        // these three views are handled here.
        tv_check_phone.setOnClickListener(this);
        tv_check_mail.setOnClickListener(this);
        tv_titlebar_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.tv_titlebar_left:
            finish();
            break;
        case R.id.tv_check_phone:
            intent.setClass(this, Activity_ForgetPwd.class);
            intent.putExtra(CHECK_TYPE, PHONE);
            // This page stays on the back stack, so leaving the next page returns here to choose
            // again.
            startActivity(intent);
            break;
        case R.id.tv_check_mail:
            intent.setClass(this, Activity_ForgetPwd.class);
            intent.putExtra(CHECK_TYPE, EMAIL);
            startActivity(intent);
            break;
        }
    }
}
