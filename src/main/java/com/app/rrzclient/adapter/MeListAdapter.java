/*
 * Adapter for title and value rows over a caller-owned list of MeListInfo. isEnabled treats an
 * empty title as a spacer, and getView uses the same test to choose the background, so spacers are
 * both transparent and not clickable.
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
import com.app.rrzclient.bean.MeListInfo;

import java.util.List;

/**
 * Title and value rows; a row with an empty title is a blank spacer that cannot be clicked.
 */
public class MeListAdapter extends BaseAdapter {
	private final Context context;
	private final List<MeListInfo> list;

	public MeListAdapter(Context context, List<MeListInfo> list) {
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
	public boolean isEnabled(int position) {
		// ListView does not deliver clicks for rows that are not enabled, so spacer rows ignore
		// taps.
		return !TextUtils.isEmpty(list.get(position).getTitle());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_me_list, parent, false);
		MeListInfo info = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_me_item_title);
		TextView content = (TextView) convertView.findViewById(R.id.tv_me_item_content);
		title.setText(info.getTitle());
		content.setText(info.getContent());
		// An image id of 0 or less gives no left icon; any positive id is used as a drawable
		// resource.
		title.setCompoundDrawablesWithIntrinsicBounds(info.getImgId() > 0 ? info.getImgId() : 0, 0, 0, 0);
		// Enabled rows get a white background and spacers a transparent one.
		convertView.setBackgroundColor(isEnabled(position) ? 0xFFFFFFFF : 0x00000000);
		return convertView;
	}
}
