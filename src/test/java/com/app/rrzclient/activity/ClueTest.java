package com.app.rrzclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.app.rrzclient.activity.PublishTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClueTest extends AppTestBase {

	@Test
	public void explore() throws Exception {
		MainActivity pub = user("13800000001", "甲");
		click(pub, R.id.tv_main_shang);
		Activity_Publish_Demo demo = next(pub, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_left);
		Activity_Reward_Publish rp = next(demo, Activity_Reward_Publish.class);
		fillReward(rp);
		camera(rp);
		click(rp, R.id.tv_reward_submit);
		waitFor(() -> rp.isFinishing());

		MainActivity prov = user("13800000002", "乙");
		click(prov, R.id.tv_main_shang);
		demo = next(prov, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_bottom);
		Activity_OrderList list = next(demo, Activity_OrderList.class);
		ListView lv = ((com.app.rrzclient.view.PullDownView) list.findViewById(R.id.order_listView)).getListView();
		waitFor(() -> lv.getAdapter().getCount() > 2);
		System.out.println(texts(list.getWindow().getDecorView()));
		lv.performItemClick(null, 1, 0);
		CustomWebViewActivity web = next(list, CustomWebViewActivity.class);
		click(web, R.id.btn_custom_next);
		Activity_DebtRecord_List records = next(web, Activity_DebtRecord_List.class);
		ListView rl = ((com.app.rrzclient.view.PullDownView) records.findViewById(R.id.lv_lawyer_list)).getListView();
		waitFor(() -> rl.getAdapter().getCount() > 2);
		System.out.println(texts(records.getWindow().getDecorView()));
		View row = rl.getAdapter().getView(1, null, rl);
		find(row, "修改赏金").performClick();
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		System.out.println(texts(dlg.getWindow().getDecorView()));
		EditText ratio = (EditText) find(dlg.getWindow().getDecorView(), "8");
		ratio.setText("10");
		pick("确认");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && rl.getAdapter().getCount() > 2);
		System.out.println(texts(records.getWindow().getDecorView()));
		find(rl.getAdapter().getView(1, null, rl), "签署线索合同").performClick();
		Activity_Debt_DealContract deal = next(records, Activity_Debt_DealContract.class);
		System.out.println(Shadows.shadowOf((android.webkit.WebView) deal.findViewById(R.id.webview_contract)).getLastLoadedUrl());
		text(deal, R.id.et_contract_detial, "债务人名下有房产一套");
		click(deal, R.id.btn_contract_commit);
		waitFor(() -> deal.isFinishing());
		records.onResume();
		waitFor(() -> rl.getAdapter().getCount() > 2);
		System.out.println(texts(records.getWindow().getDecorView()));
		find(rl.getAdapter().getView(1, null, rl), "查看合同").performClick();
		CustomWebViewActivity check = next(records, CustomWebViewActivity.class);
		System.out.println(Shadows.shadowOf((android.webkit.WebView) check.findViewById(R.id.webView)).getLastLoadedUrl());
		find(rl.getAdapter().getView(1, null, rl), "联系").performClick();
		Activity_Chat chat = next(records, Activity_Chat.class);
		System.out.println(chat.getIntent().getStringExtra("userId"));

		MainActivity pub2 = user("13800000001", null);
		click(pub2, R.id.tv_main_tab1);
		ListView ml = ((com.app.rrzclient.view.PullDownView) pub2.findViewById(R.id.main_listView)).getListView();
		waitFor(() -> ml.getAdapter().getCount() > 2);
		ml.performItemClick(null, 1, 0);
		Activity_Clue clue = next(pub2, Activity_Clue.class);
		ListView cl = ((com.app.rrzclient.view.PullDownView) clue.findViewById(R.id.lv_clue)).getListView();
		waitFor(() -> cl.getAdapter().getCount() > 2);
		System.out.println(texts(clue.getWindow().getDecorView()));
		cl.performItemClick(null, 1, 0);
		pick("确认");
		Activity_Provide_reward_clue pay = next(clue, Activity_Provide_reward_clue.class);
		waitFor(() -> pay.findViewById(R.id.tv_provide_pay).getVisibility() == View.VISIBLE);
		System.out.println(texts(pay.getWindow().getDecorView()));
		click(pay, R.id.tv_provide_pay);
		pick("确认");
		waitFor(() -> pay.findViewById(R.id.tv_provide_pay).getVisibility() == View.GONE);
		System.out.println(ShadowToast.getTextOfLatestToast());
		click(pay, R.id.tv_provide_detail);
		Activity_Clue_Detial detail = next(pay, Activity_Clue_Detial.class);
		waitFor(() -> texts(detail.getWindow().getDecorView()).contains("房产"));
		System.out.println(texts(detail.getWindow().getDecorView()));

		user("13800000002", null);
		records.onResume();
		waitFor(() -> rl.getAdapter().getCount() > 2);
		System.out.println(texts(records.getWindow().getDecorView()));
		find(rl.getAdapter().getView(1, null, rl), "确认收款").performClick();
		pick("确认");
		waitFor(() -> "已确认收款".equals(ShadowToast.getTextOfLatestToast()) && rl.getAdapter().getCount() > 2);
		find(rl.getAdapter().getView(1, null, rl), "评价").performClick();
		Activity_Evaluation ev = next(records, Activity_Evaluation.class);
		((android.widget.RatingBar) ev.findViewById(R.id.rb_evaluation)).setRating(4);
		text(ev, R.id.et_evaluation_content, "线索准确");
		click(ev, R.id.tv_evaluation_submit);
		waitFor(() -> ev.isFinishing());
		records.onResume();
		waitFor(() -> rl.getAdapter().getCount() > 2);
		System.out.println(texts(records.getWindow().getDecorView()));
	}
}
