/*
 * Feeds a plain list view with FundsInEntity rows, each showing a date and a formatted total
 * amount from item_funds_income_layout. getView inflates a row only when no recycled view is given
 * and keeps its two TextViews in a holder stored as the view's tag.
 */
package com.syrenex.xuyuanchi.activity.funds;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FundsRevenueAdapter extends BaseAdapter {
	private ArrayList<FundsInEntity>	arrayList;
	private Context						mContext;

	public FundsRevenueAdapter(Context _Context, ArrayList<FundsInEntity> _ArrayList) {
		arrayList = _ArrayList;
		mContext = _Context;
	}

	@Override public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override public Object getItem(int position) {
		// Returns null for a null list; otherwise a position outside the list throws from
		// ArrayList.get.
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		FundsCostViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new FundsCostViewHodler();
			// Inflated with a null parent, so the row's root layout params from the XML are not
			// applied.
			convertView = View.inflate(mContext, R.layout.item_funds_income_layout, null);
			viewHodler.date = (TextView) convertView.findViewById(R.id.date_tv);
			viewHodler.amount = (TextView) convertView.findViewById(R.id.amount_tv);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (FundsCostViewHodler) convertView.getTag();
		}

		// Only the text before the first space is shown; a value with no space is shown whole.
		// With an empty createtime the date is cleared.
		if (!TextUtils.isEmpty(arrayList.get(position).createtime)) {
			String[] date = arrayList.get(position).createtime.split(" ");
			viewHodler.date.setText(date[0]);
		} else {
			viewHodler.date.setText("");
		}
		// MessageFormat fills the red_size string's placeholders with totalamount.
		viewHodler.amount.setText(MessageFormat.format(mContext.getResources().getString(R.string.red_size), arrayList.get(position).totalamount));
		return convertView;
	}

	/**
	 * Caches the row's TextViews so recycled rows skip findViewById.
	 */
	private class FundsCostViewHodler {
		private TextView amount, date;
	}
}
