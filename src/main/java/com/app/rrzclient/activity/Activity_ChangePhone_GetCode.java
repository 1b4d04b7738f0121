/*
 * Second step of changing the bound phone: the number arrives as the "terminal" extra, the user
 * asks for an SMS code for it, then submits the number and code. Requests are tagged 1 for sending
 * the code and 0 for saving, and onSuccess and onError branch on that tag. A successful code
 * request starts a 60-second countdown in which runnable and handler share recLen and keep the
 * code button disabled until reset. After a successful save, DeviceUtil.afterPhoneChanged is
 * called and this page does not finish itself.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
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
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.DeviceUtil;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ChangePhone_GetCode extends BaseActivity implements HttpCallbacks.ResponseListener {

    public int[] ids = { R.id.tv_titlebar_left, R.id.btn_changephone_save, R.id.tv_changephone_code };

    private EditText et_changephone_code;

    private TextView tv_changephone_code;

    private String terminal;

    /**
     * Seconds left before a new code may be requested; reset puts it back to 60.
     */
    private int recLen = 60; // 重新获取验证码时间

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_changephone_getcode);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("更换绑定手机");
        // Read once here and reused for the prompt text and for both the code and save requests.
        terminal = getIntent().getStringExtra("terminal");
        ((TextView) findView(R.id.tv_getCode_title)).setText("请输入" + terminal
                + "收到的短信校验码");
        et_changephone_code = (EditText) findView(R.id.et_changephone_code);
        tv_changephone_code = (TextView) findView(R.id.tv_changephone_code);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tv_titlebar_left:
            super.onBackPressed();
            break;

        // No format check happens here; the number was validated on the previous page before being
        // passed in.
        case R.id.tv_changephone_code:
            JSONObject codeJson = new JSONObject();
            try {
                codeJson.put("terminal", terminal);
                codeJson.put("category", Constants.VERIFY_CODE_CATEGORY); // 验证码类型
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Disabled before posting to block duplicate code requests; a failed or non-"200"
            // response re-enables it.
            tv_changephone_code.setEnabled(false);
            postJson(ApiUrls.SEND_VERIFY_CODE, codeJson, this, 1);
            break;

        case R.id.btn_changephone_save:
            // Only emptiness is checked here, so any non-blank code of any length is sent.
            if (JsonUtils.isEmpty(et_changephone_code.getText().toString().trim())) {
                BaseToast.showText(this, "验证码不能为空").show();
                return;
            }
            LoadingDialog.show(this, "提交中，请稍后...");
            JSONObject json = new JSONObject();
            try {
                // Update flag "4" goes with the "mobile" key; the e-mail page uses "5" with
                // "email" on the same URL.
                json.put("update_flg", "4");
                json.put("mobile", terminal);
                json.put("code", et_changephone_code.getText().toString().trim());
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
        BaseToast.showText(this, rInfo.getMsg()).show();
        if (rInfo.getStatus().equals("200")) {
            if (requestId == 0) {
                // What follows a successful change is left to DeviceUtil.afterPhoneChanged; this
                // method neither finishes the page nor resets the countdown.
                DeviceUtil.afterPhoneChanged(this);
            }
            if (requestId == 1) {
                // The first countdown tick comes one second after the server accepted the code
                // request.
                handler.postDelayed(runnable, 1000); // 开始倒计时
            }
        }
        else {
            if (requestId == 1) {
                tv_changephone_code.setEnabled(true);
            }
        }

    }

    @Override
    public void onError(r error, String url, int requestId) {
        LoadingDialog.dismiss();
        // Only a failed code request gets its button back; a failed save keeps the entered code.
        if (requestId == 1) {
            tv_changephone_code.setEnabled(true);
        }

        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG)
                .show();

    }

    // 重新获取验证码
    final Handler handler = new Handler() {
        // A message with what 1 shows the seconds left, and a message with what 0 ends the
        // countdown via reset.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                reset();
                break;
            case 1:
                tv_changephone_code.setText(recLen + getString(R.string.info_sregetcode));
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Each run lowers recLen, queues a message and reposts itself after one second. On the 60th
     * run from 60, recLen becomes 0 and the message carries what 0, so reset later removes the run
     * that was just posted.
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
            tv_changephone_code.setText(recLen + getString(R.string.info_sregetcode));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Cancels the pending tick, restores 60 seconds and the original label, and enables the button
     * again.
     */
    public void reset() {
        handler.removeCallbacks(runnable);

        recLen = 60;
        tv_changephone_code.setText(R.string.info_regetcode);
        tv_changephone_code.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so no countdown update runs after the page is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
