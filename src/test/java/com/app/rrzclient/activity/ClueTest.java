/*
 * Runs the reward-clue flow across two users, then checks paging and reloading of the clue and
 * record lists. The first test switches between publisher and provider with user(...). It takes
 * one reward through publication, offer, bounty change, clue contract, payment, receipt and
 * evaluation. Activity_DebtRecord_List and Activity_Clue stay open across these switches; each is
 * refreshed with onResume and its row polled. The second test seeds eleven clues through the API,
 * one full page of ten plus one. It then checks that every reload starts again at the first page,
 * whether the extra row came from the 加载更多 bar or from an idle scroll at the end.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.view.PullDownView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.app.rrzclient.activity.PublishTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ClueTest extends AppTestBase {

	/**
	 * Always reads adapter position 1, the same position the item clicks below use for the first
	 * case.
	 */
	static View row(ListView lv) {
		return lv.getAdapter().getView(1, null, lv);
	}

	/** Confirms the open dialog and waits for the toast it brings. */
	static void confirm(String toast) throws Exception {
		// Resetting first makes the wait below see only a toast raised by this confirmation, not
		// one left from an earlier step.
		ShadowToast.reset();
		pick("确认");
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clueFromOfferToEvaluation() throws Exception {
		MainActivity publisher = user("13800000001", "甲");
		String publisherId = UserManager.getUser().getId();
		Activity_Reward_Publish rp = openReward(publisher);
		addDebtor(rp, R.id.tv_reward_add, "张三");
		fillReward(rp);
		camera(rp);
		submitted(rp, "发布成功");

		MainActivity provider = user("13800000002", "乙");
		click(provider, R.id.tv_main_shang);
		Activity_Publish_Demo demo = next(provider, Activity_Publish_Demo.class);
		click(demo, R.id.btn_webview_bottom);
		Activity_OrderList orders = next(demo, Activity_OrderList.class);
		// Position 1 opens the first listed order, the reward just published.
		list(orders, R.id.order_listView).performItemClick(null, 1, 0);
		CustomWebViewActivity detail = next(orders, CustomWebViewActivity.class);
		click(detail, R.id.btn_custom_next);
		Activity_DebtRecord_List records = next(detail, Activity_DebtRecord_List.class);
		ListView rl = list(records, R.id.lv_lawyer_list);
		assertTrue(texts(row(rl)).contains("待签署线索合同"));
		find(row(rl), "联系").performClick();
		// The 联系 button opens a chat with the publisher, whose id travels in the userId extra.
		assertEquals(publisherId, next(records, Activity_Chat.class).getIntent().getStringExtra("userId"));
		find(row(rl), "修改赏金").performClick();
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "8")).setText("10");
		// The bounty field, shown holding 8, is set to 10; the row then shows 10% and an escrowed
		// bounty of 493.8.
		confirm("修改成功");
		waitFor(() -> texts(row(rl)).contains("赏金比例：10%　托管赏金：493.8元"));

		find(row(rl), "签署线索合同").performClick();
		Activity_Debt_DealContract deal = next(records, Activity_Debt_DealContract.class);
		// The contract page loads DEAL_CONTRACT_URL with recordId= appended.
		assertTrue(shadowOf((WebView) deal.findViewById(R.id.webview_contract)).getLastLoadedUrl().startsWith(ApiUrls.DEAL_CONTRACT_URL + "recordId="));
		click(deal, R.id.btn_contract_commit);
		// Committing with an empty clue detail is refused before any request.
		assertEquals("线索详情不能为空!", ShadowToast.getTextOfLatestToast());
		text(deal, R.id.et_contract_detial, "债务人名下有房产一套");
		click(deal, R.id.btn_contract_commit);
		waitFor(() -> deal.isFinishing());
		// The record list is refreshed only in onResume, so it is called by hand after the
		// contract page finishes.
		records.onResume();
		waitFor(() -> texts(row(rl)).contains("线索已提交"));
		find(row(rl), "查看合同").performClick();
		CustomWebViewActivity contract = next(records, CustomWebViewActivity.class);
		assertTrue(shadowOf((WebView) contract.findViewById(R.id.webView)).getLastLoadedUrl().startsWith(ApiUrls.CONTRACT_CHECK_URL + "recordId="));

		publisher = user("13800000001", null);
		click(publisher, R.id.tv_main_tab1);
		list(publisher, R.id.main_listView).performItemClick(null, 1, 0);
		Activity_Clue clues = next(publisher, Activity_Clue.class);
		ListView cl = list(clues, R.id.lv_clue);
		// The publisher's clue row carries the detail text the provider committed.
		assertTrue(texts(row(cl)).contains("具体说明：债务人名下有房产一套"));
		cl.performItemClick(null, 1, 0);
		// Clicking the clue asks for confirmation before the pay page opens.
		pick("确认");
		Activity_Provide_reward_clue pay = next(clues, Activity_Provide_reward_clue.class);
		// The pay button shows only once the record has loaded.
		waitFor(() -> pay.findViewById(R.id.tv_provide_pay).getVisibility() == View.VISIBLE);
		assertTrue(texts(pay.getWindow().getDecorView()).contains("赏金比例：10%"));
		click(pay, R.id.tv_provide_pay);
		confirm("赏金已支付");
		// After payment the pay button is gone.
		assertEquals(View.GONE, pay.findViewById(R.id.tv_provide_pay).getVisibility());
		click(pay, R.id.tv_provide_detail);
		Activity_Clue_Detial clue = next(pay, Activity_Clue_Detial.class);
		waitFor(() -> texts(clue.getWindow().getDecorView()).contains("具体说明：债务人名下有房产一套"));
		// The clue detail offers no next step once the bounty is paid.
		assertEquals(View.GONE, clue.findViewById(R.id.tv_clue_detail_next).getVisibility());
		clues.onResume();
		waitFor(() -> texts(row(cl)).contains("赏金已支付"));
		cl.performItemClick(null, 1, 0);
		// Acting again on a paid clue is refused with a toast.
		confirm("当前状态不能进行此操作");

		user("13800000002", null);
		records.onResume();
		waitFor(() -> texts(row(rl)).contains("赏金已支付"));
		// Back as provider, the paid row offers 确认收款, and only then 评价.
		find(row(rl), "确认收款").performClick();
		confirm("已确认收款");
		waitFor(() -> texts(row(rl)).contains("已确认收款"));
		find(row(rl), "评价").performClick();
		Activity_Evaluation evaluation = next(records, Activity_Evaluation.class);
		click(evaluation, R.id.tv_evaluation_submit);
		// Submitting with no rating is refused first; the content alone is not enough.
		assertEquals("请选择评分！", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluation.findViewById(R.id.rb_evaluation)).setRating(4);
		text(evaluation, R.id.et_evaluation_content, "线索准确");
		click(evaluation, R.id.tv_evaluation_submit);
		waitFor(() -> evaluation.isFinishing());
		records.onResume();
		waitFor(() -> texts(row(rl)).contains("已评价"));
	}

	/** Lays the list out now, tall enough to show every row, as if scrolled to its end. */
	static void layout(ListView lv) {
		// Measuring and laying out at 480 by 4000 pixels makes the ListView bind its rows now, and
		// the height leaves room for all ten, so the last row counts as shown when the idle scroll
		// event below checks for the end.
		lv.requestLayout();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
	}

	@Test
	public void clueListsPageThenReloadFromTheFirstPageAndDetailAccepts() throws Exception {
		CasesTest.reg(CasesTest.PUB);
		String debt = CasesTest.reward("郑", "1000");
		Intent forDebt = new Intent().putExtra("debt_id", debt);
		Activity_DebtRecord_List records = Robolectric.buildActivity(Activity_DebtRecord_List.class, forDebt).setup().get();
		PullDownView rl = records.findViewById(R.id.lv_lawyer_list);
		ViewGroup parent = (ViewGroup) rl.getListView().getParent();
		// The load shows a progress dialog; its dismissal marks the reply as handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int views = parent.getChildCount();
		records.onResume(); // empty again: still one placeholder
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Reloading an empty list must not add a second placeholder child beside the list.
		assertEquals(views, parent.getChildCount());

		String first = null;
		// Eleven providers, phones 13700000010 to 13700000020, each offer a clue and commit its
		// content: one more than a page of ten.
		for (int i = 10; i < 21; i++) {
			CasesTest.reg("137000000" + i);
			String record = CasesTest.call(ApiUrls.PROVIDE_CLUE, new JSONObject().put("debt_id", debt)).getString("record_id");
			CasesTest.call(ApiUrls.CONTRACT_CONTENT_COMMIT, new JSONObject().put("record_id", record).put("clue_content", "线索" + i));
			// first keeps the earliest record, whose detail is opened at the end.
			first = first == null ? record : first;
		}
		// The clue list is read as the publisher, so that login is restored after the loop.
		CasesTest.login(CasesTest.PUB);
		Activity_Clue clues = Robolectric.buildActivity(Activity_Clue.class, forDebt).setup().get();
		PullDownView cl = clues.findViewById(R.id.lv_clue);
		// The first page brings ten rows; the 加载更多 bar then asks for the eleventh.
		CasesTest.waitRows(cl, 10);
		assertTrue(CasesTest.bar(cl, "加载更多"));
		CasesTest.waitRows(cl, 11);
		clues.onResume(); // back from the reward page
		// Back to ten shows that onResume reloads from page one rather than keeping all eleven
		// rows.
		CasesTest.waitRows(cl, 10);

		records.onResume();
		CasesTest.waitRows(rl, 10);
		ListView lv = rl.getListView();
		layout(lv); // scrolled to the end
		// An idle scroll state at the end of the list asks for the next page.
		rl.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		CasesTest.waitRows(rl, 11);
		records.onResume();
		lv.scrollListBy(lv.getHeight()); // scrolled before the reply comes
		// The reload still ends with ten rows even though the list was scrolled while the request
		// was out.
		CasesTest.waitRows(rl, 10);

		Activity_Clue_Detial detail = Robolectric.buildActivity(Activity_Clue_Detial.class, new Intent().putExtra("debt_record_id", first)).setup().get();
		// The accept button appears only after the record loads; clicking it closes the detail.
		waitFor(() -> detail.findViewById(R.id.tv_clue_detail_next).getVisibility() == View.VISIBLE);
		click(detail, R.id.tv_clue_detail_next);
		waitFor(() -> detail.isFinishing());
	}
}
