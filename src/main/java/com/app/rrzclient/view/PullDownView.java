/*
 * Builds its ListView and two gray text bars in code, with no layout resource, and turns taps, a
 * drag and the idle scroll state into calls on a single OnPullDownListener. The loading flag and
 * the bar texts hold all load state: startRefresh and fetchMore set the flag and show a busy text,
 * and endLoad resets both, so the listener must call one of the notify methods after every load.
 * Until a listener is set, every trigger is ignored.
 */
package com.app.rrzclient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a refresh header and a "加载更多" footer. The header is the list's one header
 * view even while hidden, so list positions start at 1. A tap on the header or a pull down from
 * the top calls onRefresh; a tap on the footer, or with auto fetch on a scroll that stops at the
 * end, calls onMore once the list has rows. One load runs at a time; notifyDidRefresh or
 * notifyDidMore ends it, whichever kind it was.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener, View.OnTouchListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final String HEADER_IDLE = "下拉或点击刷新";
	private static final String FOOTER_IDLE = "加载更多";
	private final ListView listView;
	private final TextView headerText;
	private final TextView footerText;
	private OnPullDownListener listener;
	/**
	 * Set by startRefresh or fetchMore and cleared only by endLoad; while true, every trigger
	 * returns early.
	 */
	private boolean loading = false;
	private boolean autoFetchMore = false;
	/**
	 * How many positions from the end count as the end for auto fetch; at least 1.
	 */
	private int fetchIndex = 1;
	/**
	 * The Y of an ACTION_DOWN taken while the list was at the top, or -1 when the gesture started
	 * elsewhere.
	 */
	private float downY = -1;

	public PullDownView(Context context) {
		this(context, null);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ListView(context);
		headerText = bar(HEADER_IDLE);
		footerText = bar(FOOTER_IDLE);
		// Each bar sits in its own LinearLayout holder that stays in the list, so hiding a bar
		// collapses its row but keeps one header and one footer; false makes them unselectable for
		// item clicks.
		listView.addHeaderView(holder(headerText), null, false);
		listView.addFooterView(holder(footerText), null, false);
		headerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchMore();
			}
		});
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);
		// Height 0 with weight 1 lets the list fill whatever this vertical layout leaves.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private TextView bar(String text) {
		TextView tv = new TextView(getContext());
		// 12dp on every side, e.g. 36 px at density 3.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	private View holder(TextView child) {
		LinearLayout holder = new LinearLayout(getContext());
		holder.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return holder;
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** With enable, a scroll that stops with one of the last index items in view loads more. */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		// An index below 1 is raised to 1, so auto fetch needs at least the last position in view.
		fetchIndex = Math.max(1, index);
	}

	/** Shows the refreshing header and calls onRefresh, unless the header is hidden or a load runs. */
	public void startRefresh() {
		// A hidden header also blocks pull-to-refresh, not only taps on it.
		if (loading || listener == null || headerText.getVisibility() != VISIBLE)
			return;
		loading = true;
		headerText.setText("正在刷新...");
		listener.onRefresh();
	}

	private void fetchMore() {
		// getCount includes the header and footer, so a list with no data rows has count 2 and
		// nothing is fetched.
		if (loading || listener == null
				|| listView.getCount() <= listView.getHeaderViewsCount() + listView.getFooterViewsCount())
			return;
		loading = true;
		footerText.setText("加载中...");
		listener.onMore();
	}

	public void notifyDidRefresh() {
		endLoad();
	}

	public void notifyDidMore() {
		endLoad();
	}

	private void endLoad() {
		// Both texts are reset whichever load ran, since only one can be running.
		loading = false;
		headerText.setText(HEADER_IDLE);
		footerText.setText(FOOTER_IDLE);
	}

	public void showHeader() {
		headerText.setVisibility(VISIBLE);
	}

	public void hideHeader() {
		headerText.setVisibility(GONE);
	}

	public void showFooterView() {
		footerText.setVisibility(VISIBLE);
	}

	public void hideFooter() {
		footerText.setVisibility(GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (autoFetchMore && scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - fetchIndex)
			fetchMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press that starts at the top can become a pull; a press lower down records
			// -1.
			downY = atTop() ? e.getY() : -1;
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// The drag must exceed 60dp, e.g. 180 px at density 3, and the list must still be at
			// the top on release.
			float pull = 60 * getResources().getDisplayMetrics().density;
			if (downY >= 0 && e.getY() - downY > pull && atTop())
				startRefresh();
			downY = -1;
		}
		// Returning false leaves the event to the ListView, so scrolling and item clicks keep
		// working.
		return false;
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first row's top must not be scrolled
		// above the list's edge.
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}
}
