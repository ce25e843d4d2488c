package com.pelvalor.android.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose rows can be kept from laying out while older rows are put in above them, so
 * the list does not show a frame at the wrong place before its selection is restored.
 */
public class BlockingListView extends ListView {

	private boolean mBlockLayoutChildren;

	public BlockingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlockLayoutChildren(boolean block) {
		mBlockLayoutChildren = block;
	}

	@Override
	protected void layoutChildren() {
		if (!mBlockLayoutChildren) {
			super.layoutChildren();
		}
	}
}
