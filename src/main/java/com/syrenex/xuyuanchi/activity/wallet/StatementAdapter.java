/*
 * Adapts a list of PaymentEntity records to rows that show the date, a signed amount and the
 * subject. StatementActivity supplies page-1 data through the constructor or setData and later
 * pages through addData, and each change calls notifyDataSetChanged so the list redraws. Rows are
 * recycled through a RedViewHolder kept in the view's tag.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class StatementAdapter extends BaseAdapter {

	/** 收支记录集合 */
	private ArrayList<PaymentEntity> arrayList = new ArrayList<PaymentEntity>();

	private LayoutInflater mInflater;
	private Context mContext;

	public StatementAdapter(Context context, ArrayList<PaymentEntity> arrayList) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so later addData calls append into the very list
		// that was passed in.
		this.arrayList = arrayList;
		mContext = context;
	}

	public void addData(ArrayList<PaymentEntity> arrayList) {
		// Appends to the current list, which after setData is the list the caller last handed
		// over.
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<PaymentEntity> arrayList) {
		// Swaps the reference instead of copying the contents.
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaymentEntity redPaymentEntity = arrayList.get(position);
		RedViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new RedViewHolder();
			convertView = mInflater.inflate(R.layout.item_statement_layout,
					parent, false);
			holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (RedViewHolder) convertView.getTag();
		}
		holder.dateTv.setText(redPaymentEntity.createtime);
		// Example: "-5.00" is shown as it is, "5.00" becomes "+5.00", and a null or empty amount
		// is cleared so a recycled row does not keep an old value.
		if(!TextUtils.isEmpty(redPaymentEntity.amount)){
            if(redPaymentEntity.amount.startsWith("-")){
                holder.moneyTv.setText(redPaymentEntity.amount);
            }else{
                holder.moneyTv.setText("+"+redPaymentEntity.amount);
            }
        }else{
            holder.moneyTv.setText("");
        }
		holder.titleTv.setText(redPaymentEntity.subject);

		return convertView;
	}

	/**
	 * Caches the three TextViews of a row so getView does not look them up again.
	 */
	private class RedViewHolder {
		private TextView moneyTv, dateTv, titleTv;

	}

}
