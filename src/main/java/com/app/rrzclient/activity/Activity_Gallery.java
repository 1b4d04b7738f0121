/*
 * Image viewer over the "tempBitmap" list, starting at the "ID" extra. show clamps the index,
 * writes "n/total" into the title and loads the image. Tapping the image steps forward and wraps
 * to the first, and delete removes the current image. Back always returns the possibly shortened
 * list with RESULT_OK, and an emptied list closes the screen.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.utils.BitmapLoader;

import java.util.ArrayList;

/**
 * 查看图片：显示 tempBitmap 中第 ID 张，点图片看下一张，可删除；返回时把 tempBitmap 交回
 */
public class Activity_Gallery extends BaseActivity {
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_titlebar_right, R.id.iv_gallery };
	private ArrayList<ImageItem> tempBitmap;
	private int index;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery);
		((TextView) findView(R.id.tv_titlebar_right)).setText("删除");
		tempBitmap = (ArrayList<ImageItem>) getIntent().getSerializableExtra("tempBitmap");
		if (tempBitmap == null) {
			tempBitmap = new ArrayList<>();
		}
		index = getIntent().getIntExtra("ID", 0);
		show();
	}

	private void show() {
		if (tempBitmap.isEmpty()) {
			onBackPressed();
			return;
		}
		// Keeps index in range after a delete. For example, with three images, removing the third
		// leaves two, and index 2 becomes 1.
		index = Math.max(0, Math.min(index, tempBitmap.size() - 1));
		((TextView) findView(R.id.tv_titlebar_title)).setText((index + 1) + "/" + tempBitmap.size());
		((ImageView) findView(R.id.iv_gallery)).setImageBitmap(BitmapLoader.load(tempBitmap.get(index).getImagePath()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_titlebar_right:
			if (!tempBitmap.isEmpty()) {
				tempBitmap.remove(index);
			}
			show();
			break;
		case R.id.iv_gallery:
			// Wraps from the last image to the first.
			index = index + 1 < tempBitmap.size() ? index + 1 : 0;
			show();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		// onBackPressed also runs when show finds the list empty, so the caller then gets the
		// empty list back.
		data.putExtra("tempBitmap", tempBitmap);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
}
