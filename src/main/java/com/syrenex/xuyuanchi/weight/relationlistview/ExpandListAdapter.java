/*
 * Feeds an expandable list whose groups are FundsInEntity records, each holding
 * FundsInDetailEntity children, and answers RelationListView's pinned-header callbacks. setData
 * replaces the list and refreshes the view. getGroupView draws each group's date caption, total
 * amount and expand arrow. getChildView draws each payer's nickname, time and avatar, plus the
 * paid amount or a not-paid label. RelationListView asks getJyhHeaderState whether to show the
 * pinned header and configureJyhHeader to fill it for the current group; group click states live
 * in a map keyed by position.
 */
package com.syrenex.xuyuanchi.weight.relationlistview;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.funds.FundsInDetailEntity;
import com.syrenex.xuyuanchi.activity.funds.FundsInEntity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter implements RelationListView.JyhHeaderAdapter {
    private Context context;
    private List<FundsInEntity> data;
    /**
     * Maps each group position to its child count; setData rebuilds it.
     */
    private HashMap<Integer, Integer> groupChildCount = new HashMap<Integer, Integer>();
    /**
     * Per-group click status written by the list view; a group with no entry reads as 0.
     */
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    /**
     * Held so getJyhHeaderState can ask whether a group is expanded.
     */
    private RelationListView listView;

    private TextView date_tv;
    private TextView amount_tv;

    public ExpandListAdapter(Context context, RelationListView listView) {
        this.context = context;
        this.context = context;
        // Starts as an empty list, so the count methods return 0 before setData is called.
        this.data = new ArrayList<FundsInEntity>();
        this.listView = listView;
    }

    @Override
    public int getJyhHeaderState(int groupPosition, int childPosition) {
        // Example with 3 children in an expanded group: childPosition 0 or 1 returns 1;
        // childPosition 2 or -1 (the group row itself) returns 0; a collapsed group always returns
        // 0.
        final int childCount = getChildrenCount(groupPosition);
        // Header shown (1) only for an expanded group's children, except its last child; hidden (0) otherwise
        if ((childPosition != childCount - 1 || !listView.isGroupExpanded(groupPosition)) && childPosition != -1
                && listView.isGroupExpanded(groupPosition)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void configureJyhHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Looked up again on every call, because the list view may hand in the header for any
        // group.
        date_tv = (TextView) header.findViewById(R.id.date_tv);
        amount_tv = (TextView) header.findViewById(R.id.amount_tv);

        // The date is the text before the first space; if createtime is empty or has no space, the
        // date text keeps whatever the previous call set.
        if (!TextUtils.isEmpty(data.get(groupPosition).createtime) && data.get(groupPosition).createtime.indexOf(" ") > -1) {
            String[] date = data.get(groupPosition).createtime.split(" ");
            // The last group uses the in_group_funds caption and all others use
            // received_group_funds; getGroupView applies the same choice.
            if (groupPosition == data.size() - 1) {
                date_tv.setText(MessageFormat.format(context.getResources().getString(R.string.in_group_funds), date[0]));
            }
            else {
                date_tv.setText(MessageFormat.format(context.getResources().getString(R.string.received_group_funds), date[0]));
            }
        }
        // The header shows the group's amount field, while the group row shows totalamount.
        amount_tv.setText(MessageFormat.format(context.getResources().getString(R.string.red_size), data.get(groupPosition).amount));
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);

    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);

        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws if either index is out of range for the current data.
        return data.get(groupPosition).arrayList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendHolder holder;
        if (convertView == null) {
            holder = new FriendHolder();

            LayoutInflater infalInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_funds_detail_layout, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.nick_name);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.amount = (TextView) convertView.findViewById(R.id.amount_tv);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar_iv);
            holder.last_line_view = convertView.findViewById(R.id.last_line_view);
            convertView.setTag(holder);
        }
        else {
            holder = (FriendHolder) convertView.getTag();
        }
        // The separator runs full width under a group's last child when there are several
        // children, and under a sole child; other rows get a 70dp left and 10dp right inset. With
        // 3 children, rows 0 and 1 are inset and row 2 is full width.
        if ((childPosition == data.get(groupPosition).arrayList.size() - 1 && childPosition != 0) || data.get(groupPosition).arrayList.size() == 1) {
            // The cast requires last_line_view's parent in item_funds_detail_layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.last_line_view.getLayoutParams();
            linearParams.leftMargin = 0;
            linearParams.rightMargin = 0;
            holder.last_line_view.setLayoutParams(linearParams);
        }
        else {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.last_line_view.getLayoutParams();
            linearParams.leftMargin = Utils.dip2px(context, 72 - 2);
            linearParams.rightMargin = Utils.dip2px(context, 10);
            holder.last_line_view.setLayoutParams(linearParams);
        }

        FundsInDetailEntity userInfo = data.get(groupPosition).arrayList.get(childPosition);
        // Status 1 shows the paid amount in black; any other status shows the not_pay text in the
        // main colour.
        if (userInfo.status == 1) {
            holder.amount.setText(MessageFormat.format(context.getResources().getString(R.string.red_size), userInfo.amount));
            holder.amount.setTextColor(context.getResources().getColor(R.color.the_color_black));
        }
        else {
            holder.amount.setText(R.string.not_pay);
            holder.amount.setTextColor(context.getResources().getColor(R.color.the_main_color_normal));
        }

        holder.name.setText(userInfo.nickname);
        holder.date_tv.setText(userInfo.updatetime);
        holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(userInfo.custid, 1));
        return convertView;
    }

    /**
     * Helper Class
     */
    class FriendHolder {
        private TextView date_tv;
        private TextView amount;
        private TextView name;
        private RoundImageView avatar;
        private View last_line_view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With empty data any position returns 0; otherwise groupPosition must exist.
        return  data.isEmpty() ? 0 : data.get(groupPosition).arrayList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if(convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_funds_group, parent, false);
            groupHolder =  new GroupHolder();
            groupHolder.selected_iv = (ImageView)convertView.findViewById(R.id.selected_iv);
            groupHolder.date_tv = (TextView)convertView.findViewById(R.id.date_tv);
            groupHolder.amount_tv = (TextView)convertView.findViewById(R.id.amount_tv);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.amount_tv.setText(MessageFormat.format(context.getResources().getString(R.string.red_size), data.get(groupPosition).totalamount));
        if (!TextUtils.isEmpty(data.get(groupPosition).createtime)) {
            // Unlike the header, there is no check for a space: a string without one is used whole
            // as date[0].
            String [] date = data.get(groupPosition).createtime.split(" ");
            if (groupPosition == data.size() - 1) {
                groupHolder.date_tv.setText(MessageFormat.format(context.getResources().getString(R.string.in_group_funds), date[0]));
            }
            else {
                groupHolder.date_tv.setText(MessageFormat.format(context.getResources().getString(R.string.received_group_funds), date[0]));
            }
        } else {
            // Clears a recycled row's old date when this group has no createtime.
            groupHolder.date_tv.setText("");
        }
        // The arrow follows the expansion state the list passes in.
        if(isExpanded){
            groupHolder.selected_iv.setImageResource(R.drawable.icon_arrow_top_one);
        }else{
            groupHolder.selected_iv.setImageResource(R.drawable.icon_arrow_bottom);
        }
        return convertView;
    }

    class GroupHolder{
        private ImageView selected_iv;
        private TextView date_tv;
        private TextView amount_tv;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setData(List<FundsInEntity> data) {
        // The caller's list is kept as given, not copied; a null list throws at data.size() below.
        this.data = data;
        groupChildCount.clear();
        for (int i = 0; i < data.size(); i++) {
            groupChildCount.put(i, data.get(i).arrayList.size());
        }
        notifyDataSetChanged();
    }

    class getHeadGroupTask extends AsyncTask<String, String, String>{
        View view;

        public getHeadGroupTask(View headView) {
            view = headView;
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

}
