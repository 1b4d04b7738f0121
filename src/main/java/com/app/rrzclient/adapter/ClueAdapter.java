/*
 * Turns a shared list of ClueBean into item_clue rows, keeping a reference to the caller's list
 * rather than a copy. Each row shows a state label derived from record_status, followed by the
 * type, value, province and content lines.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.ClueBean;

import java.util.List;

/**
 * Clue rows for the debt's publisher: state, property type, value, area and the clue text. A row
 * tap (handled by the screen) accepts the clue or opens its reward page.
 */
public class ClueAdapter extends BaseAdapter {
	private final Context context;
	private final List<ClueBean> list;

	public ClueAdapter(Context context, List<ClueBean> list) {
		this.context = context;
		this.list = list;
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
		// Only a missing view is inflated. The text views are looked up on every call, so recycled
		// rows are fully overwritten.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_clue, parent, false);
		ClueBean clue = list.get(position);
		String status = clue.getRecord_status();
		// "1" maps to pending, "2" to adopted and "3" to "5" to paid; any other value, including
		// null, shows the generic "线索".
		String state = "1".equals(status) ? "待采纳（点击采纳）" : "2".equals(status) ? "已采纳（点击支付赏金）"
				: "3".equals(status) || "4".equals(status) || "5".equals(status) ? "赏金已支付" : "线索";
		((TextView) convertView.findViewById(R.id.tv_clue_item_status)).setText(state);
		((TextView) convertView.findViewById(R.id.tv_clue_item_info)).setText("财产类别：" + clue.getClue_type()
				+ "　估值：" + clue.getProperty_value() + "　所在地区：" + clue.getClue_province());
		((TextView) convertView.findViewById(R.id.tv_clue_item_content)).setText("具体说明：" + clue.getClue_content());
		return convertView;
	}
}
