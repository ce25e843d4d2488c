/*
 * Feeds a ListView of the user's collected items, choosing one of three row layouts (text, image,
 * or image with a title) from each item's module id. getItemViewType turns the module id into a
 * row type. getView uses that same type either to inflate a new row or to recover the holder
 * stored as the row's tag. It then fills the author avatar, name and time that every row shares,
 * and after that the content for the row's type. setData swaps in a new list and addData appends
 * to the list already held; both refresh the view.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.aswife.ui.RoundedImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.ArrayList;

public class MyColletListAdapter extends BaseAdapter{
	/**
	 * Row type codes returned by getItemViewType; the adapter framework expects them to run from 0
	 * up to one less than getViewTypeCount.
	 */
	private final int COLLECT_TEXT = 0;
	private final int COLLECT_IMAGE = 1;
	private final int COLLECT_MOVEMENT = 2;
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MyCollect> arrayList;
	/**
	 * One shared helper that turns the text of text rows into spanned text.
	 */
	private Emoji mEmoji;
	public MyColletListAdapter(Context context,ArrayList<MyCollect> arrayList){
		this.inflater=LayoutInflater.from(context);
		this.arrayList=arrayList;
		this.context = context;
		this.mEmoji = new Emoji();
	}
	
	public void setData(ArrayList<MyCollect> arrayList){
		this.arrayList = arrayList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends into the list object already held, so the list passed to the constructor or to
	 * setData grows as well.
	 */
	public void addData(ArrayList<MyCollect> arrayList){
		this.arrayList.addAll(arrayList);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}
	
	@Override
	public MyCollect getItem(int position) {
		return arrayList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever setData or addData changes the
		// list.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Examples: moduleid 103 with an imgurl becomes 2 and gives an image row, and 103 without
		// one becomes 1 and gives a text row. 113 gives the titled image row. A plain 2 also gives
		// an image row, and every other id gives a text row.
		int type = COLLECT_TEXT;
		MyCollect myCollect = arrayList.get(position);
		int moduleId  = myCollect.moduleid;
		// module 103 shows as an image when it has one, otherwise as text
		if(moduleId == 103){
			if(TextUtils.isEmpty(myCollect.imgurl)){
				moduleId = 1;
			}else{
				moduleId = 2;
			}
		}
		switch (moduleId) {
		case 2:
			type=COLLECT_IMAGE;
			break;
		case 113:
			type=COLLECT_MOVEMENT;
			break;
		default:
			type=COLLECT_TEXT;
			break;	
		}
		return type;
	}
	@Override
	public int getViewTypeCount() {
		// Must be greater than the highest type code (2), because the framework keeps a separate
		// pool of recycled rows for each type.
		return 4;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextCollectViewHodler textCollectViewHodler = null;
		ImageCollectViewHodler imageCollectViewHodler = null;
		MovementCollectViewHolder movementCollectViewHolder = null;
		final MyCollect myCollect= arrayList.get(position);
		// The type is computed once and used both to pick the holder and to fill the row, so a
		// recycled convertView for this position carries the holder class that matches the type.
		int collectType = getItemViewType(position);
		// A new row is inflated for its type, and its child views are cached in a holder set as
		// the tag, so reusing the row later needs no findViewById.
		if (convertView == null) {
			switch (collectType) {
			case COLLECT_IMAGE:{
				
				imageCollectViewHodler = new ImageCollectViewHodler();
				convertView = inflater.inflate(R.layout.collect_list_item_image, null);
				imageCollectViewHodler.collect_imageview=(MaskImageView) convertView.findViewById(R.id.collect_iv);
				imageCollectViewHodler.from_cust_name=(TextView)convertView.findViewById(R.id.from_cust_name);
				imageCollectViewHodler.collect_time=(TextView)convertView.findViewById(R.id.collect_time);
				imageCollectViewHodler.from_cust_avatar=(RoundedImageView)convertView.findViewById(R.id.from_cust_avatar);
				
				convertView.setTag(imageCollectViewHodler);
				}
				break;
			case COLLECT_TEXT:{
					
					textCollectViewHodler = new TextCollectViewHodler();
					convertView = inflater.inflate(R.layout.collect_list_item_text, null);
					textCollectViewHodler.collect_textview=(TextView) convertView.findViewById(R.id.collet_content);
					textCollectViewHodler.from_cust_name=(TextView)convertView.findViewById(R.id.from_cust_name);
					textCollectViewHodler.collect_time=(TextView)convertView.findViewById(R.id.collect_time);
					textCollectViewHodler.from_cust_avatar=(RoundedImageView)convertView.findViewById(R.id.from_cust_avatar);
					convertView.setTag(textCollectViewHodler);
				
				}
				break;
			case COLLECT_MOVEMENT:
				movementCollectViewHolder = new MovementCollectViewHolder();
				convertView = inflater.inflate(R.layout.collect_list_item_movement, null);
				movementCollectViewHolder.movementIv = (MaskImageView)convertView.findViewById(R.id.movement_iv);
				movementCollectViewHolder.from_cust_name = (TextView)convertView.findViewById(R.id.from_cust_name);
				movementCollectViewHolder.movementTv = (TextView)convertView.findViewById(R.id.movement_title);
				movementCollectViewHolder.collect_time = (TextView)convertView.findViewById(R.id.collect_time);
				movementCollectViewHolder.from_cust_avatar = (RoundedImageView)convertView.findViewById(R.id.from_cust_avatar);
				convertView.setTag(movementCollectViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (collectType) {
			case COLLECT_IMAGE:
				imageCollectViewHodler=(ImageCollectViewHodler) convertView.getTag();
				break;
			case COLLECT_TEXT:
				textCollectViewHodler=(TextCollectViewHodler) convertView.getTag();
				break;
			case COLLECT_MOVEMENT:
				movementCollectViewHolder = (MovementCollectViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// All three holder classes extend BaseCollectViewHodler, so one cast reaches the shared
		// author fields whatever the row type.
		BaseCollectViewHodler baseCollectViewHodler = (BaseCollectViewHodler) convertView.getTag();
		if(baseCollectViewHodler!=null){
			// The avatar URL is built from the author's customer id, with 1 passed as the second
			// argument.
			baseCollectViewHodler.from_cust_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(myCollect.fcustid,1));	
			baseCollectViewHodler.from_cust_name.setText(myCollect.author);
			baseCollectViewHodler.collect_time.setText(myCollect.createtime);
		}
		switch (collectType) {
		case COLLECT_IMAGE:
			imageCollectViewHodler.collect_imageview.SetUrl(myCollect.imgurl);
			break;
		case COLLECT_TEXT:
			// Text rows show the content after it passes through the Emoji helper.
			textCollectViewHodler.collect_textview.setText(mEmoji.getSpannedRate(myCollect.content, context, 2));
			break;
		case COLLECT_MOVEMENT:
			// Movement rows take their image from imgurl and their caption from title.
			movementCollectViewHolder.movementIv.SetUrl(myCollect.imgurl);
			movementCollectViewHolder.movementTv.setText(myCollect.title);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	private class TextCollectViewHodler extends BaseCollectViewHodler{
		private TextView collect_textview;
	}
	private class ImageCollectViewHodler extends BaseCollectViewHodler{
		private MaskImageView collect_imageview;
	}
	private class MovementCollectViewHolder extends BaseCollectViewHodler {
		private MaskImageView movementIv;
		private TextView movementTv;
	}
	
	/**
	 * Fields common to every row layout; each of the three layouts must therefore contain the
	 * from_cust_name, from_cust_avatar and collect_time views.
	 */
	private class BaseCollectViewHodler{
		TextView from_cust_name;
		RoundedImageView from_cust_avatar;
		TextView collect_time;
	}
}
