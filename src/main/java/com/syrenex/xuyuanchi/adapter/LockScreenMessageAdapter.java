/*
 * List adapter for messages shown on the lock screen, newest first, since addData inserts at the
 * top and refreshes. Each row gets a chat name, which is the group name from GroupTalkDbManager
 * for group sessions and otherwise the sender's name. It also gets a formatted time and a content
 * preview rendered with emoji spans. The preview is the raw text, a formatted card notice or the
 * type label from QYXApplication.
 */
package com.syrenex.xuyuanchi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCradModel;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

public class LockScreenMessageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<QyxMsg> arrayList = null;
	private LayoutInflater layoutInflater = null;
	private Emoji mEmoji = null;
	/**
	 * The emoji helper and the database manager are created once per adapter and reused for every
	 * row.
	 */
	private GroupTalkDbManager mGroupTalkDbManager = null;

	public LockScreenMessageAdapter(Context _Context, ArrayList<QyxMsg> _ArrayList) {
		mContext = _Context;
		layoutInflater = LayoutInflater.from(_Context);
		arrayList = _ArrayList;
		mEmoji = new Emoji();
		mGroupTalkDbManager = new GroupTalkDbManager();
	}

	public void addData(QyxMsg mesQyxMsg) {
		arrayList.add(0, mesQyxMsg);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Count and item lookups tolerate a null list, returning 0 and null.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QyxMsg message = arrayList.get(position);
		NewMsgViewHodler msgViewHodler = null;
		if (convertView == null) {
			msgViewHodler = new NewMsgViewHodler();
			convertView = layoutInflater.inflate(R.layout.item_lockscreen_new_msg_layout, parent, false);
			msgViewHodler.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
			msgViewHodler.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			msgViewHodler.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			convertView.setTag(msgViewHodler);
		} else {
			msgViewHodler = (NewMsgViewHodler) convertView.getTag();
		}

		String chat_name = "";
		// session type 2 is a group chat
		if (message.sessionModel.getSessionType() == 2) {
			chat_name = mGroupTalkDbManager.getGroupName(message.sessionModel.getSessionId());
		} else {
			chat_name = message.from_cust_name;
		}

		msgViewHodler.nameTv.setText(chat_name);

		if (message.msg_time != 0) {
			// msg_time holds seconds, and multiplying by 1000L converts it to milliseconds in long
			// arithmetic, so a value such as 1,700,000,000 becomes 1,700,000,000,000, which an int
			// could not hold.
			msgViewHodler.dateTv.setText(QyxDateUtils.generateDateTimeString(new Date(message.msg_time * 1000L)));
		}

		String content = QYXApplication.GetMsgContentTypeName(message.msg_content_type);

		// An empty type label or type 1 falls back to the message's own content. For other types
		// the label itself is the preview, unless the type 31 branch below replaces it.
		if (TextUtils.isEmpty(content) || message.msg_content_type == 1) {
			content = message.content;
		} else if (message.msg_content_type == 31) {
			MsgCradModel msgCradModel = (MsgCradModel) message.baseContentModel;
			if (msgCradModel != null) {
				// MessageFormat fills the crad_msg_notice string with the sender name and the
				// card's cust name. If the card model is null, the type label stays as the
				// preview.
				content = MessageFormat.format(QYXApplication.getAppContext().getResources().getString(R.string.crad_msg_notice), message.from_cust_name, msgCradModel.getCustName());
			}
		}
		msgViewHodler.contentTv.setText(mEmoji.getSpannedRate(content, mContext, 3));

		return convertView;
	}

	private class NewMsgViewHodler {
		private TextView contentTv;
		private TextView nameTv;
		private TextView dateTv;
	}

}
