/*
 * Shows the user's accepted orders as a paged list with two tabs chosen by debt_type, where "2" is
 * backed by List_shang and "3" by List_zhuan. Each tab keeps its own rows. requestData posts
 * last_time, debt_type and a fixed finish_flg to the order-list endpoint. onSuccess appends the
 * parsed rows to whichever tab is active when the reply arrives, then binds a fresh adapter.
 * Paging is keyed by lastTime, onResume reloads the active tab from its first page, and tapping a
 * row opens a web detail page for it.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.CustomListViewAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.HomeListViewInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 我的接单
 */
public class Activity_Me_ReceiveOrder extends BaseActivity implements HttpCallbacks.ResponseListener,
        PullDownView.OnPullDownListener {

    private PullDownView mPullDownView;
    private ListView home_listView;
    /**
     * View ids matching the cases handled in onClick.
     */
    public int[] ids = new int[]{R.id.tv_titlebar_left, R.id.btn_order_shang, R.id.btn_order_zhuan};
    private List<HomeListViewInfo> List_shang = null;
    private List<HomeListViewInfo> List_zhuan = null;
    private CustomListViewAdapter customListViewAdapter = null;
    /**
     * Paging cursor sent as last_time; "" asks for the first page, otherwise it holds the
     * debt_create_time of the last row already held for the active tab.
     */
    private String lastTime = "";
    /**
     * Active tab, "2" for List_shang and "3" for List_zhuan; it starts on "2" and picks which list
     * every click, paging and response callback reads or fills.
     */
    private String debt_type = "2";

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_order_mine);
        init();
    }

    private void init() {
        ((TextView) findView(R.id.tv_titlebar_title)).setText("我的接单");
        mPullDownView = (PullDownView) findView(R.id.order_listView);
        mPullDownView.setOnPullDownListener(this);
        home_listView = mPullDownView.getListView();
        home_listView.setDivider(null);
        home_listView.setFocusable(false);
        home_listView.setOnItemClickListener(this);
        // 初始化数据
        List_shang = new ArrayList<>();
        List_zhuan = new ArrayList<>();
        // The adapter starts on List_shang to match the initial debt_type of "2".
        customListViewAdapter = new CustomListViewAdapter(this, List_shang);
        home_listView.setAdapter(customListViewAdapter);
        // 初始化适配器
        home_listView.setAdapter(customListViewAdapter);

        mPullDownView.enableAutoFetchMore(true, 1);
        mPullDownView.showFooterView();

        mPullDownView.notifyDidMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the active tab's rows are cleared; the other tab keeps its rows, so switching to it
        // later rebinds them without a request.
        if (debt_type.equals("2")) {
            if (List_shang != null && !List_shang.isEmpty()) {
                List_shang.clear();
                customListViewAdapter.notifyDataSetChanged();
            }
        } else if (debt_type.equals("3")) {
            if (List_zhuan != null && !List_zhuan.isEmpty()) {
                List_zhuan.clear();
                customListViewAdapter.notifyDataSetChanged();
            }
        }
        // Resetting lastTime before requestData makes this reload start at the first page, so rows
        // fetched before leaving the screen are replaced rather than added to.
        lastTime = "";
        requestData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CustomWebViewActivity.class);
        if (debt_type.equals("2")) {
            // Position is shifted by one, so position 1 maps to index 0 of the active list.
            intent.putExtra("order", List_shang.get(position - 1));
            // The detail URL appends debtId, userId and token as query parameters, e.g. a row with
            // debt id 17 for user 5 gives ORDER_DETAIL_URL + "debtId=17&userId=5&token=" followed
            // by the stored token.
            String url = ApiUrls.ORDER_DETAIL_URL
                    + "debtId=" + List_shang.get(position - 1).getDebt_id()
                    + "&userId=" + UserManager.getUser().getId()
                    + "&token=" + UserManager.getUser().getToken();
            intent.putExtra("url", url);
        } else if (debt_type.equals("3")) {
            intent.putExtra("order", List_zhuan.get(position -1));
            String url = ApiUrls.ORDER_DETAIL_URL
                    + "debtId=" + List_zhuan.get(position - 1).getDebt_id()
                    + "&userId=" + UserManager.getUser().getId()
                    + "&token=" + UserManager.getUser().getToken();
            intent.putExtra("url", url);
        }
        startActivityForResult(intent, 200);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
        // Derives the next cursor from the last row of the active tab, e.g. rows created at t1,
        // t2, t3 give lastTime = t3, so the next page continues after the rows already shown; an
        // empty tab falls back to the first page.
        if (debt_type.equals("2")) {
            if (!List_shang.isEmpty()) {
                lastTime = List_shang.get(List_shang.size() - 1)
                        .getDebt_create_time();
            } else {
                lastTime = "";
            }
        } else if (debt_type.equals("3")) {
            if (!List_zhuan.isEmpty()) {
                lastTime = List_zhuan.get(List_zhuan.size() - 1)
                        .getDebt_create_time();
            } else {
                lastTime = "";
            }
        }
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                super.onBackPressed();
                break;
            case R.id.btn_order_zhuan:
                debt_type = "3";
                // A tab with no cached rows is fetched from its first page; otherwise its cached
                // rows are rebound without a request.
                if (List_zhuan.isEmpty()) {
                    lastTime = "";
                    requestData();
                } else {
                    customListViewAdapter = new CustomListViewAdapter(this, List_zhuan);
                    home_listView.setAdapter(customListViewAdapter);
                }
                break;
            case R.id.btn_order_shang:
                debt_type = "2";
                if (List_shang.isEmpty()) {
                    lastTime = "";
                    requestData();
                } else {
                    customListViewAdapter = new CustomListViewAdapter(this, List_shang);
                    home_listView.setAdapter(customListViewAdapter);
                }
                break;
        }
    }

    /**
     * Every request uses actionId 0, the only case onSuccess handles; the tab is not recorded with
     * the request, so the reply is applied to whatever debt_type holds when it arrives.
     */
    private void requestData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("last_time", lastTime);
            jsonObject.put("debt_type", debt_type);
            jsonObject.put("finish_flg", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(ApiUrls.MY_ORDER_LIST_URL, jsonObject, this, 0);
    }

    @Override
    public void onRequest() {
        LoadingDialog.show(this, "数据获取中,请稍后...");
    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        LoadingDialog.dismiss();
        if ("200".equals(rInfo.getStatus())) {
            switch (actionId) {
                case 0:// 获取接单列表数据成功
                    if (debt_type.equals("2")) {
                        // Parsed rows are appended, so a first-page load depends on the list
                        // having been emptied beforehand, as onResume does.
                        List_shang.addAll(JsonUtils.parseArray((JSONArray) object, HomeListViewInfo.class));
                        // The getEmptyView() null check keeps the placeholder from being inflated
                        // and added to the parent more than once; both tabs share the same
                        // placeholder.
                        if (List_shang.isEmpty() && home_listView.getEmptyView() == null) {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View emptyView = inflater.inflate(R.layout.null_data, null);
                            ((ViewGroup) home_listView.getParent()).addView(emptyView);
                            home_listView.setEmptyView(emptyView);
                        }
                        customListViewAdapter = new CustomListViewAdapter(this, List_shang);
                        home_listView.setAdapter(customListViewAdapter);
                    } else if (debt_type.equals("3")) {
                        List_zhuan.addAll(JsonUtils.parseArray((JSONArray) object, HomeListViewInfo.class));
                        if (List_zhuan.isEmpty() && home_listView.getEmptyView() == null) {
                            LayoutInflater inflater = LayoutInflater.from(this);
                            View emptyView = inflater.inflate(R.layout.null_data, null);
                            ((ViewGroup) home_listView.getParent()).addView(emptyView);
                            home_listView.setEmptyView(emptyView);
                        }
                        customListViewAdapter = new CustomListViewAdapter(this, List_zhuan);
                        home_listView.setAdapter(customListViewAdapter);
                    }

                    // notifyDidMore runs for request 0 after a success, after a non-200 status and
                    // in onError, so the pull-down view is notified whatever the outcome.
                    mPullDownView.notifyDidMore();
                break;
            }
        } else {
            BaseToast.showText(this, rInfo.getMsg()).show();
            switch (actionId) {
                case 0:
                    mPullDownView.notifyDidMore();
                    break;
            }
        }
    }

    @Override
    public void onError(r error, String url, int actionId) {
        LoadingDialog.dismiss();
        // Unlike onSuccess, this path does not check actionId before notifying the pull-down view.
        mPullDownView.notifyDidMore();
        BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
    }

}
