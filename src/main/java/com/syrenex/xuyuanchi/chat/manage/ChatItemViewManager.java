/*
 * Inflates the row layout for each kind of chat list entry and builds the matching holder object
 * that caches that row's child views. getConvertView turns an integer item type into a freshly
 * inflated, unattached view. One of the static get…ViewHolder factories then looks up that view's
 * children by id and stores them in the holder's fields. Most factories also attach the caller's
 * long-click listener to one child and store the holder as the view's tag. Factories share no
 * state: each call creates a new ChatItemViewHolder and a new holder. Each factory needs a view
 * whose layout contains the ids it looks up.
 */
package com.syrenex.xuyuanchi.chat.manage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aswife.ui.GifImageView;
import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.view.BubbleImageView;
import com.quavivia.android.http.view.BubbleRightImageView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedAudioViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedCradViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedCrownFundViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedFileViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedGifViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedImageViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedLocationViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedReceiveFundsViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedRedViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedTextViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedTransferViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.ReceivedVideoChatViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.RedSystemViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendAudioViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendCradViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendCrownFundViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendFileViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendGifViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendImageViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendInvitJoinGroupViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendLocationViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendReceiveFundsViewHodler;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendRedViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendTextViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendTransferViewHolder;
import com.syrenex.xuyuanchi.chat.manage.ChatItemViewHolder.SendVideoChatViewHolder;
import com.syrenex.xuyuanchi.views.LocationView;
import com.syrenex.xuyuanchi.views.PlayRecordView;
import com.syrenex.xuyuanchi.widget.RoundImageView;

/**
 * Stateless collection of static helpers; it has no fields, so calls from any number of rows do
 * not affect one another.
 */
public class ChatItemViewManager {
	
	/**
	 * Inflates one layout for each item type in 0 to 32 and returns it unattached; the parent only
	 * supplies layout parameters. For example, type 7 inflates talk_list_item_send_image. Any
	 * other type matches no case and the method returns null, so callers must stay within the
	 * handled range.
	 */
	public static View getConvertView(int itemViewType, LayoutInflater inflater,
			ViewGroup parent) {
		// Starting at null is what makes an unknown itemViewType come back as null instead of a
		// view; there is no default branch.
		View convertView = null;
		// Types are not grouped by direction. Received and sent variants are interleaved, mostly
		// in pairs such as 1/6, 12/13 and 15/16. The non-message rows (11 and 14) sit in between,
		// so adding a type means picking an unused number rather than relying on an order.
		switch (itemViewType) {
		// 系统消息
		case 0:
			// Type 0 is one of four types (0, 30, 31 and 32) that all inflate the same
			// system-message layout. Those rows are therefore interchangeable as views, but not
			// necessarily in how the caller fills them.
			convertView = inflater.inflate(R.layout.talk_list_item_system,
					parent, false);
			break;
		case 1:
			convertView = inflater.inflate(R.layout.talk_list_item_received_text,
					parent, false);
			break;
		case 2:
			convertView = inflater.inflate(R.layout.talk_list_item_received_image, 
					parent, false);
			break;
		case 3:
			convertView = inflater.inflate(R.layout.talk_list_item_received_audio,
					parent, false);
			break;
		case 4:
			convertView = inflater.inflate(R.layout.talk_list_item_received_location,
					parent, false);
			break;
		case 5:
			convertView = inflater.inflate(R.layout.talk_list_item_received_gif, 
					parent, false);
			break;
		case 6:
			convertView = inflater.inflate(R.layout.talk_list_item_send_text,
					parent, false);
			break;
		case 7:
			convertView = inflater.inflate(R.layout.talk_list_item_send_image,
					parent, false);
			break;
		case 8:
			convertView = inflater.inflate(R.layout.talk_list_item_send_audio,
					parent, false);
			break;
		case 9:
			convertView = inflater.inflate(R.layout.talk_list_item_send_location,
					parent, false);
			break;
		case 10:
			convertView = inflater.inflate(R.layout.talk_list_item_send_gif,
					parent, false);
			break;
		case 11:
			// Type 11 inflates a timestamp row rather than a message bubble, so it has no sender,
			// avatar or long-click target.
			convertView = inflater.inflate(R.layout.talk_list_item_time, parent,
					false);
			break;
		case 12:
			convertView = inflater.inflate(R.layout.talk_list_item_received_file, 
					parent, false);
			break;
		case 13:
			convertView = inflater.inflate(R.layout.talk_list_item_send_file,
					parent, false);
			break;
		case 14:
			// Type 14 inflates a divider row for unread messages; no factory here builds a holder
			// for it, so any binding for it happens elsewhere.
			convertView = inflater.inflate(R.layout.talk_list_item_unread_msg_line,
					parent, false);
			break;
		case 15:
			convertView = inflater.inflate(R.layout.talk_list_item_received_crad, 
					parent, false);
			break;
		case 16:
			convertView = inflater.inflate(R.layout.talk_list_item_send_crad, 
					parent, false);
			break;
		case 17:
			convertView = inflater.inflate(R.layout.talk_list_item_received_money, 
					parent, false);
			break;
		case 18:
			convertView = inflater.inflate(R.layout.talk_list_item_send_money,
					parent, false);
			break;
		case 19:
			convertView = inflater.inflate(R.layout.talk_list_item_red_system,
					parent, false);
			break;
		case 20:
			convertView = inflater.inflate(R.layout.talk_list_item_received_video_chat,
					parent, false);
			break;
		case 21:
			convertView = inflater.inflate(R.layout.talk_list_item_send_video_chat, 
					parent, false);
			break;
		case 22:
			convertView = inflater.inflate(R.layout.talk_list_item_received_transfer,
					parent, false);
			break;
		case 23:
			convertView = inflater.inflate(R.layout.talk_list_item_send_transfer,
					parent, false);
			break;
		case 24:
			convertView = inflater.inflate(R.layout.talk_list_item_received_crownfund,
					parent, false);
			break;
		case 25:
			convertView = inflater.inflate(R.layout.talk_list_item_send_crownfund, 
					parent, false);
			break;
		case 26:
			convertView = inflater.inflate(R.layout.talk_list_item_received_invit_join_group,
					parent, false);
			break;
		case 27:
			convertView = inflater.inflate(R.layout.talk_list_item_send_invi_join_group,
					parent, false);
			break;
		case 28:
			convertView = inflater.inflate(R.layout.talk_list_item_received_receive_funds,
					parent, false);
			break;
		case 29:
			convertView = inflater.inflate(R.layout.talk_list_item_send_receive_funds,
					parent, false);
			break;
		case 30:
			// Types 30, 31 and 32 deliberately repeat the case-0 layout. A view inflated for any
			// of these four has the same children, including the red_content lookup target only if
			// that layout declares it.
			convertView = inflater.inflate(R.layout.talk_list_item_system,
					parent, false);
			break;
		case 31:
			convertView = inflater.inflate(R.layout.talk_list_item_system,
					parent, false);
			break;
		case 32:
			convertView = inflater.inflate(R.layout.talk_list_item_system,
					parent, false);
			break;
		}
		// The result is the inflated layout root, or null when no case matched. Passing that null
		// into any factory below fails at its first findViewById call.
		return convertView;
	}
	
	
	//红包系统消息ViewHolder
	public static RedSystemViewHolder getRedSystemViewHolder(View convertView){
		// ChatItemViewHolder's holders are inner classes, so each one needs an enclosing
		// ChatItemViewHolder instance. Every factory therefore creates a throwaway outer object
		// before creating the holder.
		RedSystemViewHolder mRedSystemViewHolder = new ChatItemViewHolder().new RedSystemViewHolder();
		// Only one child is cached, and no listener is attached. Unlike most other factories, this
		// one leaves the view's tag unchanged, so a caller that reuses rows through getTag must
		// store the returned holder itself.
		mRedSystemViewHolder.redContentText = (TextView)convertView.findViewById(R.id.red_content);
		return mRedSystemViewHolder;
	}
	//接收文本ViewHolder
	public static ReceivedTextViewHolder getReceivedTextViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming text row. The view must contain received_text, avatar,
		// received_name and group, and each cast requires the declared widget types (TextView,
		// RoundImageView).
		ReceivedTextViewHolder receivedTextHolder = new ChatItemViewHolder().new ReceivedTextViewHolder();
		receivedTextHolder.received_text = (TextView) convertView
				.findViewById(R.id.received_text);
		receivedTextHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedTextHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedTextHolder.group = convertView.findViewById(R.id.group);
		// The long-click listener goes on the group container, not on the text itself. A press
		// anywhere in the bubble area triggers it. If the layout has no group id, this line throws
		// a NullPointerException.
		receivedTextHolder.group.setOnLongClickListener(mLongClickListener);
		// Storing the holder as the tag lets a later pass get these children back with getTag
		// instead of repeating every findViewById. The same pattern follows in almost every
		// factory.
		convertView.setTag(receivedTextHolder);
		return receivedTextHolder;
	}
	//接收图片ViewHolder
	public static ReceivedImageViewHolder getReceivedImageViewHolder(View convertView){
		// Builds the holder for an incoming image row. It takes no listener, so no long-click
		// handling is wired here.
		ReceivedImageViewHolder receivedImageHolder = new ChatItemViewHolder().new ReceivedImageViewHolder();
		receivedImageHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedImageHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedImageHolder.received_image = (BubbleImageView) convertView.findViewById(R.id.received_image);
		// group is looked up with the same id as received_image, so both fields refer to the same
		// BubbleImageView. Code that treats group as a container around the image actually gets
		// the image.
		receivedImageHolder.group = convertView.findViewById(R.id.received_image);
		convertView.setTag(receivedImageHolder);
		return receivedImageHolder;
	}
	//接收语音ViewHolder
	public static ReceivedAudioViewHolder getReceivedAudioViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming voice row. It caches the playback view, the duration
		// text, a progress spinner and a read-status image, which the caller can switch between
		// while the clip loads or after it is played.
		ReceivedAudioViewHolder receivedAudioHolder = new ChatItemViewHolder().new ReceivedAudioViewHolder();
		
		// group is looked up first but used only at the end. Field order does not matter here,
		// because each lookup is independent of the others.
		receivedAudioHolder.group = convertView.findViewById(R.id.group);
		receivedAudioHolder.receied_duration = (TextView)convertView.findViewById(R.id.received_duration);
		receivedAudioHolder.received_record = (PlayRecordView)convertView.findViewById(R.id.received_record);
		receivedAudioHolder.received_loading = (CircularProgressView)convertView.findViewById(R.id.received_loading);
		receivedAudioHolder.received_read_status = (ImageView)convertView.findViewById(R.id.received_read_status);
		receivedAudioHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedAudioHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		// The listener is attached only after all lookups succeed. A missing group id causes a
		// NullPointerException here rather than a silently unwired row.
		receivedAudioHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedAudioHolder);
		return receivedAudioHolder;
	}
	//接收位置ViewHolder
	public static ReceivedLocationViewHolder getReceivedLocationViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming location row. The view must contain a LocationView
		// with id received_location, plus avatar, received_name and group.
		ReceivedLocationViewHolder receivedLocationHolder = new ChatItemViewHolder().new ReceivedLocationViewHolder();
		
		receivedLocationHolder.received_location = (LocationView) convertView.findViewById(R.id.received_location);
		receivedLocationHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedLocationHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedLocationHolder.group = convertView.findViewById(R.id.group);
		receivedLocationHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedLocationHolder);
		return receivedLocationHolder;
	} 
	//接收表情ViewHolder
	public static ReceivedGifViewHolder getReceivedGifViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming animated sticker row. No group is looked up, so the
		// holder's group field, if it has one, stays unset.
		ReceivedGifViewHolder receivedGifHolder = new ChatItemViewHolder().new ReceivedGifViewHolder();
		receivedGifHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedGifHolder.received_name = (TextView) convertView.findViewById(R.id.received_name);
		receivedGifHolder.received_gif = (GifImageView) convertView.findViewById(R.id.received_gif);
		// Here the long-click listener goes on the GifImageView itself, because there is no
		// surrounding group to receive it.
		receivedGifHolder.received_gif.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedGifHolder);
		return receivedGifHolder;
	}
	//接收文件ViewHolder
	public static ReceivedFileViewHolder getReceivedFileViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming file row, caching type label, file name, size and
		// download status texts. The view ids do not all match the field names:
		// received_file_name_tv, received_file_size_tv and download_status map to the fields
		// shown.
		ReceivedFileViewHolder receivedFileHolder = new ChatItemViewHolder().new ReceivedFileViewHolder();
		
		receivedFileHolder.avatar       = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedFileHolder.received_name                         = (TextView) convertView.findViewById(R.id.received_name);
		receivedFileHolder.received_file_type_name               = (TextView) convertView.findViewById(R.id.received_file_type_name);
		receivedFileHolder.received_file_name                    = (TextView) convertView.findViewById(R.id.received_file_name_tv);
		receivedFileHolder.received_file_size                    = (TextView) convertView.findViewById(R.id.received_file_size_tv);
		// The download status text is found under the plain download_status id, not a
		// received_-prefixed one. A layout change must keep that exact id.
		receivedFileHolder.download_received_file_status         = (TextView) convertView.findViewById(R.id.download_status);
		receivedFileHolder.group                                 = convertView.findViewById(R.id.group);
		receivedFileHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedFileHolder);
		return receivedFileHolder;
	}
	//接收红包ViewHolder
	public static ReceivedRedViewHolder getReceivedRedViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming money packet row. It has a single content text plus
		// the usual avatar, name and long-pressable group.
		ReceivedRedViewHolder receivedRedViewHolder = new ChatItemViewHolder().new ReceivedRedViewHolder();
       
		receivedRedViewHolder.avatar				 = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedRedViewHolder.received_name 	    	 = (TextView) convertView.findViewById(R.id.received_name);
		receivedRedViewHolder.received_money_content_tv  =(TextView) convertView.findViewById(R.id.received_money_content_tv);
		receivedRedViewHolder.group                      =convertView.findViewById(R.id.group);
		receivedRedViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedRedViewHolder);
		return receivedRedViewHolder;
	}
	//接收转账ViewHoder
	public static ReceivedTransferViewHodler getGiroViewHodler(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming transfer row despite the getGiroViewHodler name. It
		// caches content, source and amount texts; received_transfer_amount is the one id here
		// without a _tv suffix.
		ReceivedTransferViewHodler receivedGiroViewHodler = new ChatItemViewHolder().new ReceivedTransferViewHodler();
	    receivedGiroViewHodler.avatar    					   = (RoundImageView) 		       convertView.findViewById(R.id.avatar);
		receivedGiroViewHodler.received_name 				   = (TextView) 		    convertView.findViewById(R.id.received_name);
		receivedGiroViewHodler.received_transfer_content_tv    = (TextView) 	   convertView.findViewById(R.id.received_transfer_content_tv);
		receivedGiroViewHodler.received_giro_source_tv         = (TextView)          convertView.findViewById(R.id.received_giro_source_tv);
		receivedGiroViewHodler.received_transfer_amount        = (TextView)          convertView.findViewById(R.id.received_transfer_amount);
		receivedGiroViewHodler.group					       = convertView.findViewById(R.id.group);
		receivedGiroViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedGiroViewHodler);
		return receivedGiroViewHodler;
	}
	//接收众筹ViewHodler
	public static ReceivedCrownFundViewHodler getReceivedCrownFundViewHodler(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming crowdfund row. It needs the memo and total-money
		// texts, whose ids spell crowndfund and crownfund differently, exactly as written.
		ReceivedCrownFundViewHodler crownFundViewHodler = new ChatItemViewHolder().new ReceivedCrownFundViewHodler();
	    crownFundViewHodler.avatar                         	     = (RoundImageView)  convertView.findViewById(R.id.avatar);
		crownFundViewHodler.received_name 				     	 = (TextView)        convertView.findViewById(R.id.received_name);
		crownFundViewHodler.received_crowndfund_memo_tv    		 = (TextView)        convertView.findViewById(R.id.received_crowndfund_memo_tv);
		crownFundViewHodler.received_crownfund_total_money_tv    = (TextView)        convertView.findViewById(R.id.received_crownfund_total_money_tv);
		crownFundViewHodler.group					    		 = convertView.findViewById(R.id.group);
		crownFundViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(crownFundViewHodler);
		return crownFundViewHodler;
	}
	//接收邀请加群ViewHodler
	public static ReceivedInvitJoinGroupViewHodler getReceivedInvitJoinGroupViewHodler(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming group invitation row. The description and group avatar
		// use ids without a received_ prefix (invitation_join_group_desc and
		// invitation_join_group_avatar).
		ReceivedInvitJoinGroupViewHodler invitJoinGroupViewHodler = new ChatItemViewHolder().new ReceivedInvitJoinGroupViewHodler();
	    invitJoinGroupViewHodler.avatar                         		  = (RoundImageView) convertView.findViewById(R.id.avatar);
		invitJoinGroupViewHodler.received_name 				    		   = (TextView)       convertView.findViewById(R.id.received_name);
		invitJoinGroupViewHodler.received_invitation_join_group_desc    = (TextView)       convertView.findViewById(R.id.invitation_join_group_desc);
		invitJoinGroupViewHodler.received_invitation_join_group_avatar  = (MaskImageView) convertView.findViewById(R.id.invitation_join_group_avatar);
		invitJoinGroupViewHodler.group					       			   = convertView.findViewById(R.id.group);
		invitJoinGroupViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(invitJoinGroupViewHodler);
		return invitJoinGroupViewHodler;
	}
	//接收收款ViewHolder
	public static ReceivedReceiveFundsViewHodler getReceivedReceiveFundsViewHodler(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming payment-request row. It caches only the amount text
		// besides the shared avatar, name and group.
		ReceivedReceiveFundsViewHodler receivedReceiveFundsViewHodler = new ChatItemViewHolder().new ReceivedReceiveFundsViewHodler();
	    receivedReceiveFundsViewHodler.avatar                         	       = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedReceiveFundsViewHodler.received_name 				    	   = (TextView)       convertView.findViewById(R.id.received_name);
		receivedReceiveFundsViewHodler.received_receive_funds_amount    	   = (TextView)       convertView.findViewById(R.id.received_receive_funds_amount);
		receivedReceiveFundsViewHodler.group					       			   = convertView.findViewById(R.id.group);
		receivedReceiveFundsViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedReceiveFundsViewHodler);
		return receivedReceiveFundsViewHodler;
	}
	//接收名片viewhodler
	public static ReceivedCradViewHolder getReceivedCradViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming contact card row. It needs a MaskImageView with id
		// received_crad_avatar and two texts for the card's name and type.
		ReceivedCradViewHolder receivedCradViewHolder = new ChatItemViewHolder().new ReceivedCradViewHolder();
	    receivedCradViewHolder.avatar                         	     = (RoundImageView)  convertView.findViewById(R.id.avatar);
		receivedCradViewHolder.received_name 				    	 = (TextView)        convertView.findViewById(R.id.received_name);
		receivedCradViewHolder.received_crad_avatar     		 = (MaskImageView)        convertView.findViewById(R.id.received_crad_avatar);
		receivedCradViewHolder.received_crad_name_text     		 = (TextView)        convertView.findViewById(R.id.received_crad_name_tv);
		receivedCradViewHolder.received_crad_type_text    		 = (TextView)        convertView.findViewById(R.id.received_crad_type_text);
		receivedCradViewHolder.group					   		 = convertView.findViewById(R.id.group);
		receivedCradViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedCradViewHolder);
		return receivedCradViewHolder;
	}
	//接收视频聊天ViewHodler
	public static ReceivedVideoChatViewHolder getReceivedVideoChatViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an incoming video chat record row. The layout it reads from reuses
		// text-row ids.
		ReceivedVideoChatViewHolder receivedVideoChatViewHolder = new ChatItemViewHolder().new ReceivedVideoChatViewHolder();
	    receivedVideoChatViewHolder.avatar                   = (RoundImageView) convertView.findViewById(R.id.avatar);
		receivedVideoChatViewHolder.received_name 			 = (TextView)       convertView.findViewById(R.id.received_name);
		// The content field is filled from R.id.received_text, the same id the text-row factory
		// uses. This works only because the video chat layout declares that id.
		receivedVideoChatViewHolder.received_video_chat_content     = (TextView)       convertView.findViewById(R.id.received_text);
		receivedVideoChatViewHolder.group			         = convertView.findViewById(R.id.group);
		receivedVideoChatViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(receivedVideoChatViewHolder);
		return receivedVideoChatViewHolder;
	}
	//发送文本ViewHolder
	public static SendTextViewHolder getSendTextViewHolder(View convertView){
		// Builds the holder for an outgoing text row. Besides content, avatar and name, it caches
		// a send_status image and a send_loading spinner that the caller can toggle while delivery
		// is pending or after it fails.
		SendTextViewHolder sendTextHolder = new ChatItemViewHolder().new SendTextViewHolder();
		// The send_text field is read from the sent_text id; field and id spellings differ.
		sendTextHolder.send_text = (TextView) convertView.findViewById(R.id.sent_text);
		sendTextHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendTextHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendTextHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendTextHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		// Outgoing rows use the sent_group id, whereas incoming rows use group. This factory takes
		// no listener, so the container is cached but no long-click is wired.
		sendTextHolder.group = convertView.findViewById(R.id.sent_group);
		convertView.setTag(sendTextHolder);
		return sendTextHolder;
	}
	//发送图片ViewHolder
	public static SendImageViewHolder  getSendImageViewHolder(View convertView, OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing image row, using BubbleRightImageView instead of the
		// incoming BubbleImageView, plus the status and spinner views.
		SendImageViewHolder sendImageHolder = new ChatItemViewHolder().new SendImageViewHolder();
		sendImageHolder.send_image = (BubbleRightImageView) convertView.findViewById(R.id.sent_image);
		sendImageHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendImageHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendImageHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendImageHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		// As on the incoming side, group is the image view itself, so the long-click listener
		// attached below fires only on the image.
		sendImageHolder.group = convertView.findViewById(R.id.sent_image);
		sendImageHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendImageHolder);
		return sendImageHolder;
	}
	//发送语音ViewHolder
	public static SendAudioViewHolder getSendAudioViewHolder(View convertView,OnLongClickListener mLongClickListener) {
		// Builds the holder for an outgoing voice row. It caches the PlayRecordView with id
		// sent_record, a duration text, and the status and loading views.
		SendAudioViewHolder sendAudioHolder = new ChatItemViewHolder().new SendAudioViewHolder();
		
		sendAudioHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendAudioHolder.send_record = (PlayRecordView) convertView.findViewById(R.id.sent_record);
		sendAudioHolder.send_duration = (TextView) convertView.findViewById(R.id.sent_duration);
		sendAudioHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendAudioHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendAudioHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		// group is cast to RelativeLayout, unlike every other factory. The sent_group element in
		// this layout must be a RelativeLayout, otherwise this line throws ClassCastException.
		sendAudioHolder.group = (RelativeLayout) convertView.findViewById(R.id.sent_group);
		sendAudioHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendAudioHolder);
		return sendAudioHolder;
	}
	//发送位置ViewHolder
	public static SendLocationViewHolder getSendLocationViewHolder(View convertView,OnLongClickListener mLongClickListener) {
		// Builds the holder for an outgoing location row. The field is spelled send_Location and
		// takes a LocationView found under sent_location.
		SendLocationViewHolder sendLocationHolder = new ChatItemViewHolder().new SendLocationViewHolder();
		sendLocationHolder.send_Location = (LocationView) convertView.findViewById(R.id.sent_location);
		sendLocationHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendLocationHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendLocationHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendLocationHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		sendLocationHolder.group = convertView.findViewById(R.id.sent_group);
		sendLocationHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendLocationHolder);
		return sendLocationHolder;
	}
	//发送表情ViewHolder
	public static SendGifViewHolder getSendGifViewHolder(View convertView,OnLongClickListener mLongClickListener) {
		// Builds the holder for an outgoing sticker row. No group is looked up, matching the
		// incoming sticker factory.
		SendGifViewHolder sendGifHolder = new ChatItemViewHolder().new SendGifViewHolder();
		sendGifHolder.send_gif = (GifImageView) convertView.findViewById(R.id.sent_gif);
		sendGifHolder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
		sendGifHolder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendGifHolder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendGifHolder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
		// The listener is attached straight to the GifImageView, so long-press works only on the
		// sticker.
		sendGifHolder.send_gif.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendGifHolder);
		return sendGifHolder;
	}
	//发送文件ViewHolder
	public static SendFileViewHolder getSendFileViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing file row. It caches both a send_status image and a
		// separate send_file_status text, so pending or failed state can be shown as an icon and
		// as text.
		SendFileViewHolder sendFileHolder = new ChatItemViewHolder().new SendFileViewHolder();
		
		sendFileHolder.avatar                = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendFileHolder.sent_name             =(TextView)convertView.findViewById(R.id.sent_name);
		sendFileHolder.send_loading          =(CircularProgressView)convertView.findViewById(R.id.send_loading);
		sendFileHolder.send_status           =(ImageView)convertView.findViewById(R.id.send_status);
		sendFileHolder.send_file_type_name   =(TextView)convertView.findViewById(R.id.send_file_type_name);
		sendFileHolder.send_file_name        =(TextView)convertView.findViewById(R.id.send_file_name_tv);
		sendFileHolder.send_file_size        =(TextView)convertView.findViewById(R.id.send_file_size_tv);
		sendFileHolder.send_file_status      =(TextView)convertView.findViewById(R.id.send_file_status);
		sendFileHolder.group                 =convertView.findViewById(R.id.sent_group);
		sendFileHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendFileHolder);
		return sendFileHolder;
	}
	//发送名片ViewHolder
	public static SendCradViewHolder getSendCradViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing contact card row. It mirrors the incoming card factory
		// but uses send_-prefixed ids and adds the status and spinner views.
		SendCradViewHolder sendCradViewHolder = new ChatItemViewHolder().new SendCradViewHolder();
		
		sendCradViewHolder.avatar                      =(RoundImageView) convertView.findViewById(R.id.avatar);
		sendCradViewHolder.sent_name                   =(TextView)convertView.findViewById(R.id.sent_name);
		sendCradViewHolder.send_loading                =(CircularProgressView)convertView.findViewById(R.id.send_loading);
		sendCradViewHolder.send_status                 =(ImageView)convertView.findViewById(R.id.send_status);
		sendCradViewHolder.send_crad_avatar            =(MaskImageView)convertView.findViewById(R.id.send_crad_avatar);
		sendCradViewHolder.send_crad_name_text         =(TextView)convertView.findViewById(R.id.send_crad_name_tv);
		sendCradViewHolder.send_crad_type_text         =(TextView)convertView.findViewById(R.id.send_crad_type_text);
		sendCradViewHolder.group                       = convertView.findViewById(R.id.sent_group);
		sendCradViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendCradViewHolder);
		return sendCradViewHolder;
	}
	//发送红包ViewHolder
	public static SendRedViewHolder getSendRedViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing money packet row: a single content text plus the
		// common outgoing views and a long-pressable sent_group.
		SendRedViewHolder sendRedViewHolder = new ChatItemViewHolder().new SendRedViewHolder();
		
		sendRedViewHolder.avatar                      =(RoundImageView) convertView.findViewById(R.id.avatar);
		sendRedViewHolder.sent_name                   =(TextView)convertView.findViewById(R.id.sent_name);
		sendRedViewHolder.send_loading                =(CircularProgressView)convertView.findViewById(R.id.send_loading);
		sendRedViewHolder.send_status                 =(ImageView)convertView.findViewById(R.id.send_status);
		sendRedViewHolder.send_money_content_tv       =(TextView)convertView.findViewById(R.id.send_money_content_tv);
		sendRedViewHolder.group                       = convertView.findViewById(R.id.sent_group);
		sendRedViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendRedViewHolder);
		return sendRedViewHolder;
	}
	//发送转账ViewHodler
	public static SendTransferViewHolder getSendTransferViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing transfer row. Unlike the incoming version, the amount
		// id here is send_transfer_amount_tv, with the suffix.
		SendTransferViewHolder sendTransferViewHolder = new ChatItemViewHolder().new SendTransferViewHolder();
		
		sendTransferViewHolder.avatar                      = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendTransferViewHolder.sent_name                   = (TextView)convertView.findViewById(R.id.sent_name);
		sendTransferViewHolder.send_loading                = (CircularProgressView)convertView.findViewById(R.id.send_loading);
		sendTransferViewHolder.send_status                 = (ImageView)convertView.findViewById(R.id.send_status);
		sendTransferViewHolder.send_transfer_content_tv    = (TextView)convertView.findViewById(R.id.send_transfer_content_tv);
		sendTransferViewHolder.send_transfer_amount_tv     = (TextView)convertView.findViewById(R.id.send_transfer_amount_tv);
		sendTransferViewHolder.send_giro_source_tv		   = (TextView)convertView.findViewById(R.id.send_giro_source_tv);
		sendTransferViewHolder.group                       = convertView.findViewById(R.id.sent_group);
		sendTransferViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendTransferViewHolder);
		return sendTransferViewHolder;
	}
	//发送众筹ViewHodler
	public static SendCrownFundViewHodler getSendCrownFundViewHodler(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing crowdfund row. It repeats the crowndfund/crownfund id
		// spellings from the incoming side with a send_ prefix.
		SendCrownFundViewHodler sendCrownFundViewHodler = new ChatItemViewHolder().new SendCrownFundViewHodler();
		
		sendCrownFundViewHodler.avatar                            = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendCrownFundViewHodler.sent_name                         = (TextView) convertView.findViewById(R.id.sent_name);
		sendCrownFundViewHodler.send_loading                      = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendCrownFundViewHodler.send_status                       = (ImageView) convertView.findViewById(R.id.send_status);
		sendCrownFundViewHodler.send_crowndfund_memo_tv           = (TextView) convertView.findViewById(R.id.send_crowndfund_memo_tv);
		sendCrownFundViewHodler.send_crownfund_total_money_tv     = (TextView) convertView.findViewById(R.id.send_crownfund_total_money_tv);
		sendCrownFundViewHodler.group                             = convertView.findViewById(R.id.sent_group);
		sendCrownFundViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendCrownFundViewHodler);
		return sendCrownFundViewHodler;
	}
	//发送邀请入群ViewHodler
	public static SendInvitJoinGroupViewHodler getSendInvitJoinGroupViewHodler(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing group invitation row. The ids use invi instead of
		// invit, matching the talk_list_item_send_invi_join_group layout name used for type 27.
		SendInvitJoinGroupViewHodler sendInvitJoinGroupViewHodler = new ChatItemViewHolder().new SendInvitJoinGroupViewHodler();
		
		sendInvitJoinGroupViewHodler.avatar                                 = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendInvitJoinGroupViewHodler.sent_name                              = (TextView) convertView.findViewById(R.id.sent_name);
		sendInvitJoinGroupViewHodler.send_loading                           = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendInvitJoinGroupViewHodler.send_status                            = (ImageView) convertView.findViewById(R.id.send_status);
		sendInvitJoinGroupViewHodler.send_invi_join_group_avatar            = (MaskImageView) convertView.findViewById(R.id.send_invi_join_group_avatar);
		sendInvitJoinGroupViewHodler.send_invi_join_group_desc              = (TextView) convertView.findViewById(R.id.send_invi_join_group_desc);
		sendInvitJoinGroupViewHodler.group                                  = convertView.findViewById(R.id.sent_group);
		sendInvitJoinGroupViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendInvitJoinGroupViewHodler);
		return sendInvitJoinGroupViewHodler;
	}
	//发送收款ViewHodler
	public static SendReceiveFundsViewHodler getSendReceiveFundsViewHodler(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing payment-request row. It caches only the amount text
		// besides the common outgoing views.
		SendReceiveFundsViewHodler sendReceiveFundsViewHodler = new ChatItemViewHolder().new SendReceiveFundsViewHodler();
		
		sendReceiveFundsViewHodler.avatar                                 = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendReceiveFundsViewHodler.sent_name                              = (TextView) convertView.findViewById(R.id.sent_name);
		sendReceiveFundsViewHodler.send_loading                           = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendReceiveFundsViewHodler.send_status                            = (ImageView) convertView.findViewById(R.id.send_status);
		sendReceiveFundsViewHodler.send_receive_funds_amount_tv           = (TextView) convertView.findViewById(R.id.send_receive_funds_amount_tv);
		sendReceiveFundsViewHodler.group                                  = convertView.findViewById(R.id.sent_group);
		sendReceiveFundsViewHodler.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendReceiveFundsViewHodler);
		return sendReceiveFundsViewHodler;
	}
	//发送视频聊天ViewHodler
	public static SendVideoChatViewHolder getSendVideoChatViewHolder(View convertView,OnLongClickListener mLongClickListener){
		// Builds the holder for an outgoing video chat record row, following the same shape as the
		// other outgoing factories.
		SendVideoChatViewHolder sendVideoChatViewHolder = new ChatItemViewHolder().new SendVideoChatViewHolder();
		
		sendVideoChatViewHolder.avatar                      = (RoundImageView) convertView.findViewById(R.id.avatar);
		sendVideoChatViewHolder.sent_name                   = (TextView) convertView.findViewById(R.id.sent_name);
		sendVideoChatViewHolder.send_loading                = (CircularProgressView) convertView.findViewById(R.id.send_loading);
		sendVideoChatViewHolder.send_status                 = (ImageView) convertView.findViewById(R.id.send_status);
		// The content field is read from R.id.sent_text, the id the outgoing text factory uses.
		// The video chat layout must keep declaring that id.
		sendVideoChatViewHolder.send_video_chat_content     = (TextView) convertView.findViewById(R.id.sent_text);
		sendVideoChatViewHolder.group                       = convertView.findViewById(R.id.sent_group);
		sendVideoChatViewHolder.group.setOnLongClickListener(mLongClickListener);
		convertView.setTag(sendVideoChatViewHolder);
		return sendVideoChatViewHolder;
	}
}
