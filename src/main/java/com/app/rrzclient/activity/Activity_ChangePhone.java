/*
 * First step of changing the bound phone number: the entered number is checked for emptiness and
 * format, then passed as the "terminal" extra to Activity_ChangePhone_GetCode, which requests the
 * code and submits the change.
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

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.utils.InputValidator;

public class Activity_ChangePhone extends BaseActivity {

    public int[] ids = { R.id.tv_titlebar_left, R.id.btn_changephone_next };
    private EditText et_meinfo_changephone;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_phone);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("更换绑定手机");
        et_meinfo_changephone = (EditText) findView(R.id.et_meinfo_changephone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tv_titlebar_left:
            super.onBackPressed();
            break;

        case R.id.btn_changephone_next:
            String terminal = et_meinfo_changephone.getText().toString().trim();
            // The emptiness check comes first so a blank field gets its own message instead of the
            // format error.
            if (TextUtils.isEmpty(terminal)) {
                BaseToast.showText(this, R.string.null_phone).show();
                return;
            }
            if (!InputValidator.isPhone(terminal)) {
                BaseToast.showText(this, R.string.error_format).show();
                return;
            }

            Intent it = new Intent(this, Activity_ChangePhone_GetCode.class);
            it.putExtra("terminal", terminal);
            startActivity(it);
            // Finishing here means going back from the code page skips this entry page.
            finish();
            break;

        default:
            break;
        }
    }
}
