/*
 * Backs the bank selection list. Each row shows one bank name from the supplied list, and the
 * check mark is visible only on the row whose name equals the selected bank. setSelectedBankCard
 * changes the selection and redraws the list.
 */
package com.syrenex.xuyuanchi.bankcard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

/**
 * 描述：银行列表适配器
 * 
 *
 */
public class BankCardAdapter extends BaseAdapter {
    private Context mContext; // 上下文
    private ArrayList<String> arrayList;
    /**
     * Compared with each row using equals, so it must be non-null whenever getView runs.
     * BankListActivity passes in the value it received from its caller.
     */
    private String selectedBankCard;
    
    public BankCardAdapter(Context _Context, String _SelectedBankCard,ArrayList<String> _ArrayList) {
        mContext = _Context;
        arrayList = _ArrayList;
        selectedBankCard = _SelectedBankCard;
    }
    
    public void setSelectedBankCard(String bankCard) {
        selectedBankCard = bankCard;
        // Makes the list call getView again for the visible rows, so the check mark moves to the
        // new selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return null == arrayList ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null == arrayList ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated, and its views cached in a holder stored as the
        // tag, only when no convertView is offered; otherwise the holder is read back from the
        // tag.
        BankCardViewHolder cardViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_bank_card_list_layout, null);
            cardViewHolder = new BankCardViewHolder();
            cardViewHolder.bankCardName = (TextView) convertView.findViewById(R.id.bank_card_type_name);
            cardViewHolder.checkIv = (ImageView) convertView.findViewById(R.id.check_iv);
            convertView.setTag(cardViewHolder);
        } else {
            cardViewHolder = (BankCardViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row may still show the mark from
        // the position it showed before.
        if (selectedBankCard.equals(arrayList.get(position))) {
            cardViewHolder.checkIv.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.checkIv.setVisibility(View.GONE);
        }

        cardViewHolder.bankCardName.setText(arrayList.get(position));
        return convertView;
    }

     /**
      * Holds the row's looked-up views so findViewById runs only once for each inflated row.
      */
     public class BankCardViewHolder {
         private TextView bankCardName;
         private ImageView checkIv;
    }
}
