/*
 * Shows a swipeable first-run guide of full-screen images and opens the main screen when the start
 * button is tapped. onCreate picks the image set before init builds one ImageView per drawable, so
 * bitmaps must be set first. The start button is shown only on the last page.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.GuidePagerAdapter;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.utils.LogUtil;

import java.util.ArrayList;

public class LeadingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private Button startButton;

	private ImageView[] indicators = null;
	private LinearLayout indicatorLayout;
	private ArrayList<View> views;
	private PagerAdapter pagerAdapter;
	private int[] bitmaps;
	private Context context;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		context = this;
		// Logged in kilobytes, e.g. a 256 MB limit logs 262144KB; the value is only logged.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);// 获取系统分配的最大内存
		LogUtil.debug("TAG", "Max memory is " + maxMemory + "KB");
		// Devices with a hardware menu key get the 1280 drawables and others get the 1134
		// drawables; both sets hold three images.
		if (ViewConfiguration.get(this).hasPermanentMenuKey()) {
			bitmaps = new int[] { R.drawable.guide_1_1280, R.drawable.guide_2_1280, R.drawable.guide_3_1280 };
		} else {
			bitmaps = new int[] { R.drawable.guide_1_1134, R.drawable.guide_2_1134, R.drawable.guide_3_1134 };
		}
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guide_start:
			startActivity(MainActivity.class);
			finish();
			break;
		}
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		startButton = (Button) findViewById(R.id.bt_guide_start);
		views = new ArrayList<View>();
		for (int i = 0; i < bitmaps.length; i++) {
			ImageView v = new ImageView(context);
			v.setBackgroundResource(bitmaps[i]);
			// The image is set as the background, so this scale type does not change how it is
			// drawn.
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			views.add(v);
		}
		setListner();
	}

	private void setListner() {
		startButton.setOnClickListener(this);
		pagerAdapter = new GuidePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// With three pages only position 2 shows the button; INVISIBLE keeps its space in the
		// layout so the page does not shift.
		if (position == views.size() - 1) {
			startButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.INVISIBLE);
		}
	}
}
