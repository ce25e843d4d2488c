/*
 * Adds a pull-to-refresh header and a load-more footer, both plain TextViews, to a ListView. Touch
 * events decide when to refresh. Load-more starts from the list's own scroll listener or from a
 * tap on the footer. The mRefreshing and mLoadingMore flags keep each request from starting twice,
 * and load-more never starts during a refresh, until the screen clears the flag.
 */
package com.syrenex.xuyuanchi.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

/**
 * A list that refreshes when pulled down at its top and loads more when scrolled to its end or
 * its footer is tapped. The screen ends each with stopRefresh or stopLoadMore.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface IRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in dp, the list must be pulled down to refresh. */
	private static final int PULL_DISTANCE = 60;

	private IRefreshListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;
	/**
	 * -1 means no ACTION_DOWN has been seen for the current gesture.
	 */
	private float mDownY = -1;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10 dp in pixels, for example 20 px at density 2.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(padding, padding, padding, padding);
		mHeader.setText(R.string.refreshing);
		mHeader.setVisibility(View.GONE);
		// Header and footer are added as unselectable items, so they count in getCount and in item
		// positions.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(padding, padding, padding, padding);
		mFooter.setText(R.string.load_more);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
		// Calls super because the list listens to its own scrolls. A later setOnScrollListener
		// would replace this and stop load-more on scroll.
		super.setOnScrollListener(this);
	}

	public void setRefreshListViewListener(IRefreshListViewListener listener) {
		mListener = listener;
	}

	/** Whether there is more to load, which shows the footer. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		// Only the flag is cleared; the footer stays as setPullLoadEnable left it.
		mLoadingMore = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float pulled = ev.getY() - mDownY;
			// A refresh needs three things: this gesture's down, the header row at the top of the
			// list, and a downward pull of more than 60 dp (more than 120 px at density 2).
			// getAction is not masked, so multi-touch actions match neither case.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0
					&& pulled > PULL_DISTANCE * getResources().getDisplayMetrics().density) {
				startRefresh();
			}
			mDownY = -1;
			break;
		}
		// super still runs, so the list scrolls and handles clicks as usual.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		if (!mRefreshing && mListener != null) {
			mRefreshing = true;
			mHeader.setVisibility(View.VISIBLE);
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoadingMore && !mRefreshing && mListener != null) {
			mLoadingMore = true;
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the last item, so this fires when the list comes to rest with the last row
		// in view. startLoadMore then checks mPullLoadEnable and the other flags.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
