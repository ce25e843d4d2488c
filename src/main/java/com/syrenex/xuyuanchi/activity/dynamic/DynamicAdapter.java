/*
 * Binds a list of feed entries (text, one picture, or a grid of pictures) to list rows, and turns
 * row taps into server requests, screen launches and favourite saves. getItemViewType picks one of
 * three layouts from the size of an entry's file list, and getView inflates or reuses a holder for
 * it, fills the fields all three share through the base holder, then fills the parts only that
 * layout has. Picture taps and text or picture long presses go through the private Handler as
 * messages 7, 8 and 9 rather than acting directly. Delete, like and reply-delete go through
 * DynamicHandle, and the backing list changes only when the callback reports status 0. updateReply
 * and the IDynamicReplyListener callbacks let the hosting screen run its own reply input and push
 * the new reply back.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.utils.StringUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.utils.QWeightTime;
import com.pelvalor.android.weight.utils.QyxWeightTimeUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicAdapterViewHolder.DynamicBaseViewHolder;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicAdapterViewHolder.DynamicMultiImageViewHodler;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicAdapterViewHolder.DynamicOneImageViewHodler;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicAdapterViewHolder.DynamicSignleTextViewHodler;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicHandle.IDynamicResult;
import com.syrenex.xuyuanchi.activity.dynamic.DynamicReplyHandler.ITextLinkListener;
import com.syrenex.xuyuanchi.activity.mycollect.CollectHandle;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.views.PictureShowActivity;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * List adapter whose rows all read from the single list held in _dynamics; every mutator ends with
 * notifyDataSetChanged so the rows are rebound from that list.
 */
public class DynamicAdapter extends QuaviViaAdapter
{
	/**
	 * Outer instance needed to create the inner holder classes with the outer.new syntax below; it
	 * holds no row data of its own.
	 */
	private DynamicAdapterViewHolder mDynamicAdapterViewHolder = null;
	/**
	 * Sends the delete, like and reply-delete requests; results come back through IDynamicResult
	 * callbacks.
	 */
	private DynamicHandle mDynamicHandle = new DynamicHandle();
	/**
	 * Builds the like summary and one view per reply for each row; created once with the
	 * constructor's context.
	 */
	private DynamicReplyHandler mReplyHandler = null;
    /**
     * Told when the user wants to reply, either to the entry itself or to one reply in it.
     */
    private final IDynamicReplyListener mIDynamicReplyListener;
	/**
	 * The caller's list reference is stored as is, so addData and delData change the caller's list
	 * too, while setData swaps in a new reference.
	 */
	private ArrayList<DynamicEntity> _dynamics;
	private Context mContext;
	/**
	 * Input field whose soft keyboard is hidden before most tap handlers act; it is also handed to
	 * the reply views.
	 */
	private EditText editText;

	/**
	 * Every argument is stored as given; none is checked for null, and a null list fails on the
	 * first getCount.
	 */
	public DynamicAdapter(EditText _editText, Context context, ArrayList<DynamicEntity> dyList,IDynamicReplyListener _IDynamicReplyListener)
	{
		editText = _editText;
		mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();
		mReplyHandler = new DynamicReplyHandler(context);
		_dynamics = dyList;
		mContext = context;
        mIDynamicReplyListener=_IDynamicReplyListener;
	}

	/**
	 * Appends after the existing entries, for paging, and throws if the list passed in is null.
	 */
	public void addData(final ArrayList<DynamicEntity> dyArrayList)
	{
		_dynamics.addAll(dyArrayList);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list; later addData and delData calls then act on this new list.
	 */
	public void setData(ArrayList<DynamicEntity> dyArrayList)
	{
		_dynamics = dyArrayList;
		notifyDataSetChanged();
	}
	/**
	 * Removes by index, so an out-of-range position throws IndexOutOfBoundsException.
	 */
	public void delData(int position)
	{
	    _dynamics.remove(position);
	    notifyDataSetChanged();
	}

	/**
	 * 一张图片为类型1，多张图片为类型2，其余为类型0
	 */
	@Override
	public int getItemViewType(int position)
	{
		// A null files list falls through every branch below, leaving type at 0 and so giving the
		// text-only layout.
		DynamicEntity dynamicEntity = _dynamics.get(position);
		int type = 0;
		// The intermediate codes 1 to 3 are mapped down at the return; for example, an empty list
		// gives 1, which maps to 0, and three files give 3, which maps to 2.
		if (dynamicEntity.files != null && dynamicEntity.files.size() <1)
		{
			type = 1;
		}
		else if (dynamicEntity.files != null && dynamicEntity.files.size() == 1)
		{
			type = 2;
		}
		else if (dynamicEntity.files != null&& dynamicEntity.files.size() > 1)
		{ 
			type = 3;
		}
		// Result is always 0, 1 or 2, which must stay below the count that getViewTypeCount
		// reports.
		return type == 2 ? 1 : (type == 3 ? 2 : 0);
	}
 
	@Override
	public int getViewTypeCount()
	{
		// Must match the three layouts inflated in getView and the three values getItemViewType
		// can return.
		return 3;
	}

	@Override
	public int getCount()
	{
		return _dynamics.size();
	}

	@Override
	public DynamicEntity getItem(int position)
	{
		return _dynamics.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View view, ViewGroup parent)
	{

		// This fresh holder is discarded; the variable is overwritten from the view's tag once the
		// row is created or reused.
		DynamicBaseViewHolder dynamicBaseViewHolder = mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
		DynamicSignleTextViewHodler dynamicSignleTextViewHodler = null;
		DynamicOneImageViewHodler dynamicOneImageViewHodler = null;
		DynamicMultiImageViewHodler dynamicMultiImageViewHodler = null;
		final DynamicEntity dy = _dynamics.get(position);

		// The recycled view passed in always comes from the same view type, which is what makes
		// the casts from getTag in the else branch valid.
		int type = getItemViewType(position);
		if (view == null)
		{
			switch (type)
			{
				case 0:

					dynamicSignleTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
					// Inflated with attachToRoot false so the ListView attaches the row itself.
					view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_signle_text, parent, false);
					dynamicSignleTextViewHodler.send_photo_iv = (RoundImageView) view.findViewById(R.id.send_photo_iv);
					dynamicSignleTextViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					dynamicSignleTextViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					dynamicSignleTextViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					dynamicSignleTextViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					dynamicSignleTextViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					dynamicSignleTextViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					dynamicSignleTextViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
					dynamicSignleTextViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					dynamicSignleTextViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
					dynamicSignleTextViewHodler.reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
					dynamicSignleTextViewHodler.praise_layout = (LinearLayout) view.findViewById(R.id.praise_layout);
					dynamicSignleTextViewHodler.praise_iv = (ImageView) view.findViewById(R.id.praise_iv);
					view.setTag(dynamicSignleTextViewHodler);
					break;
				case 1:

					dynamicOneImageViewHodler = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
					view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_one_image, parent, false);
					dynamicOneImageViewHodler.send_photo_iv = (RoundImageView) view.findViewById(R.id.send_photo_iv);
					dynamicOneImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					dynamicOneImageViewHodler.mPicMaskIView = (MaskImageView) view.findViewById(R.id.pic_one_iv);
					dynamicOneImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					dynamicOneImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					dynamicOneImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					dynamicOneImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					dynamicOneImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					dynamicOneImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
					dynamicOneImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					dynamicOneImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
					dynamicOneImageViewHodler.reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
					dynamicOneImageViewHodler.praise_layout = (LinearLayout) view.findViewById(R.id.praise_layout);
					dynamicOneImageViewHodler.praise_iv = (ImageView) view.findViewById(R.id.praise_iv);
					// Registers the picture so the adapter base can manage its recyclable image;
					// done once per inflated row, not per bind.
					AddRecycleMaskImageView(dynamicOneImageViewHodler.mPicMaskIView);
					view.setTag(dynamicOneImageViewHodler);
					break;
				case 2:

					dynamicMultiImageViewHodler = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
					view = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_multi_pic, parent, false);
					dynamicMultiImageViewHodler.send_photo_iv = (RoundImageView) view.findViewById(R.id.send_photo_iv);
					dynamicMultiImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					dynamicMultiImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					dynamicMultiImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					dynamicMultiImageViewHodler.mPicGLayout = (GridLayout) view.findViewById(R.id.pic_layout);
					dynamicMultiImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					dynamicMultiImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					dynamicMultiImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					dynamicMultiImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
					dynamicMultiImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					dynamicMultiImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
					dynamicMultiImageViewHodler.reply_layout = (LinearLayout) view.findViewById(R.id.reply_layout);
					dynamicMultiImageViewHodler.praise_layout = (LinearLayout) view.findViewById(R.id.praise_layout);
					dynamicMultiImageViewHodler.praise_iv = (ImageView) view.findViewById(R.id.praise_iv);

					// Assumes the grid in the multi-picture layout holds nine picture children,
					// each a MaskImageView; the bind step below shows at most nine files.
					for (int i = 0; i < 9; i++)
					{
						MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
						AddRecycleMaskImageView(imageView);
					}
					view.setTag(dynamicMultiImageViewHodler);
					break;
			}
		}
		else
		{ 

			// Reuse path: only the holder matching this row's type is recovered, and the others
			// stay null, which is why the type-specific block at the end switches on the same
			// type.
			switch (type)
			{
				case 0:
					dynamicSignleTextViewHodler = (DynamicSignleTextViewHodler) view.getTag();
					break;
				case 1:
					dynamicOneImageViewHodler = (DynamicOneImageViewHodler) view.getTag();
					break;
				case 2:
					dynamicMultiImageViewHodler = (DynamicMultiImageViewHodler) view.getTag();
					break;
			}
		}


		// Every holder type is read back through the shared base type, so the fields common to all
		// three layouts are filled once here.
		dynamicBaseViewHolder = (DynamicBaseViewHolder) view.getTag();

		if (dynamicBaseViewHolder != null)
		{

			// A remark name the user has set for this contact takes priority; otherwise the
			// trimmed nickname is used.
			String name = QYXApplication.config.getFriendsRemarkName(dy.custid);
			if (TextUtils.isEmpty(name))
			{
				name = dy.nickname.trim();
			}
			dynamicBaseViewHolder.send_nick_tv.setText(name);

			if (TextUtils.isEmpty(dy.content))
			{
				dynamicBaseViewHolder.send_head_tv.setVisibility(View.GONE);
			}
			else
			{
				dynamicBaseViewHolder.send_head_tv.setVisibility(View.VISIBLE);
				// 先对网络传输文字过滤一次
				dy.content = Utils.StringFilter(dy.content);
				// The filtered text is written back into the entry, so later rebinds filter the
				// already filtered text again.
				dynamicBaseViewHolder.send_head_tv.setText(ExpressionUtil.getExpressionString(mContext, dy.content));

				dynamicBaseViewHolder.send_head_tv.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{

						Utils.hideSoftKeyboard(editText);

						// Sends message 8 with the entry, which the handler turns into a favourite
						// of the text.
						Message message = handler.obtainMessage();
						message.what = 8;					
						message.obj = dy;
						handler.sendMessage(message);
						return true;
					}
				});
			}

			// The reply and like area shows when either list has items; for example, two likes and
			// no replies still show it.
			if ((dy.reply_list != null && dy.reply_list.size() > 0) 
					||(dy.like_list != null && dy.like_list.size() > 0))
			{
				dynamicBaseViewHolder.bg_reply_content_layout.setVisibility(View.VISIBLE);
			}
			else {
				dynamicBaseViewHolder.bg_reply_content_layout.setVisibility(View.GONE);
			}
			
			// Unlike the area above, this view needs both lists non-empty; one reply and no likes
			// hides it.
			if ((dy.reply_list != null && dy.reply_list.size() > 0) 
					&&(dy.like_list != null && dy.like_list.size() > 0))
			{
				dynamicBaseViewHolder.view_like_reply.setVisibility(View.VISIBLE);
			}
			else {
				dynamicBaseViewHolder.view_like_reply.setVisibility(View.GONE);
			}
			
			if (dy.reply_list != null && dy.reply_list.size() > 0)
			{
				dynamicBaseViewHolder.mReplyLLayout.setVisibility(View.VISIBLE);
				// Old reply views from a recycled row are cleared here and rebuilt by the loop
				// further down.
				dynamicBaseViewHolder.mReplyLLayout.removeAllViews();
				
			}
			else 
			{
				dynamicBaseViewHolder.mReplyLLayout.setVisibility(View.GONE);
			}

			// Avatar address is derived from the poster's customer id.
			dynamicBaseViewHolder.send_photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(dy.custid,1));
			// Tapping the nickname opens the poster's own feed, passing the customer id and the
			// raw nickname rather than the remark name shown.
			dynamicBaseViewHolder.send_nick_tv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					Utils.hideSoftKeyboard(editText);
					Intent intent = new Intent(mContext, PersonalDynamicActivity.class);
					intent.putExtra("cust_id", dy.custid);
					intent.putExtra("cust_name", dy.nickname);
					mContext.startActivity(intent);
				}
			});
			dynamicBaseViewHolder.send_photo_iv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Utils.hideSoftKeyboard(editText);
					Intent intent = new Intent(mContext, PersonalDynamicActivity.class);
					intent.putExtra("cust_id", dy.custid);
					intent.putExtra("cust_name", dy.nickname);
					mContext.startActivity(intent);
				}
			});

			// Shows a confirm dialog; the delete request goes out only from the positive button.
			dynamicBaseViewHolder.del_tv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					MyDialog.Builder alertDialog = new MyDialog.Builder(mContext);
					alertDialog.setTitle(R.string.dialog_title);
					alertDialog.setMessage(mContext.getResources().getString(R.string.delete_tv_dialog));
					alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The position is read from the tag when the user confirms, so it is
							// the position most recently bound to this row by the setTag further
							// down.
							int doDynamicPos = (Integer) v.getTag();
							delDynamic(doDynamicPos);
						}
					});

					alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}
			});

			// The icon follows the _praise flag, while the click below decides like or unlike from
			// like_list; the two are updated together in praiseDynamic.
			if (dy._praise == 1)
			{
				dynamicBaseViewHolder.praise_iv.setImageResource(R.drawable.icon_praise_selected);
			}
			else
			{
				dynamicBaseViewHolder.praise_iv.setImageResource(R.drawable.icon_praise_normal);
			}

			dynamicBaseViewHolder.praise_layout.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// Scans every like for the current user's id; if one is found, the tap sends
					// op 0 to unlike, otherwise op 1 to like.
					boolean isPraise = false;
					if (dy.like_list != null)
					{
						for (Praise p : dy.like_list)
						{
							if (p.custid.equals(QYXApplication.getCustId()))
							{
								isPraise = true;
							}
						}
					}
					if (!isPraise)
					{
						praiseDynamic(dy, 1);
					}
					else
					{
						praiseDynamic(dy, 0);
					}

				}
			});
		}

		// Reply to the entry itself, with 0 passed in place of a replied-to customer id and the
		// row position passed so the host can find the row again.
		dynamicBaseViewHolder.reply_layout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

			    //将点击数据项的position传过去
				mIDynamicReplyListener.onDynamicReply(Integer.valueOf(dy.dynamicid),0,position);
			}
		});

		// Elapsed time since createtime, parsed with the given pattern, comes back as a unit and
		// count; for example, a DAY result of 3 fills the many-days-ago string with 3.
		QWeightTime mQWeightTime = QyxWeightTimeUtils.compareDateByMillis(mContext, dy.createtime, "yyyy-MM-dd HH:mm:ss");
		String str = "";
		if (mQWeightTime.type == QWeightTime.TIMETYPE.DAY)
		{
			str = MessageFormat.format(mContext.getResources().getString(R.string.many_days_ago), mQWeightTime.result);
		}
		else
			if (mQWeightTime.type == QWeightTime.TIMETYPE.HOUR)
		{
			str = MessageFormat.format(mContext.getResources().getString(R.string.many_hour_ago), mQWeightTime.result);
		}
		else
				if (mQWeightTime.type == QWeightTime.TIMETYPE.MINUTE)
		{
			str = MessageFormat.format(mContext.getResources().getString(R.string.many_minutes_ago), mQWeightTime.result);
		}
		else
		{
			str = mContext.getResources().getString(R.string.just);
		}

		// Falls back to the raw timestamp only if the chosen string resource is empty.
		if (TextUtils.isEmpty(str))
		{
			dynamicBaseViewHolder.send_time_tv.setText(dy.createtime);
		}
		else
		{
			dynamicBaseViewHolder.send_time_tv.setText(str);
		}

		// The delete control shows only on the current user's own entries.
		if (dy.custid.equals(QYXApplication.getCustId()))
		{
			dynamicBaseViewHolder.del_tv.setVisibility(View.VISIBLE);
		}
		else
		{
			dynamicBaseViewHolder.del_tv.setVisibility(View.GONE);
		}

		// Refreshed on every bind so a reused row's delete dialog acts on the entry it now shows.
		dynamicBaseViewHolder.del_tv.setTag(position);

		// Fills the like summary views from like_list on every bind, including when the list is
		// null or empty.
		mReplyHandler.setPraiseView(dy.like_list, dynamicBaseViewHolder.praise_ll, dynamicBaseViewHolder.praise_tv);

		if (dy.reply_list != null)
		{
			for (int i = 0; i < dy.reply_list.size(); i++)
			{
				// Each reply view gets the row position and its index in reply_list, which come
				// back through onTextLink to pick the reply to remove.
				View replyText = mReplyHandler.getReplyTextView(position, editText, dy.reply_list.get(i), i, dynamicBaseViewHolder.mReplyLLayout, new ITextLinkListener()
				{
					@Override
					public void onTextLink(int dyPos, int status, String custId, String pCustId, int deleteReplyIndx,LinearLayout linearLayout)
					{
						// Status 0 deletes the user's own reply, passing custId from the link as
						// the id for the delete request; any other status replies to the person in
						// pCustId, which must parse as an int.
						if (status == 0)
						{
							// 删除自己的回复
							delMyReply(custId, position, deleteReplyIndx);
						}
						else
						{
							//回复别人
                            mIDynamicReplyListener.onDynamicReply(Integer.valueOf(dy.dynamicid),Integer.valueOf(pCustId),position);
						}
					}
				});
				dynamicBaseViewHolder.mReplyLLayout.addView(replyText);
			}
		}
		// Records which list position this holder currently shows.
		dynamicBaseViewHolder.position = position;

		switch (type)
		{
			case 1:
				// Single-picture rows load the full download path of the first file; rows of this
				// type always have exactly one file.
				dynamicOneImageViewHodler.mPicMaskIView.SetRecyclableUrl(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash), true);
				dynamicOneImageViewHodler.mPicMaskIView.setAdjustViewBounds(true);
				// Opens the picture viewer on this one picture, with a one-item list so the viewer
				// has nothing else to browse.
				dynamicOneImageViewHodler.mPicMaskIView.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						Utils.hideSoftKeyboard(editText);
						Intent show = new Intent(mContext, PictureShowActivity.class);
						show.putExtra("content", APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash));
						show.putExtra("isClearCache", false);
						ArrayList<String> showpics = new ArrayList<String>();
						showpics.add(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash));
						show.putStringArrayListExtra("imgList", showpics);
						mContext.startActivity(show);
					}
				});

				// Consumes the long press after hiding the keyboard, so a single picture cannot be
				// added to favourites.
				dynamicOneImageViewHodler.mPicMaskIView.setOnLongClickListener(new OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						Utils.hideSoftKeyboard(editText);
						return true;
					}
				});
				break;
			case 2:

				// Every grid child is hidden first so a reused row does not keep pictures from the
				// entry it showed before.
				int pic_layout_count = dynamicMultiImageViewHodler.mPicGLayout.getChildCount();
				for (int i = 0; i < pic_layout_count; i++)
				{
					ImageView iv = (ImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
					if (iv != null)
					{
						iv.setVisibility(View.GONE);
					}
				}
				dynamicMultiImageViewHodler.mPicGLayout.setVisibility(View.VISIBLE);
				// Only indexes 0 to 8 are shown; a tenth file and beyond get no view and are
				// skipped.
				for (int i = 0; i < dy.files.size(); i++)
				{
					final int pos = i;
					if (i <= 8)
					{
						// The grid uses the small download path, while the viewer opened by
						// message 7 uses full-size paths.
						String img = APIConfiguration.getFileSmallDownloadPath(dy.files.get(i).fileid, dy.files.get(i).filehash);
						MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
						imageView.setVisibility(View.VISIBLE);
						imageView.SetRecyclableUrl(img, true);
						// pos is a final copy of i so each listener sends its own index; message 7
						// carries that index and the entry's whole file list.
						imageView.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Utils.hideSoftKeyboard(editText);
								
								Message message = handler.obtainMessage();
								message.what = 7;
								message.arg2 = pos;
								message.obj = dy.files;
								handler.sendMessage(message);
							}
						});

						// Message 9 carries the picture index so the handler favourites that one
						// picture.
						imageView.setOnLongClickListener(new OnLongClickListener()
						{
							@Override
							public boolean onLongClick(View v)
							{
								Utils.hideSoftKeyboard(editText);
								
								Message message = handler.obtainMessage();
								message.what = 9;
								message.arg2 = pos;
								message.obj = dy;
								handler.sendMessage(message);
								return true;
							}
						});
					}
				}
				break;
		}

		return view;
	}

	/**
	 * The entry and reply are looked up now, before the request, so the callback can remove the
	 * same reply object even if list positions shift meanwhile; a non-zero status changes nothing
	 * and shows nothing.
	 */
	public void delMyReply(final String rid, final int dynamicPosition, final int replyPosition)
	{
		final DynamicEntity dynamic = _dynamics.get(dynamicPosition);
		final Reply reply = dynamic.reply_list.get(replyPosition);
		mDynamicHandle.deleteReply(rid, new IDynamicResult()
		{
			@Override
			public void onDynamicResult(int status, String msg)
			{
				if (status == 0)
				{
					// The reply is removed only after the server reports status 0. It is the reply
					// object captured when the delete was requested.
					ArrayList<Reply> reply_list = dynamic.reply_list;
					reply_list.remove(reply);
					notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * Removes the captured entry object rather than the index, so a later change to the list's
	 * order does not delete the wrong row.
	 */
	private void delDynamic(final int dynamicPosition)
	{
		final DynamicEntity dynamic = _dynamics.get(dynamicPosition);
		// dynamicid is parsed with Integer.parseInt, so a non-numeric id throws before any request
		// is made.
		mDynamicHandle.deleteDynamic(Integer.parseInt(_dynamics.get(dynamicPosition).dynamicid), new IDynamicResult()
		{
			@Override
			public void onDynamicResult(int status, String msg)
			{
				if (status == 0)
				{
					_dynamics.remove(dynamic);
					notifyDataSetChanged();
				}
				else {
					
					// On failure the server message is shown only if it is not empty.
					if (!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
					
				}
				
			}
		});
	}
	/**
	 * op 1 likes and any other value unlikes; the local like_list and _praise flag change only
	 * after the server reports status 0.
	 */
	public void praiseDynamic(final DynamicEntity dynamic, final int op)
	{
		mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid), op, new IDynamicResult()
		{
			@Override
			public void onDynamicResult(int status, String msg)
			{
				if (status == 0)
				{
					// 点赞成功
					if (op != 1)
					{
						// Unlike removes only the first like whose id matches the current user;
						// for example, [A, me, B] becomes [A, B].
						for (int i = 0, size = dynamic.like_list.size(); i < size; i++)
						{
							if (dynamic.like_list.get(i).custid.equals(QYXApplication.getCustId()))
							{
								dynamic.like_list.remove(i);
								break;
							}
						}
						dynamic._praise = 0;
					}
					else
					{
						// A new like is put at the front of like_list, or becomes the only item
						// when the list was null.
						Praise p = new Praise();
						p.custid = QYXApplication.getCustId();
						p.nickname = QYXApplication.getCustName();
						if (dynamic.like_list == null)
						{
							dynamic.like_list = new ArrayList<Praise>();
							dynamic.like_list.add(p);
						}
						else
						{
							dynamic.like_list.add(0, p);
						}
						dynamic._praise = 1;
					}
					// 刷新列表
					for (int i = 0, size = _dynamics.size(); i < size; i++)
					{
						// Sets _praise on the first list entry with the same id, which also covers
						// an entry held as a separate object with an equal id.
						if (dynamic.dynamicid.equals(_dynamics.get(i).dynamicid))
						{
							_dynamics.get(i)._praise = op;
							break;
						}
					}
					notifyDataSetChanged();
				}
				else
				{
					// Any non-zero status from the like request shows the same failure toast,
					// whatever op was.
					QYXApplication.showToast(R.string.zan_failed);
				}
			}
		});
	}

	/**
	 * Built with a callback and no Looper argument, so it runs on the looper of the thread that
	 * constructs the adapter; messages queued here run after the current touch event finishes.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			// Message 7 opens the viewer on the tapped picture, with full-size paths for every
			// file of that item as the browsable list. 8 (a long-pressed text) and 9 (a
			// long-pressed picture, arg2) add it to favourites.
			if (msg.what == 8 || msg.what == 9)
			{
				// Message 8 passes -1, which collect reads as the text case.
				collect((DynamicEntity) msg.obj, msg.what == 9 ? msg.arg2 : -1);
			}
			if (msg.what == 7)
			{

				// obj for message 7 is the entry's files list, so the unchecked cast holds as long
				// as only the grid click sends it.
				ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
				int handle_position = msg.arg2;

				ArrayList<String> allImgs = new ArrayList<String>();
				for (FileMessage fileMessage : imgs)
				{
					String url = APIConfiguration.getFileDownloadPath(fileMessage.fileid, fileMessage.filehash);
					allImgs.add(url);
				}
				Intent show = new Intent(mContext, PictureShowActivity.class);
				// For example, tapping the third of five pictures sends arg2 2, so content is the
				// full path of files.get(2) while imgList holds all five paths.
				show.putExtra("content", APIConfiguration.getFileDownloadPath(imgs.get(handle_position).fileid, imgs.get(handle_position).filehash));
				show.putStringArrayListExtra("imgList", allImgs);
				mContext.startActivity(show);
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	/**
	 * Adds the dynamic's text, or its picture picIndex when that is 0 or more, to favourites in
	 * the form a chat message's text or picture takes there.
	 */
	private void collect(DynamicEntity dy, int picIndex)
	{
		// Exactly one of content and imgurl is set: the text when picIndex is negative, otherwise
		// the encoded full download path of that picture.
		String content = picIndex < 0 ? dy.content : "";
		String imgurl = picIndex < 0 ? "" : StringUtils.encodeParams(APIConfiguration.getFileDownloadPath(dy.files.get(picIndex).fileid, dy.files.get(picIndex).filehash));
		// The nickname fills two arguments and the entry id is parsed as an int, so a non-numeric
		// id throws here.
		new CollectHandle().addCollect(103, dy.custid, dy.nickname, dy.nickname, content, "", imgurl, Integer.parseInt(dy.dynamicid), null);
	}

	/**
	 * Implemented by the host screen; pCustId is 0 for a reply to the entry itself and the
	 * replied-to customer id otherwise, while position is the row position.
	 */
	public interface IDynamicReplyListener{
        public void onDynamicReply(int dynamicId,int pCustId,int position);
    }
	/**
	 * Appends a reply made elsewhere to the first entry with a matching id; if no entry matches,
	 * nothing changes and no refresh happens.
	 */
	public void updateReply(final Reply mReply,int dynamicId){
		for(int i=0,size=_dynamics.size();i<size;i++){
			// Each stored id is parsed to compare it as an int, so any non-numeric id earlier in
			// the list throws before the match is reached.
			if(Integer.valueOf(_dynamics.get(i).dynamicid)==dynamicId){
				if (_dynamics.get(i).reply_list == null) {
					_dynamics.get(i).reply_list = new ArrayList<Reply>();
				}
				final ArrayList<Reply> add_reply_list = _dynamics.get(i).reply_list;
				// New replies go to the end of reply_list, while new likes go to the front of
				// like_list.
				add_reply_list.add(mReply);

				notifyDataSetChanged();
				return;
			}
		}
	}

}
