/*
 * Binds red-packet records to list rows for the record screen, in one of two modes fixed at
 * construction. Received mode shows the sender's nickname, and sent mode shows the packet kind and
 * how many of its packets were opened. Rows are recycled through a view holder stored in each
 * row's tag. The adapter keeps the list it is given rather than a copy, so addData appends into
 * the caller's list.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

public class RedAdapter extends BaseAdapter {
    private Context mContext;  
    private LayoutInflater mInflater;  
    private ArrayList<RedEntity> arrayList = new ArrayList<RedEntity> ();
    private int type;//1:收到的红包 2.发出的红包
    
    public RedAdapter(Context _Context,ArrayList<RedEntity> _ArrayList,int _type) {  
        mContext = _Context;  
        mInflater = LayoutInflater.from(_Context);  
        arrayList=_ArrayList;  
        type = _type;
    }
    
    /**
     * Appends a later page to the held list and redraws; both the held list and the argument must
     * be non-null, because addAll is called on one with the other.
     */
    public void addData(ArrayList<RedEntity> _ArrayList){
    	arrayList.addAll(_ArrayList);
    	notifyDataSetChanged();
    }

    /**
     * Replaces the list reference instead of copying it, so later changes made by the caller to
     * the passed list show up here.
     */
    public  void setData(ArrayList<RedEntity> _ArrayList){  
    	arrayList=_ArrayList;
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
        // Ids follow the row position, not the record, so they shift when data is replaced.
        return position;  
    }  
      
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        final RedEntity redEntity=arrayList.get(position);  
          
        RedViewHolder viewHolder;  
        if (convertView == null) {  
        	viewHolder = new RedViewHolder();  
              
            convertView = mInflater.inflate(R.layout.item_red_layout, null);  
              
            viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.red_money_tv);
            viewHolder.typeTv = (TextView) convertView.findViewById(R.id.red_type_tv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.red_date_tv);
            viewHolder.overTv = (TextView) convertView.findViewById(R.id.red_over_tv);
            
            convertView.setTag(viewHolder);  
        }else{  
            viewHolder = (RedViewHolder) convertView.getTag();  
        }  
        
        // The amount string is shown as-is, followed by the red_element unit text.
        viewHolder.moneyTv.setText(redEntity.amount+mContext.getString(R.string.red_element));
        if (type == 1) {//1:收到的红包 2.发出的红包
        	viewHolder.typeTv.setText(redEntity.fnickname);
        }else {
        	// Type 2 labels the row as ordinary; any other value, including 1, labels it as luck.
        	if (redEntity.type == 2) {
        		viewHolder.typeTv.setText(mContext.getResources().getString(R.string.red_type_ordinary));
        	}else {
        		viewHolder.typeTv.setText(mContext.getResources().getString(R.string.red_type_luck));
        	}
		}
        viewHolder.dateTv.setText(redEntity.createtime);
        if (type == 2) {//1:收到的红包 2.发出的红包
        	// Shows opened out of total; for example, opennumber 3 and number 5 display "3/5". In
        	// received mode this text is never set, so it keeps whatever the row layout defines.
        	viewHolder.overTv.setText(redEntity.opennumber+"/"+redEntity.number);
        } 
        return convertView;  
    }  
      
    private class RedViewHolder {  
    	private TextView moneyTv;
        private TextView typeTv;
        private TextView dateTv;
        private TextView overTv;
    }  

}
