/*
 * Holds the view holders for feed rows. A base holder keeps the author, time, delete, praise and
 * reply widgets, and three subclasses cover text-only, single-image and multi-image posts.
 * DynamicActivity reads the base holder's position and reply layout to clear the replies of rows
 * scrolled off screen.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.widget.RoundImageView;

public class DynamicAdapterViewHolder
{
	/**
	 * Values 0 to 2 name the three row kinds that match the three holder subclasses.
	 */
	public static final int DYNAMIC_SIGNLE_TEXT = 0;
	public static final int DYNAMIC_ONE_IMAGE = 1;
	public static final int DYNAMIC_MULTI_IMAGE = 2;
	
	/**动态基础布局*/
	public class DynamicBaseViewHolder
	{
		protected RoundImageView send_photo_iv;
		protected TextView send_nick_tv;
		protected TextView send_head_tv;
		protected TextView del_tv;
		protected TextView send_time_tv;
		protected ImageView praise_iv;
		protected LinearLayout praise_layout;
		protected LinearLayout praise_ll;
		protected LinearLayout bg_reply_content_layout;
		protected TextView praise_tv;
		protected View view_like_reply;
		protected LinearLayout reply_layout;
		
		protected LinearLayout mReplyLLayout;
		/**
		 * Compared against the list's first and last visible positions when the row is recycled.
		 */
		protected int position;
	}
	
	/**纯文字*/
	public class DynamicSignleTextViewHodler extends DynamicBaseViewHolder
	{
	}
	
	/**一张图*/
	public class DynamicOneImageViewHodler extends DynamicBaseViewHolder
	{
		public MaskImageView mPicMaskIView;
	}
	
	/**多张图*/
	public class DynamicMultiImageViewHodler extends DynamicBaseViewHolder
	{
		public GridLayout mPicGLayout;
	}
}
