/*
 * Binds a list of CFRecordEntity contribution records to rows of item_cfrecord_layout for a
 * ListView. getView inflates a row only when no recycled view is passed in. It caches that row's
 * child views in a CFRecordViewHodler stored as the view's tag, then fills the amount, nickname,
 * time, avatar and max badge from the entity at that position. The constructor keeps the caller's
 * list by reference, so the adapter reads whatever that list holds on each call.
 */
package com.syrenex.xuyuanchi.activity.crowdfund;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

public class CFRecordAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument; a null list makes getCount report zero rows and
	 * getItem return null.
	 */
	private ArrayList<CFRecordEntity> arrayList = new ArrayList<CFRecordEntity>();
	private Context mContext;

	
	public CFRecordAdapter(Context _Context, ArrayList<CFRecordEntity> _ArrayList) {
		arrayList = _ArrayList;
		mContext = _Context;
	}
	
	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CFRecordEntity mCFRecordEntity = arrayList.get(position);
		CFRecordViewHodler hodler = null;
		// A recycled row already carries its holder in the tag, so lookups by id happen once per
		// inflated row, not once per bind.
		if (convertView == null) {
			hodler = new CFRecordViewHodler();
			convertView = View.inflate(mContext, R.layout.item_cfrecord_layout,
					null);
			hodler.amount = (TextView) convertView.findViewById(R.id.amount_tv);
			hodler.nickname = (TextView) convertView.findViewById(R.id.nick_name_tv);
			hodler.createTime = (TextView) convertView.findViewById(R.id.create_date);
			hodler.avatarView = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
			hodler.max_status = (ImageView) convertView.findViewById(R.id.max_status);
			convertView.setTag(hodler); // 把数据缓存到convertview
		} else {
			hodler = (CFRecordViewHodler) convertView.getTag();
		}
		
		hodler.amount.setText(mCFRecordEntity.amount);
		hodler.nickname.setText(mCFRecordEntity.nickname);
		hodler.createTime.setText(mCFRecordEntity.createtime);
		// The avatar URL is built from the record's custid, with 1 passed as the second argument.
		hodler.avatarView.SetUrl(APIConfiguration.getAvatarUrlNormal(mCFRecordEntity.custid, 1)); //设置头像
		// An ismax of 0 hides the badge, and any other value, such as 1, shows it. Both branches
		// set the visibility because a recycled row may still show the previous record's badge.
		if (mCFRecordEntity.ismax == 0) {
			hodler.max_status.setVisibility(View.GONE);
		} else {
			hodler.max_status.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
		
	
	private class CFRecordViewHodler{
		private RoundImageView avatarView;
		private TextView amount; //金额
		private TextView nickname; //nickname
		private TextView createTime; //createtime
		private ImageView max_status; // 标示最大金额
	}
	
}
