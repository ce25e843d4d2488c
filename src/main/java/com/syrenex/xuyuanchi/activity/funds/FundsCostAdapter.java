/*
 * Adapts a list of fee turnover entries to rows showing content, creation time and a negated
 * amount. Each row view is inflated once, and its three text views are cached in a holder stored
 * as the view's tag. When a recycled view comes back, it is rebound without new lookups.
 */
package com.syrenex.xuyuanchi.activity.funds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FundsCostAdapter extends BaseAdapter {

	/**
	 * The list may be null, which getCount treats as empty.
	 */
	private ArrayList<FundsOutEntity> arrayList;

	private Context mContext;

	public FundsCostAdapter(Context _Context, ArrayList<FundsOutEntity> _ArrayList) {
		this.arrayList = _ArrayList;
		this.mContext = _Context;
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
		// Row ids are just positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FundsCostViewHodler viewHodler = null;
		// Only a fresh view is inflated and looked up. A recycled convertView already carries its
		// holder in the tag.
		if (convertView == null) {
			viewHodler = new FundsCostViewHodler();
			convertView = View.inflate(mContext, R.layout.item_funds_cost_layout, null);
			viewHodler.content = (TextView) convertView.findViewById(R.id.content_tv);
			viewHodler.date = (TextView) convertView.findViewById(R.id.date_tv);
			viewHodler.amount = (TextView) convertView.findViewById(R.id.amount_tv);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (FundsCostViewHodler) convertView.getTag();
		}

		viewHodler.content.setText(arrayList.get(position).content);
		viewHodler.date.setText(arrayList.get(position).createtime);
		// The amount is inserted into the red_size string resource through MessageFormat, then
		// prefixed with a minus sign. For example, an amount "5" with a "{0}" pattern shows "-5"
		// plus any text around the pattern.
		viewHodler.amount.setText("-" + MessageFormat.format(mContext.getResources().getString(R.string.red_size), arrayList.get(position).amount));
		return convertView;
	}

	private class FundsCostViewHodler {
		private TextView content;
		private TextView date;
		private TextView amount;
	}
}
