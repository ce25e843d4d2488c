/*
 * Backs a sticker grid: each StickerEntity becomes a cell with its image, or a placeholder when it
 * has no URL, plus a check icon. setManage only shows or hides that icon. setSelected flips an
 * entry's isSelected flag, and getDeleteCount and getSelecedSticker then read those flags. Every
 * mutator calls notifyDataSetChanged so the grid redraws.
 */
package com.syrenex.xuyuanchi.stickers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is held by reference, not copied, so isSelected changes made here also appear in
	 * the caller's list.
	 */
	private ArrayList<StickerEntity> arrayList = null;
	private boolean is_manage = false;

	public StickerAdapter(Context ctx, ArrayList<StickerEntity> cfList) {
		arrayList = cfList;
		mContext = ctx;
	}

	public void setData(ArrayList<StickerEntity> cfList) {
		arrayList = cfList;
		notifyDataSetChanged();
	}

	/**
	 * Turning management off does not clear isSelected flags; they stay until toggled again.
	 */
	public void setManage(boolean b) {
		is_manage = b;
		notifyDataSetChanged();
	}

	public int getDeleteCount() {
		int size = arrayList.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			if (arrayList.get(i).isSelected) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Flips isSelected for the entry at index; an index outside 0..size-1 matches no entry and
	 * changes nothing, though the grid still redraws.
	 */
	public void setSelected(int index) {
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			if (index == i) {
				arrayList.get(i).isSelected = (arrayList.get(i).isSelected ? false
						: true);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Joins the favoriteid of each selected entry with commas in list order, e.g. selected ids a
	 * and c give "a,c"; with none selected the result is the empty string.
	 */
	public String getSelecedSticker() {
		String strs = "";
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			if (arrayList.get(i).isSelected) {
				if (TextUtils.isEmpty(strs)) {
					strs = arrayList.get(i).favoriteid;
				} else {
					strs = strs + "," + arrayList.get(i).favoriteid;
				}

			}
		}
		return strs;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 自定表情view的holder
	private class CustomFaceViewHodler {
		private MaskImageView custom_face_iv;
		private ImageView seleced_status_iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomFaceViewHodler custom_view_holder;
		StickerEntity mCustomEntity = arrayList.get(position);

		// A new cell inflates the layout once and keeps its two views in a holder stored as the
		// tag; a recycled cell reuses that holder.
		if (convertView == null) {
			custom_view_holder = new CustomFaceViewHodler();
			convertView = View.inflate(mContext, R.layout.item_sticker_layout,
					null);
			custom_view_holder.custom_face_iv =  (MaskImageView) convertView
					.findViewById(R.id.custom_face_iv);
			custom_view_holder.seleced_status_iv = (ImageView) convertView
					.findViewById(R.id.seleced_status_iv);
			convertView.setTag(custom_view_holder);
		} else {
			custom_view_holder = (CustomFaceViewHodler) convertView.getTag();
		}

		if (TextUtils.isEmpty(mCustomEntity.customeFaceUrl)) {
			custom_view_holder.custom_face_iv
					.setImageResource(R.drawable.icon_add_no_fra);
		} else {
			custom_view_holder.custom_face_iv.SetUrl(mCustomEntity.customeFaceUrl);
		}

		// Visibility and the check image are both set on every bind, so a recycled cell never
		// keeps the previous entry's state.
		if (is_manage) {
			custom_view_holder.seleced_status_iv.setVisibility(View.VISIBLE);
		} else {
			custom_view_holder.seleced_status_iv.setVisibility(View.GONE);
		}
		// 选择状态
		if (mCustomEntity.isSelected) {
			custom_view_holder.seleced_status_iv
					.setImageResource(R.drawable.icon_checked);
		} else {
			custom_view_holder.seleced_status_iv
					.setImageResource(R.drawable.icon_uncheck);
		}

		return convertView;
	}
}
