/*
 * Binds Reply objects to rows of item_dynamic_history_layout for the history list, reusing row
 * views through a holder kept in each row's tag. Each row shows either the reply text or a like
 * icon, then either the text of the dynamic replied to or its image, plus the replier's name, time
 * and avatar. The list is held by reference, so a caller can change it and then call
 * notifyDataSetChanged.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.util.ArrayList;

public class DynamicHistoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Overwritten by the constructor with the caller's list, which is kept by reference and not
     * copied.
     */
    private ArrayList<Reply> arrayList = new ArrayList<Reply>();
    private Emoji mEmoji;
    private Context mContext;

    public DynamicHistoryAdapter(Context mContext, ArrayList<Reply> arrayList) {
        this.arrayList = arrayList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mEmoji = new Emoji();
    }

    public void setData(ArrayList<Reply> list) {
        arrayList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list the caller passed in, so the caller's list grows too.
     */
    public void addData(ArrayList<Reply> list) {
        arrayList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty so the list view shows no rows.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply reply = arrayList.get(position);
        DynamicHistoryViewHodler hodler;
        // A row is inflated and its views cached in a holder only when no recycled view is given;
        // recycled rows reuse the tagged holder, so every view below is set again on each call.
        if (convertView == null) {
            hodler = new DynamicHistoryViewHodler();
            convertView = mInflater.inflate(R.layout.item_dynamic_history_layout, null);
            hodler.reply_content_tv = (TextView) convertView.findViewById(R.id.reply_content_tv);
            hodler.reply_name_tv = (TextView) convertView.findViewById(R.id.reply_name_tv);
            hodler.create_time_tv = (TextView) convertView.findViewById(R.id.create_time_tv);
            hodler.send_content_tv = (TextView) convertView.findViewById(R.id.send_content_tv);
            hodler.reply_like_iv = (ImageView) convertView.findViewById(R.id.reply_like_iv);
            hodler.user_avatar = (RoundImageView) convertView.findViewById(R.id.user_avatar);
            hodler.last_iv = (MaskImageView) convertView.findViewById(R.id.last_iv);
            convertView.setTag(hodler);

        } else {
            hodler = (DynamicHistoryViewHodler) convertView.getTag();
        }

        // Type 2 replies show the like icon and hide the text; other types show the content
        // converted by Emoji.getSpannedRate.
        if (reply.type == 2) {
            hodler.reply_content_tv.setVisibility(View.GONE);
            hodler.reply_like_iv.setVisibility(View.VISIBLE);

        } else {
            hodler.reply_content_tv.setText(mEmoji.getSpannedRate(reply.content, mContext, 3));
            hodler.reply_content_tv.setVisibility(View.VISIBLE);
            hodler.reply_like_iv.setVisibility(View.GONE);
        }

        // With no text in the replied-to dynamic, the image view loads a download path built from
        // the reply's fileMessage id and hash.
        if (!TextUtils.isEmpty(reply.d_content)) {
            hodler.send_content_tv.setText(mEmoji.getSpannedRate(reply.d_content, mContext, 3));
            hodler.send_content_tv.setVisibility(View.VISIBLE);
            hodler.last_iv.setVisibility(View.GONE);
        } else {
            hodler.last_iv.setVisibility(View.VISIBLE);
            hodler.send_content_tv.setVisibility(View.GONE);
            hodler.last_iv.SetUrl(APIConfiguration.getFileDownloadPath(reply.fileMessage.fileid, reply.fileMessage.filehash));
        }

        hodler.reply_name_tv.setText(reply.nickname);
        hodler.create_time_tv.setText(reply.createtime);
        hodler.user_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(reply.custid + "", 1));
        return convertView;
    }

    private class DynamicHistoryViewHodler {
        private TextView reply_content_tv, reply_name_tv, create_time_tv, send_content_tv;
        private ImageView reply_like_iv;
        private RoundImageView user_avatar;
        private MaskImageView last_iv;
    }
}
