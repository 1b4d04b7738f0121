/*
 * Builds the provider's clue record rows. The status digit is mapped once to an index s, which
 * picks the label from STATUS and decides which buttons are added. Each row's button box is
 * cleared and refilled on every bind. Every button hands the row's ids and values to the
 * DebtRecordActionListener set by the screen, and without a listener no buttons are shown.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.DebtRecordBean;
import com.app.rrzclient.listener.DebtRecordActionListener;

import java.util.List;

/**
 * The provider's clue records. Each row has 联系; status "0" adds 签署线索合同 and 修改赏金, "1" to
 * "5" add 查看合同, "3" adds 确认收款 and "4" adds 评价. The buttons call the action listener.
 */
public class DebtRecordAdapter extends BaseAdapter {
	/**
	 * Indexed by the status digit 0 to 5.
	 */
	private static final String[] STATUS = { "待签署线索合同", "线索已提交", "线索已采纳", "赏金已支付", "已确认收款", "已评价" };
	private final Context context;
	private final List<DebtRecordBean> list;
	private DebtRecordActionListener listener;

	public DebtRecordAdapter(Context context, List<DebtRecordBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setDebtRecordActionListener(DebtRecordActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_debt_record, parent, false);
		final DebtRecordBean bean = list.get(position);
		// Copied into final locals so the button lambdas capture this row's values, not those of a
		// later bind of the recycled view.
		final String id = bean.getRecord_id();
		final String ratio = bean.getClue_comission_ratio();
		final String bond = bean.getClue_bond_amount();
		String status = bean.getRecord_status();
		// Only a single character "0" to "5" maps to an index. For example, "3" gives 3 and the
		// label "赏金已支付". Null, "9" and "12" give -1, and the raw status is shown, which appears as
		// "null" when the status is null.
		int s = status != null && status.length() == 1 ? "012345".indexOf(status) : -1;
		((TextView) convertView.findViewById(R.id.tv_record_item_status)).setText("状态：" + (s < 0 ? status : STATUS[s]));
		((TextView) convertView.findViewById(R.id.tv_record_item_reward)).setText("赏金比例：" + ratio + "%　托管赏金："
				+ bond + "元");
		ViewGroup box = (ViewGroup) convertView.findViewById(R.id.ll_record_item_buttons);
		// The box is cleared first because a recycled view still holds the buttons of the row it
		// showed before.
		box.removeAllViews();
		if (listener == null)
			return convertView;
		addButton(box, "联系", v -> listener.onContact(bean.getPublish_user_id()));
		if (s == 0) {
			addButton(box, "签署线索合同", v -> listener.onMake_contract(id, ratio, bond, bean.getContract_special()));
			addButton(box, "修改赏金", v -> listener.onChangeComission(id, ratio, bond));
		}
		// s >= 1 covers statuses 1 to 5. For example, status "3" ends up with 联系, 查看合同 and 确认收款.
		if (s >= 1)
			addButton(box, "查看合同", v -> listener.onCheck_contract(id));
		if (s == 3)
			addButton(box, "确认收款", v -> listener.onConfirm_Collection(id));
		if (s == 4)
			addButton(box, "评价", v -> listener.onEvaluation(id));
		return convertView;
	}

	private void addButton(ViewGroup box, String text, View.OnClickListener onClick) {
		Button button = new Button(context);
		button.setText(text);
		// A focusable button inside a ListView row stops the row from receiving item clicks;
		// turning focus off keeps both working.
		button.setFocusable(false);
		button.setOnClickListener(onClick);
		box.addView(button);
	}
}
