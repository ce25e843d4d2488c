/*
 * Turns a list of SortModel into rows showing an avatar and a display name. A letter header
 * appears only where a row's letter differs from the previous row's, so the list must be grouped
 * by letter, as PinyinComparator orders it. setData swaps in a new list and redraws.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.contacts.SortModel;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list sorted by letter: a row per friend, with the letter shown above the first
 * friend of each letter.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> mList;
	private LayoutInflater mInflater;

	public SortAdapter(Context context, ArrayList<SortModel> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * The given list is kept by reference, not copied; later changes to it show up after the next
	 * notify.
	 */
	public void setData(List<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * The remark name when the friend has one, else the nickname.
	 */
	static String getShowName(FriendEntity friend) {
		// The remark is used whenever it is non-empty; UserListAdatper calls this too, so both
		// lists name friends the same way.
		return TextUtils.isEmpty(friend.remarks_name) ? friend.nick_name : friend.remarks_name;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and every child view is set again below, so nothing from an
		// earlier friend remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sort_list_item_layout, parent, false);
		}
		SortModel model = mList.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		// For example, with letters A, A, B, rows 0 and 2 show a header and row 1 hides it.
		// Setting visibility in both cases clears a header left on a recycled row.
		boolean first = position == 0 || !model.getSortLetters().equals(mList.get(position - 1).getSortLetters());
		catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		catalog.setText(model.getSortLetters());
		FriendEntity friend = model.getmFriendEntity();
		((RoundImageView) convertView.findViewById(R.id.user_avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(
				friend.cust_id, 1));
		((TextView) convertView.findViewById(R.id.user_name)).setText(getShowName(friend));
		return convertView;
	}
}
