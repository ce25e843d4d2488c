/*
 * Lists conversations for picking, wrapping each QyxTopMsg in a SelectedQyxTopMsg that carries a
 * selection flag. setData rebuilds the wrappers with every flag cleared. The two setSelectedItem
 * overloads move the flag and record the chosen message in _selectedTalk, and getView draws a
 * checked or unchecked mark from the flag. getSelectedItem returns whatever was last recorded, and
 * setData does not reset it.
 */
package com.syrenex.xuyuanchi.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.util.ArrayList;

public class SelectedTalkListAdapter extends QuaviViaAdapter {
    private LayoutInflater inflater;
    private ArrayList<SelectedQyxTopMsg> data = new ArrayList<SelectedQyxTopMsg>();
    private QyxTopMsg _selectedTalk;

    public SelectedTalkListAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public void setData(ArrayList<QyxTopMsg> talkEntityArrayList) {
        // A fresh list of wrappers is built, so earlier flags are dropped, while _selectedTalk
        // keeps its value.
        data = new ArrayList<SelectedQyxTopMsg>();
        for (QyxTopMsg talkEntity : talkEntityArrayList) {
            data.add(new SelectedQyxTopMsg(talkEntity));
        }
        notifyDataSetChanged();
    }

    /**
     * Every flag is cleared before one is set, so at most one row shows as checked. The position
     * must lie within data, or get throws.
     */
    public void setSelectedItem(int position) {
        for (SelectedQyxTopMsg selectedQyxTopMsg : data) {
            selectedQyxTopMsg.isSelected = false;
        }
        data.get(position).isSelected = true;
        _selectedTalk = data.get(position).talkEntity;
        notifyDataSetChanged();
    }

    /**
     * Matches on session type and from_cust_id rather than object identity, so a message from a
     * reloaded list still finds its row. Every entry is visited: if several match, all are flagged
     * and the last becomes _selectedTalk; if none match, all flags are cleared and _selectedTalk
     * keeps its earlier value.
     */
    public void setSelectedItem(QyxTopMsg topMsg) {
        for (SelectedQyxTopMsg selectedQyxTopMsg : data) {
            if (selectedQyxTopMsg.talkEntity.sessionModel.getSessionType() ==
                    topMsg.sessionModel.getSessionType()
                    && selectedQyxTopMsg.talkEntity.from_cust_id == topMsg.from_cust_id) {
                selectedQyxTopMsg.isSelected = true;
                _selectedTalk = selectedQyxTopMsg.talkEntity;
            } else {
                selectedQyxTopMsg.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public QyxTopMsg getSelectedItem() {
        return _selectedTalk;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SelectedQyxTopMsg getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pick_talk_item, parent,
                    false);
            holder.image = (MaskImageView) convertView.findViewById(R.id.talk_image);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.talk_selected_mark);
            holder.textView = (TextView) convertView.findViewById(R.id.talk_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SelectedQyxTopMsg selectedQyxTopMsg = getItem(position);
        QyxTopMsg topMsg = selectedQyxTopMsg.talkEntity;
        String from_icon = "";
        // Session type 2 passes 2 as the avatar type and every other type passes 1; both build the
        // URL from the session id.
        if (topMsg.sessionModel.getSessionType() == 2) {
            from_icon = APIConfiguration.getAvatarUrlNormal(topMsg.sessionModel.getSessionId() + "", 2);
        } else {
            from_icon = APIConfiguration.getAvatarUrlNormal(topMsg.sessionModel.getSessionId() + "", 1);
        }
        holder.image.SetUrl(from_icon);
        holder.textView.setText(topMsg.chat_name);
        // The mark is set in both branches, so a recycled view does not carry another row's state.
        if (selectedQyxTopMsg.isSelected)
            holder.selectedMark.setImageResource(R.drawable.icon_checked);
        else
            holder.selectedMark.setImageResource(R.drawable.icon_uncheck);
        return convertView;
    }

    class ViewHolder {
        MaskImageView image;
        TextView textView;
        ImageView selectedMark;
    }

    class SelectedQyxTopMsg {
        public QyxTopMsg talkEntity;
        public boolean isSelected;

        public SelectedQyxTopMsg(QyxTopMsg _talkEntity) {
            talkEntity = _talkEntity;
            isSelected = false;
        }

        public void setSelected(boolean _isSelected) {
            isSelected = _isSelected;
        }
    }
}
