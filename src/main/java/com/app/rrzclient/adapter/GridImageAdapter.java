/*
 * Picture grid over dataList. The checked state of each cell comes only from membership in the
 * caller's selected list. The adapter only reads selected: a toggle tap is passed to the
 * OnItemClickListener together with the cell's toggle and choose button, and the listener is
 * responsible for updating the list and the views.
 */
package com.app.rrzclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.app.rrzclient.R;
import com.app.rrzclient.activity.Activity_SelectPhoto;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.utils.BitmapLoader;

import java.util.List;

/**
 * Grid of device pictures. A cell is checked when its item is in the selected list; a tap on a
 * cell toggles it and reports to the OnItemClickListener, which keeps the selected list.
 */
public class GridImageAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}

	private final Context context;
	private final List<ImageItem> dataList;
	/**
	 * The same list object the caller changes. getView reads it with contains, so a refresh after
	 * the caller's change shows the new state.
	 */
	private final List<ImageItem> selected;
	private OnItemClickListener listener;

	public GridImageAdapter(Context context, List<ImageItem> dataList, List<ImageItem> selected) {
		this.context = context;
		this.dataList = dataList;
		this.selected = selected;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_select, parent, false);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_grid_select_image);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.tb_grid_select_toggle);
		final Button chooseBt = (Button) convertView.findViewById(R.id.bt_grid_select_choose);
		ImageItem item = dataList.get(position);
		// The thumbnail is used when its path is not empty, otherwise the full image. If loading
		// returns null, the shared Activity_SelectPhoto.bitmap is shown instead.
		Bitmap bm = BitmapLoader.load(TextUtils.isEmpty(item.getThumbnailPath()) ? item.getImagePath()
				: item.getThumbnailPath());
		image.setImageBitmap(bm != null ? bm : Activity_SelectPhoto.bitmap);
		// Membership is tested with ImageItem.equals, so matching depends on how ImageItem defines
		// equality.
		boolean chosen = selected.contains(item);
		toggle.setChecked(chosen);
		chooseBt.setVisibility(chosen ? View.VISIBLE : View.GONE);
		// The listener is set again on every bind so a recycled toggle reports its current
		// position. By the time onClick runs, the ToggleButton has already flipped, so isChecked
		// is the new state.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the toggle still flips visually, but the selected list and the
				// choose button stay unchanged.
				if (listener != null)
					listener.onItemClick(toggle, position, toggle.isChecked(), chooseBt);
			}
		});
		return convertView;
	}
}
