/*
 * Turns the nearby-user list into rows showing avatar, name, distance, signature and a sex icon.
 * Each row's child views are cached in a holder kept as the row's tag. A name shows the remark the
 * user saved for that friend when one exists, otherwise the nickname returned by the search.
 */
package com.syrenex.xuyuanchi.activity.nearby;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

public class NearbyPeopleAdapter extends BaseAdapter{
	
	private ArrayList<QYXUserEntity> arrayList;
	private LayoutInflater inflater;
	
	public NearbyPeopleAdapter(Context context , ArrayList<QYXUserEntity> arrayList){
		this.inflater = LayoutInflater.from(context);
		this.arrayList = arrayList; 
	}
	

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return arrayList==null?0:arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QYXUserEntity qyxUserEntity = arrayList.get(position);
		NearbyViewHolder holder;
		if(convertView == null){
			// Inflating against the parent with attachToRoot false applies the row root's layout
			// params without adding the row to the list.
			convertView = inflater.inflate(R.layout.item_nearby_layout, parent,false);
			holder = new NearbyViewHolder();
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.geodistance = (TextView) convertView.findViewById(R.id.geodistance);
			holder.signature_tv = (TextView) convertView.findViewById(R.id.signature_tv);
			holder.avatar_iv = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
			holder.sex_iv = (ImageView) convertView.findViewById(R.id.sex_iv);
			convertView.setTag(holder);
		}else{
			holder = (NearbyViewHolder) convertView.getTag();
		}
		// Looks up a remark name by custid; an empty result falls back to the nickname.
		String name = QYXApplication.config.getFriendsRemarkName(qyxUserEntity.custid);
		if(TextUtils.isEmpty(name)){
			holder.name_tv.setText(qyxUserEntity.nickname);
		}else{
			holder.name_tv.setText(name);
		}
		// idenum holds the distance text and realname the signature, as GetNearByPeopleInvokeItem
		// fills them.
		holder.geodistance.setText(qyxUserEntity.idenum);
		// Visibility is set in both branches because rows are recycled; a row reused for a user
		// without a signature would otherwise keep showing the previous one.
		if (!TextUtils.isEmpty(qyxUserEntity.realname)) {
			holder.signature_tv.setText(qyxUserEntity.realname);
			holder.signature_tv.setVisibility(View.VISIBLE);
		} else {
			holder.signature_tv.setVisibility(View.GONE);
		}
		// A sex of 1 shows the man icon. Any other value, including the 0 given when sex is
		// missing, shows the woman icon.
		if (qyxUserEntity.sex == 1) {
			holder.sex_iv.setImageResource(R.drawable.icon_man);
		} else {
			holder.sex_iv.setImageResource(R.drawable.icon_woman);
		}
		// The avatar URL comes from the user's custid, as in the collect list.
		holder.avatar_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(qyxUserEntity.custid,1));
		return convertView;
	}
	
	private class NearbyViewHolder{
		private TextView name_tv;
		private TextView geodistance;
		private TextView signature_tv;
		private RoundImageView avatar_iv;
		private ImageView sex_iv;
		
	}
}
