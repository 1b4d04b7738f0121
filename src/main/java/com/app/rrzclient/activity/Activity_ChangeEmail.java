/*
 * Lets the user bind a new e-mail address in two steps: request a verification code for the
 * address, then submit the address together with that code. onClick validates the input and posts
 * one of two JSON requests, tagged 1 for sending the code and 0 for saving; onSuccess and onError
 * branch on that tag. A successful code request starts a once-per-second countdown in which
 * runnable and handler share recLen, and the code button stays disabled until reset restores it.
 * The field terminal is rewritten on every code or save click and read back in onSuccess, so the
 * address stored locally is the one the field held at the last click.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChangeEmail extends BaseActivity implements HttpCallbacks.ResponseListener {

    public int[] ids = { R.id.tv_titlebar_left, R.id.tv_changeemail_code, R.id.btn_changeemail_save };

    private EditText et_meinfo_changeemail;
    private EditText et_changeemail_code;

    private TextView tv_changeemail_code;

    private String terminal;

    /**
     * Seconds left before a new code may be requested; each tick lowers it by one and reset puts
     * it back to 120.
     */
    private int recLen = 120; // 重新获取验证码时间

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_email);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("绑定电子邮箱");
        et_meinfo_changeemail = (EditText) findView(R.id.et_meinfo_changeemail);
        et_changeemail_code = (EditText) findView(R.id.et_changeemail_code);
        tv_changeemail_code = (TextView) findView(R.id.tv_changeemail_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tv_titlebar_left:
            super.onBackPressed();
            break;

        case R.id.tv_changeemail_code:
            terminal = et_meinfo_changeemail.getText().toString().trim();
            if (TextUtils.isEmpty(terminal)) {
                BaseToast.showText(this, R.string.null_email).show();
                return;
            }
            if (!InputValidator.isEmail(terminal)) {
                BaseToast.showText(this, R.string.error_email).show();
                return;
            }
            JSONObject codeJson = new JSONObject();
            try {
                codeJson.put("terminal", terminal);
                codeJson.put("category", Constants.VERIFY_CODE_CATEGORY); // 验证码类型
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Disabled before posting so repeated taps cannot start a second code request;
            // onSuccess with a non-"200" status or onError turns it back on.
            tv_changeemail_code.setEnabled(false);
            postJson(ApiUrls.SEND_VERIFY_CODE, codeJson, this, 1);
            break;

        case R.id.btn_changeemail_save:
            terminal = et_meinfo_changeemail.getText().toString().trim();
            if (JsonUtils.isEmpty(terminal)) {
                BaseToast.showText(this, "邮箱不能为空!").show();
                return;
            }
            if (!InputValidator.isEmail(terminal)) {
                BaseToast.showText(this, "邮箱格式不正确!").show();
                return;
            }
            if (JsonUtils.isEmpty(et_changeemail_code.getText().toString().trim())) {
                BaseToast.showText(this, "验证码不能为空").show();
                return;
            }
            // The trimmed code must be exactly six characters, so "12345" is rejected here without
            // any request being sent.
            if (et_changeemail_code.getText().toString().trim().length() != 6) {
                BaseToast.showText(this, "验证码长度为6位，请重新输入").show();
                return;
            }
            // Only the save request shows the dialog, but onSuccess and onError dismiss it for
            // both request ids, which is harmless when none is showing.
            LoadingDialog.show(this, "提交中，请稍后...");
            JSONObject json = new JSONObject();
            try {
                // Update flag "5" goes with the "email" key, while the phone change page sends "4"
                // with "mobile" to the same URL.
                json.put("update_flg", "5");
                json.put("email", terminal);
                json.put("code", et_changeemail_code.getText().toString().trim());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            postJson(ApiUrls.UPDATE_USER_INFO, json, this, 0);
            break;

        default:
            break;
        }
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onSuccess(Object jsonObject, ResponseInfo rInfo, String url,
            int requestId) {
        LoadingDialog.dismiss();
        // The server's message is toasted for every response, whatever its status.
        BaseToast.showText(this, rInfo.getMsg()).show();
        // Only the string "200" counts as success; any other status leaves the form open and, for
        // request 1, re-enables the code button.
        if (rInfo.getStatus().equals("200")) {
            if (requestId == 0) {
                // The saved user (and its token) keeps the new e-mail, which grabbing checks.
                UserBean user = UserManager.getUser();
                user.setEmail(terminal);
                UserManager.saveUser(user);
                finish();
            }
            if (requestId == 1) {
                // The first tick runs one second after the server accepted the code request, not
                // at once.
                handler.postDelayed(runnable, 1000); // 开始倒计时
            }
        }
        else {
            if (requestId == 1) {
                tv_changeemail_code.setEnabled(true);
            }
        }

    }

    @Override
    public void onError(r error, String url, int requestId) {
        LoadingDialog.dismiss();
        // A failed code request gets its button back so the user can retry; a failed save leaves
        // the filled form as it is.
        if (requestId == 1) {
            tv_changeemail_code.setEnabled(true);
        }

        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG)
                .show();

    }

    // 重新获取验证码
    final Handler handler = new Handler() {
        // A message with what 1 redraws the seconds left, and a message with what 0 ends the
        // countdown through reset.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                reset();
                break;
            case 1:
                tv_changeemail_code.setText(recLen + getString(R.string.info_sregetcode));
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Each run lowers recLen, queues a message and reposts itself one second later. When recLen
     * reaches 0, for example on the 120th run starting from 120, the message carries what 0.
     * Because reset handles that message only after the next run was posted, its removeCallbacks
     * cancels that pending run and the loop stops.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            recLen--;
            if (recLen == 0) {
                message.what = 0;
            }
            handler.sendMessage(message);
            tv_changeemail_code.setText(recLen + getString(R.string.info_sregetcode));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Cancels any pending tick, restores the 120-second budget and the original label, and
     * re-enables the button; reached from the handler when the countdown hits zero.
     */
    public void reset() {
        handler.removeCallbacks(runnable);

        recLen = 120;
        tv_changeemail_code.setText(R.string.info_regetcode);
        tv_changeemail_code.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the countdown does not keep updating views of a destroyed
        // page.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
