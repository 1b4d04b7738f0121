/*
 * Collects a phone number, password, nickname, optional referrer phone, SMS code and user type,
 * checks them locally, and posts them to the registration API. A second button asks for the SMS
 * code first. Both requests go through postJson with this activity as listener, and onSuccess and
 * onError tell them apart by actionId: 0 for registration and 1 for the code. After the code is
 * sent, a Runnable posted on handler counts recLen down once a second, and reset restores the
 * button when it reaches zero. A successful registration saves the returned user, sets the push
 * alias, logs in to the chat service and opens a follow-up screen chosen by type.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseApplication;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.jpush.JPushManager;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.utils.JsonUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class Activity_Register extends BaseActivity implements HttpCallbacks.ResponseListener {
    private TextView tv_titlebar_left;
    private TextView tv_titlebar_title;
    private TextView tv_register_next;
    private TextView tv_register_category;
    private TextView tv_register_agree;
    private TextView tv_register_code;
    private EditText et_register_phone;
    private EditText et_register_pwd;
    private EditText et_register_rePwd;
    private EditText et_register_finder_phone;
    private EditText et_register_nick;
    private EditText et_register_code;
    /**
     * Text values are read again from the inputs at the start of every click, so they always match
     * what is currently on screen.
     */
    private String  account;
    private String nick;
    private String pwd;
    private String rePwd;
    private String code;
    private String finder_phone;
    /**
     * Holds "2" or "3" once the user picks a category in the action sheet, and stays null until
     * then; registration is refused while it is empty.
     */
    private String type;
    /**
     * Labels come from R.array.category; the picked index sets type, with index 0 giving "2" and
     * index 1 giving "3".
     */
    private String[] categorys;
    private CheckBox cb_register_agree;
    /**
     * Seconds left before the code button can be tapped again; it counts down from 60 and reset
     * sets it back to 60.
     */
    private int recLen = 60;
    /**
     * 定义接收处理消息
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reset();
                    break;
                case 1:
                    tv_register_code.setText(recLen + getString(R.string.info_sregetcode));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Each run is one countdown tick, and it posts itself again a second later. On the tick where
     * recLen reaches 0 the message carries what 0. That message is handled only after run returns,
     * so reset's removeCallbacks also removes the repost made on the last line and the loop stops.
     * Example: recLen goes from 1 to 0, then reset sets it to 60 and makes the button clickable.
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
            tv_register_code.setText(recLen + getString(R.string.info_sregetcode));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        // Lets the layout shrink when the keyboard opens and keeps the keyboard hidden when the
        // screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_register);
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_register_next = (TextView) findViewById(R.id.tv_register_next);
        tv_register_category = (TextView) findViewById(R.id.tv_register_category);
        tv_register_agree = (TextView) findViewById(R.id.tv_register_agree);
        tv_register_code = (TextView) findViewById(R.id.tv_register_code);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        et_register_phone = (EditText) findViewById(R.id.et_register_phone);
        et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
        et_register_rePwd = (EditText) findViewById(R.id.et_register_rePwd);
        et_register_finder_phone = (EditText) findViewById(R.id.et_register_finder_phone);
        et_register_nick = (EditText) findViewById(R.id.et_register_nick);
        cb_register_agree = (CheckBox) findViewById(R.id.cb_register_agree);

        tv_titlebar_title.setText(R.string.title_register);
        tv_register_agree.setOnClickListener(this);
        tv_register_code.setOnClickListener(this);
        tv_register_next.setOnClickListener(this);
        tv_titlebar_left.setOnClickListener(this);
        tv_register_category.setOnClickListener(this);
        // The next button is enabled only while the agreement box is ticked; the click handler
        // checks the box again before sending.
        cb_register_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_register_next.setEnabled(true);
                } else {
                    tv_register_next.setEnabled(false);
                }
            }
        });
        categorys = getResources().getStringArray(R.array.category);
    }

    @Override
    public void onClick(View v) {
        // Reading every input here, before the switch, fills the fields that nullJudge and both
        // request builders rely on.
        account = et_register_phone.getText().toString().trim();
        pwd = et_register_pwd.getText().toString().trim();
        rePwd = et_register_rePwd.getText().toString().trim();
        code = et_register_code.getText().toString().trim();
        nick = et_register_nick.getText().toString().trim();
        finder_phone = et_register_finder_phone.getText().toString().trim();

        switch (v.getId()) {
            //取消注册
            case R.id.tv_titlebar_left:
                finish();
                break;
            //请求注册
            case R.id.tv_register_next:
                // Registration needs every nullJudge check to pass, then a non-empty code, the
                // ticked agreement and a chosen type, checked in that order; only the first
                // failure is reported.
                if (nullJudge()) {
                    if (TextUtils.isEmpty(code)) {
                        BaseToast.showText(this, R.string.null_code).show();
                    } else if (!cb_register_agree.isChecked()) {
                        BaseToast.showText(this, "请仔细阅读人人追协议！").show();
                    } else if (TextUtils.isEmpty(type)) {
                        BaseToast.showText(this, "请选择用户类型！").show();
                    } else {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("phone", account);
                            json.put("code", code);
                            // The password goes through PasswordEncoder before it is sent; the
                            // other values are sent trimmed but otherwise as typed.
                            json.put("password", PasswordEncoder.encode(pwd));
                            json.put("type", type);
                            json.put("nick",nick);
                            json.put("finder_phone",finder_phone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // actionId 0 marks this as the registration request for onSuccess and
                        // onError.
                        postJson(ApiUrls.REGISTER, json, this, 0);
                    }
                }
                break;
            case R.id.tv_register_category:
                // The sheet cannot be closed by cancelling or by tapping outside it, so the user
                // has to pick a category.
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).setItems(categorys, new ActionSheetDialog.OnOptionClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_register_category.setText(categorys[which]);
                        // Any index other than 0 or 1 leaves type unchanged.
                        switch (which){
                            case 0://普通
                                type="2";
                                break;
                            case 1://企业

                                type="3";
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.tv_register_code:
                // The code is requested only when every field passes nullJudge, not just the phone
                // number.
                if(nullJudge()) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("terminal", account);
                        json.put("category", Constants.VERIFY_CODE_CATEGORY);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The button is disabled while the request is in flight, so repeated taps
                    // cannot send more codes. onSuccess keeps it disabled for the countdown, and
                    // both failure paths enable it again.
                    tv_register_code.setClickable(false);
                    postJson(ApiUrls.SEND_VERIFY_CODE, json, this, 1);
                }
                break;
            case R.id.tv_register_agree:
                Intent intent = new Intent(this, Activity_Agreement.class);
                intent.putExtra("indexType", 1);
                startActivity(intent);
                break;

        }
    }

    /**
     * 判断输入框是否为空
     */
    private boolean nullJudge() {
        // Returns true only when every check passes; otherwise it shows a toast for the first
        // failing check and returns false.
        boolean success = false;

        // The referrer phone is optional. When it is filled in, its format is checked first, and
        // the remaining checks are the same as in the else branch. Example: an empty referrer, a
        // valid phone and a five-character password fail at the length check with the
        // six-character message.
        if (!TextUtils.isEmpty(finder_phone)){
            if (!InputValidator.isPhone(finder_phone)) {
                BaseToast.showText(this, "推荐人手机号手机号格式不正确！").show();
            }else if (TextUtils.isEmpty(account)) {
                BaseToast.showText(this, R.string.null_phone).show();
            } else if (!InputValidator.isPhone(account)) {
                BaseToast.showText(this, R.string.error_format).show();
            } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                BaseToast.showText(this, "密码不能小于6位！").show();
            } else if (TextUtils.isEmpty(rePwd)) {
                BaseToast.showText(this, R.string.null_repass).show();
            } else if (!pwd.equals(rePwd)) {
                BaseToast.showText(this, R.string.error_different).show();
            } else if (TextUtils.isEmpty(nick)) {
                BaseToast.showText(this, R.string.null_nick).show();
            } else if (!InputValidator.isNickname(nick)){
                BaseToast.showText(this, R.string.error_nick).show();
            }else {
                success = true;
            }
        }else
        if (TextUtils.isEmpty(account)) {
            BaseToast.showText(this, R.string.null_phone).show();
        } else if (!InputValidator.isPhone(account)) {
            BaseToast.showText(this, R.string.error_format).show();
        } else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            BaseToast.showText(this, "密码不能小于6位！").show();
        } else if (TextUtils.isEmpty(rePwd)) {
            BaseToast.showText(this, R.string.null_repass).show();
        } else if (!pwd.equals(rePwd)) {
            BaseToast.showText(this, R.string.error_different).show();
        } else if (TextUtils.isEmpty(nick)) {
            BaseToast.showText(this, R.string.null_nick).show();
        } else if (!InputValidator.isNickname(nick)){
            BaseToast.showText(this, R.string.error_nick).show();
        }else {
            success = true;
        }
        return success;
    }

    @Override
    public void onRequest() {
        // The dialog is shown when a request starts and is dismissed first thing in onSuccess and
        // onError.
        LoadingDialog.show(this, "");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        // Status is compared as the string "200"; any other status shows the server's message
        // instead.
        if (rInfo.getStatus().equals("200")) {
            if (actionId == 0) {
                UserBean bean = JsonUtils.parseObject(object, UserBean.class);
                UserManager.saveUser(bean);
                // Uses the new user's id as the push alias.
                JPushManager.getInstance(this).setAlias(bean.getId());
                //环信登陆
                BaseApplication.getInstance().setUserName(bean.getIm_usr());
                BaseApplication.getInstance().setPassword(bean.getIm_pwd());
                BaseApplication.getInstance().setNick(bean.getNick());//nickname
                // The chat login runs asynchronously through its callback, so the screen switch
                // below does not wait for it.
                toConnectEMChat(bean.getIm_usr(), bean.getIm_pwd());
                // Registration is sent only with type "2" or "3", and each opens its follow-up
                // screen.
                if (TextUtils.equals(type,"2")) {
                    Intent intent=new Intent();
                    intent.setClass(this,Activity_Attestation_Input.class);
                    startActivity(intent);
                    finish();
                }
                if (TextUtils.equals(type,"3")) {
                    Intent intent=new Intent();
                    intent.setClass(this,Activity_RealName_Company.class);
                    startActivity(intent);
                    finish();
                }
            }
            if (actionId == 1) {
                BaseToast.showText(this, "验证码已经发送到" + account + "请注意查看!", Toast.LENGTH_LONG).show();
                // Starts the countdown one second from now; the button stays unclickable until
                // reset runs.
                handler.postDelayed(runnable, 1000);
                tv_register_code.setClickable(false);
            }
        } else {
            // When a code request fails, the button is enabled again so the user can retry.
            if (actionId == 1) {
                tv_register_code.setClickable(true);
            }
            BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onError(r error, String url, int actionId) {
        // On a network failure the code button is enabled again if the failed request was for the
        // code, and ErrorMessages turns the error into text.
        LoadingDialog.dismiss();
        if (actionId == 1) {
            tv_register_code.setClickable(true);
        }
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
    }

    /**
     * 登录环信聊天
     *
     * @param currentUsername
     * @param currentPassword
     */
    private void toConnectEMChat(final String currentUsername, final String currentPassword) {
        // On success the credentials are stored again, local groups and conversations are loaded,
        // and the chat nickname is updated from BaseApplication.currentUserNick. If loading
        // throws, the nickname update is skipped.
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                // 登陆成功，保存用户名密码
                BaseApplication.getInstance().setUserName(currentUsername);
                BaseApplication.getInstance().setPassword(currentPassword);
                try {
                    // 加载所有本地群和会话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // 更新当前用户的nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(BaseApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "昵称更新失败！");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                // The error is shown through runOnUiThread because the toast has to be created on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        BaseToast.showText(getApplicationContext(), "登录失败" + message).show();
                    }
                });
            }
        });
    }

    /**
     * 重置
     */
    public void reset() {
        // Stops any pending tick before restoring the 60-second count and the button text, so a
        // later code request can start the countdown fresh.
        handler.removeCallbacks(runnable);
        recLen = 60;
        tv_register_code.setText(R.string.info_regetcode);
        tv_register_code.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so the runnable does not keep reposting itself and touching
        // views after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
