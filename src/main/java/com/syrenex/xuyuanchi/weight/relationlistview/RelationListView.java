package com.syrenex.xuyuanchi.weight.relationlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins a header view over its top while the rows there are children
 * of an expanded group. The adapter says when the header shows and fills it for that group; a
 * tap on the header collapses the group, as a tap on its own row would.
 */
public class RelationListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** What the pinned header asks of the list's adapter. */
	public interface JyhHeaderAdapter {
		/** 1 while the header shows over this row, 0 while it is hidden. */
		int getJyhHeaderState(int groupPosition, int childPosition);

		void configureJyhHeader(View header, int groupPosition, int childPosition, int alpha);

		/** The group's click status: 1 expanded, 0 collapsed. */
		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	private static final int HEADER_VISIBLE = 1;

	private JyhHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	/** The group the pinned header stands for. */
	private int mHeaderGroup = -1;
	private boolean mHeaderTouched;

	public RelationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof JyhHeaderAdapter ? (JyhHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Shows the header, filled for its group, when the adapter says the top row wants it. */
	private void configureHeaderView(int flatPosition) {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(flatPosition);
		int group = getPackedPositionGroup(packed);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || group < 0) {
			return;
		}
		int child = getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD ? getPackedPositionChild(packed) : -1;
		if (mAdapter.getJyhHeaderState(group, child) == HEADER_VISIBLE) {
			mAdapter.configureJyhHeader(mHeaderView, group, child, 255);
			mHeaderGroup = group;
			mHeaderVisible = true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// a touch that starts on the shown header is the header's; its tap collapses the group
		boolean onHeader = mHeaderVisible && ev.getY() <= mHeaderView.getHeight() && ev.getX() <= mHeaderView.getWidth();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = onHeader;
		}
		if (!mHeaderTouched) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && onHeader) {
			mAdapter.setGroupClickStatus(mHeaderGroup, 0);
			collapseGroup(mHeaderGroup);
			setSelectedGroup(mHeaderGroup);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mHeaderTouched = false;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
