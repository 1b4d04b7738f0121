/*
 * Adapter for case rows over a caller-owned list. Each row's six text views are looked up once and
 * cached in the view tag. typeName turns the debt type code into a label, and area joins the
 * location parts without repeating a name.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.bean.HomeListViewInfo;

import java.util.List;

/**
 * Rows of a case list: type, publish time, amount, commission ratio, area and debtor.
 */
public class CustomListViewAdapter extends BaseAdapter {
	/**
	 * The order of these ids fixes the v[] indexes used in getView: 0 is the type, 1 the time, 2
	 * the price, 3 the commission, 4 the area and 5 the debtor.
	 */
	private static final int[] IDS = { R.id.tv_order_item_type, R.id.tv_order_item_time, R.id.tv_order_item_price,
			R.id.tv_order_item_commission, R.id.tv_order_item_area, R.id.tv_order_item_debtor };
	private final Context context;
	private final List<HomeListViewInfo> list;

	public CustomListViewAdapter(Context context, List<HomeListViewInfo> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false);
			TextView[] views = new TextView[IDS.length];
			for (int i = 0; i < IDS.length; i++)
				views[i] = (TextView) convertView.findViewById(IDS[i]);
			// The tag caches the TextView array so recycled rows skip findViewById. The array is
			// only valid because every view here comes from item_order_list.
			convertView.setTag(views);
		}
		TextView[] v = (TextView[]) convertView.getTag();
		HomeListViewInfo info = list.get(position);
		v[0].setText(typeName(info.getDebt_type()));
		v[1].setText(info.getDebt_create_time());
		v[2].setText("债务金额：" + info.getDebt_price() + "元");
		// An empty ratio leaves the line blank instead of showing "佣金比例：%".
		v[3].setText(TextUtils.isEmpty(info.getDebt_commission_ratio()) ? "" : "佣金比例：" + info.getDebt_commission_ratio() + "%");
		v[4].setText("地区：" + area(info));
		v[5].setText("债务人：" + info.getDebter_name());
		return convertView;
	}

	/**
	 * Codes "1" to "3" get names; any other value, including null, shows "案件".
	 */
	private static String typeName(String debtType) {
		if ("1".equals(debtType))
			return "委托追债";
		if ("2".equals(debtType))
			return "强执悬赏";
		if ("3".equals(debtType))
			return "债权转让";
		return "案件";
	}

	/** Province, city and district; a city named like its province is shown once. */
	private static String area(HomeListViewInfo info) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { info.getDebt_province(), info.getDebt_city(), info.getDebt_destrict() }) {
			// A part is skipped when it is empty or when the text built so far already ends with
			// it. For example, "北京", "北京", "朝阳" gives "北京 朝阳", and all parts empty gives "".
			if (!TextUtils.isEmpty(part) && !sb.toString().trim().endsWith(part))
				sb.append(part).append(' ');
		}
		return sb.toString().trim();
	}
}
