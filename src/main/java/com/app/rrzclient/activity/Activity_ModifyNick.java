/*
 * Lets the user change their nickname: the field is prefilled from the stored user, and the
 * title-bar right button validates the trimmed text and posts it with update_flg "6" to the
 * user-info endpoint. A reply with status "200" closes the screen and saves the new nickname
 * locally through UserManager. Any other outcome leaves the screen open and shows the server
 * message or the error.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 修改昵称
 */
public class Activity_ModifyNick extends BaseActivity implements HttpCallbacks.ResponseListener {
    private EditText et_modify_nick;
    /**
     * Holds the trimmed text from the last save tap; onSuccess saves this value, not whatever the
     * field contains when the reply arrives.
     */
    private String nick;
    public int[] ids = new int[]{R.id.tv_titlebar_left, R.id.tv_titlebar_right};

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_nick);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("修改昵称");
        ((TextView) findView(R.id.tv_titlebar_right)).setText("保存");
        et_modify_nick = (EditText) findView(R.id.et_modify_nick);
        et_modify_nick.setText(UserManager.getUser().getNick());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
            case R.id.tv_titlebar_right:
                nick = et_modify_nick.getText().toString().trim();
                // Emptiness is tested on the trimmed text before the character check, so
                // whitespace-only input gets the empty-nickname message.
                if (JsonUtils.isEmpty(et_modify_nick.getText().toString().trim())) {
                    BaseToast.showText(this, "新昵称不能为空").show();
                } else {
                    // Per the toast below, only Chinese characters, digits, letters and
                    // underscores are accepted.
                    if (InputValidator.isLegalChars(nick)) {
                        // The loading dialog is shown here rather than in onRequest, which does
                        // nothing; onSuccess or onError dismisses it.
                        LoadingDialog.show(this, "保存中，请稍后...");
                        JSONObject json = new JSONObject();
                        try {
                            json.put("update_flg", "6");
                            json.put("nick", nick);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        postJson(ApiUrls.UPDATE_USER_INFO, json, this, 0);
                    } else {
                        BaseToast.showText(this, "不能包含除中文、数字、字母、下划线外的其他字符，请检查").show();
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
        // The server message is shown for every status, success or not.
        BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        if (rInfo.getStatus().equals("200")) {
            finish();
            UserManager.saveNick(nick);
        }
    }

    @Override
    public void onError(r error, String url, int actionId) {
        LoadingDialog.dismiss();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG)
                .show();
    }
}
