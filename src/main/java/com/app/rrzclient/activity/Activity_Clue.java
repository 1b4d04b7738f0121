/*
 * Shows the clues for one debt as a paged list and lets the user accept or open each clue.
 * onResume clears the list and loads the first page with an empty last_time, and onMore loads the
 * next page using the last item's last_time. Both use request id 0, and their results are
 * appended. Tapping an item either opens Activity_Provide_reward_clue directly or, after a
 * confirmation dialog, posts an accept request with id 1 whose success opens the same page. The
 * field debt_record_id carries the chosen record from the tap to that success callback.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.ClueAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ClueBean;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:线索界面
 */
public class Activity_Clue extends BaseActivity implements HttpCallbacks.ResponseListener, PullDownView.OnPullDownListener {
    private TextView tv_titlebar_title, tv_titlebar_left;
    private ListView lv_clue;
    private PullDownView mPullDownView;
    private ClueAdapter adapter;
    private List<ClueBean> listViewList = null;
    private String lastTime="";
    private String debt_id="";
    private String debt_record_id="";
    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        setContentView(R.layout.activity_clue);
        init();
    }

    private void init() {
        // The debt id from the launching intent is sent under the "dept_id" key in every list
        // request.
        debt_id = getIntent().getStringExtra("debt_id");
        findViewById();
    }
    private void findViewById(){
        tv_titlebar_title=(TextView)findViewById(R.id.tv_titlebar_title);
        tv_titlebar_left=(TextView)findViewById(R.id.tv_titlebar_left);
        mPullDownView=(PullDownView)findViewById(R.id.lv_clue);
        tv_titlebar_title.setText(R.string.title_clue);
        setListener();
    }
    private void setListener(){
        tv_titlebar_left.setOnClickListener(this);
        lv_clue = mPullDownView.getListView();
        // The empty view is added to the list's parent so it can be shown in place of the list
        // while it has no items.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.null_data, null);
        ((ViewGroup) lv_clue.getParent()).addView(emptyView);
        lv_clue.setEmptyView(emptyView);
        lv_clue.setDivider(null);
        lv_clue.setOnItemClickListener(this);
        lv_clue.setFocusable(false);
        mPullDownView.setOnPullDownListener(this);
        listViewList = new ArrayList<>();
        adapter = new ClueAdapter(this, listViewList);
        lv_clue.setAdapter(adapter);

        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.hideHeader();
        mPullDownView.notifyDidMore();

    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void onMore() {
        // The last loaded item's last_time becomes the paging cursor for the next request.
        lastTime = listViewList.get(listViewList.size() - 1)
                .getLast_time();
        requestData();
    }
    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.tv_titlebar_left:
                finish();
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带有头部，位置需减一
        final int index = position-1;
        // Items whose record_status is "2" open the reward page at once; any other status must
        // first be accepted through the dialog.
        if (TextUtils.equals("2", listViewList.get(position-1).getRecord_status())){
            debt_record_id = listViewList.get(index).getRecord_id();
            Intent it = new Intent(this,Activity_Provide_reward_clue.class);
            it.putExtra("debt_record_id",debt_record_id);
            startActivity(it);
        }else {
            new ActionAlertDialog(this).builder().setTitle("温馨提示").setMsg("是否接受线索").setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("debt_record_id", listViewList.get(index).getRecord_id());
                        // Kept in a field because onSuccess case 1 needs it after the asynchronous
                        // accept request returns.
                        debt_record_id = listViewList.get(index).getRecord_id();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The final argument, 1, tags this as the accept request handled by case 1 in
                    // onSuccess.
                    postJson(ApiUrls.ACCEPT_CLUE, jsonObject, Activity_Clue.this,true,10000,1,1);
                }
            }).setNegativeButton("",null).show();
        }
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int requestId) {
        // A non-"200" status only toasts the server message and leaves the list and the page as
        // they are.
        if ("200".equals(rInfo.getStatus())) {
            switch (requestId) {
                case 0:
                    // Results are appended, not replaced; onResume clears the list first so the
                    // first page is not duplicated.
                    listViewList.addAll(JsonUtils.parseArray((JSONArray) object, ClueBean.class));
                    adapter.notifyDataSetChanged();
                    mPullDownView.notifyDidMore();
                    break;
                case 1:
                    Intent it = new Intent(this,Activity_Provide_reward_clue.class);
                    it.putExtra("debt_record_id",debt_record_id);
                    startActivity(it);
                    break;
            }
        }else {
            BaseToast.showText(this, rInfo.getMsg()).show();
        }
    }

    @Override
    public void onError(r error, String url, int requestId) {
        // Failures of either request only show a toast; the list keeps what it already holds.
        BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears and refetches from the first page every time the page becomes visible, including
        // the first start and the return from the reward page.
        listViewList.clear();
        adapter.notifyDataSetChanged();
        lastTime = "";
        requestData();
    }
    /**
     * Sends the current lastTime cursor, empty for the first page, with the debt id; the final
     * argument, 0, tags this as the list request handled by case 0 in onSuccess.
     */
    private void requestData(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("last_time", lastTime);
            jsonObject.put("dept_id",debt_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(ApiUrls.CLUE_LIST,jsonObject,this,true,10000,1,0);
    }
}
