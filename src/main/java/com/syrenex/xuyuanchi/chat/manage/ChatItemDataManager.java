/*
 * Fills the views of chat message rows from a QyxMsg and its parsed content model, and sends taps
 * on group-chat rows to the matching detail screen. Each static setter takes one view-holder type
 * from ChatItemViewHolder, casts msg.baseContentModel to the model class for that row, and writes
 * text, sizes or image URLs into the holder. System-text rows go through getSystemContent, which
 * fills MessageFormat placeholders in message.content with names taken from content_json. GIF rows
 * are loaded from the HTTP stream cache, from bundled assets, from a local file, or from a
 * background DownloadGifTask whose callback swaps the drawable on the main thread.
 */
package com.syrenex.xuyuanchi.chat.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aswife.ui.GifDrawable;
import com.aswife.ui.GifImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.weight.utils.QyxWeightImageUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.OaWebViewActivity;
import com.syrenex.xuyuanchi.activity.chat.DownloadFileActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.crowdfund.CrowdFundDetailActivity;
import com.syrenex.xuyuanchi.activity.funds.FundsManageActivity;
import com.syrenex.xuyuanchi.activity.group.InvitJoinGroupDetailActivity;
import com.syrenex.xuyuanchi.activity.map.baidu.LocationNavigationActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.activity.transfer.TransferDetailActivity;
import com.syrenex.xuyuanchi.callback.IDownloadListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.FileType;
import com.syrenex.xuyuanchi.entities.SendFile;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgAudioModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCradModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCrowdFundsModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCrowdFundsSystemModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgFileModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgGifModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgImageModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgLocationModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgTransferModel;
import com.syrenex.xuyuanchi.views.PictureShowActivity;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 设置聊天item信息
 *
 */
public class ChatItemDataManager {
	/**
	 * 根据json和文本设置系统文本提示信息
	 * @param textView
	 * @param content_json
	 * @param content
	 */
	public static void setSystemTv( TextView textView,String content_json,String content){
		// A null view ends the call quietly, so callers may pass holders whose text view is
		// absent.
		if (textView != null) {
			// When both strings are empty the view keeps whatever text it already had.
			if (!TextUtils.isEmpty(content_json)||!TextUtils.isEmpty(content)) {
				textView.setText(getSystemContent(content_json,content));
			}
		}
	}
	
	/**
	 * 获取system的数据
	 * @param content_json json数据
	 * @param content 文本
	 * @return 新的文本数据
	 */
	public static String getSystemContent(String content_json,String content){
		// The substring check skips JSON parsing for messages without placeholder parameters; then
		// content comes back unchanged.
		if (!TextUtils.isEmpty(content_json)&&content_json.indexOf("content_param")>-1) {
			try {
				JSONObject json=new JSONObject(content_json);
				if (json!=null) {
					// Each entry of content_param fills the placeholder with the same index, so
					// entry 0 becomes {0}, entry 1 becomes {1}, and so on.
					JSONArray jsonArray=json.optJSONArray("content_param");
					if (jsonArray!=null&&jsonArray.length()>0) {
						Object []objects=new Object[jsonArray.length()];
						int size=jsonArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject jsonObject=jsonArray.optJSONObject(i);
							if (jsonObject!=null) {
								// A friend's remark name, when one is stored for the custid,
								// replaces the nickname sent in the JSON.
								String tempName=jsonObject.optString("nickname");
								String tempCustId=jsonObject.optString("custid");
								// An entry with an empty custid leaves its slot in objects null,
								// even if it carries a nickname.
								if (!TextUtils.isEmpty(tempCustId)) {
									String tempName1=QYXApplication.config.getFriendsRemarkName(tempCustId);
									if (!TextUtils.isEmpty(tempName1)) {
										tempName=tempName1;
									}
									// Example: content "{0} joined", param
									// [{nickname:"A",custid:"7"}] with remark name "Bee" stored
									// for 7, gives "Bee joined"; with no remark name it gives "A
									// joined".
									objects[i]=tempName;
								}
							}
						}
						// objects was just allocated, so this check is always true and the format
						// always runs once the array is non-empty.
						if (objects!=null) {
							content=MessageFormat.format(content, objects);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// On a JSON parse error the original content is returned, so the row still shows raw text.
		return content;
	}
	
	/**
	 * 接收消息:图片数据
	 * @param mContext
	 * @param receivedImageHolder
	 * @param message
	 */
	public static void setReceivedImageData(Context mContext,ChatItemViewHolder.ReceivedImageViewHolder receivedImageHolder,QyxMsg message){
		// attachModel stays null when the message has no content model or no attachment, and then
		// the view is left untouched.
		AttachModel attachModel = null;
		int w = 0;
		int h = 0;
		if (message.baseContentModel!=null&&message.baseContentModel.getAttachmentModel()!=null) {
			attachModel=(AttachModel) message.baseContentModel.getAttachmentModel();
		}
		if (attachModel!=null) {
			/**调节图片的宽高*/
			int [] w_h=QyxWeightImageUtils.getImageWidthAndHeightToTalk(mContext, Integer.parseInt(attachModel.getPic_width()),
					Integer.parseInt(attachModel.getPic_height()));
			/** 调节尺寸大小 */
			ViewGroup.LayoutParams ivLinearParams = receivedImageHolder.received_image.getLayoutParams();
			// The stored width and height must parse as integers, or parseInt throws; the utility
			// turns them into the size used for the bubble, index 0 being width and index 1
			// height.
			ivLinearParams.height = w_h[1];
			ivLinearParams.width = w_h[0];
			receivedImageHolder.received_image.setLayoutParams(ivLinearParams);
			//先判断在本地是否存在
			if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
				receivedImageHolder.received_image.SetRecyclableUrl("file://" + attachModel.getFileLocalPath(), true);
			}else {
				// w and h are still 0 here, and those values are passed as the size requested from
				// the server.
				receivedImageHolder.received_image.SetRecyclableUrl(APIConfiguration.getFileDownloadBySize(attachModel.getFileId(),
						attachModel.getFileHash(), w, h), true);
			}
		}
	}
	
	
	/**
	 * 接收消息:语音数据
	 * @param mQyxMsgView
	 * @param message
	 * @param receivedAudioHolder
	 */
	public static void setReceivedAudioData(QyxMsgView mQyxMsgView,QyxMsg message,ChatItemViewHolder.ReceivedAudioViewHolder receivedAudioHolder){
		// The playing flag lives on the QyxMsgView wrapper, not on the message, so the row redraws
		// the animation state each time it is bound; true here marks the received side.
		if (mQyxMsgView.is_playing) {
			receivedAudioHolder.received_record.startPlay(true);
		}else {
			receivedAudioHolder.received_record.stopPlay(true);
		}
		// While loading, the spinner replaces the unread dot; otherwise the spinner is hidden but
		// still takes space (INVISIBLE), and the dot shows only when have_read is 0.
		if (mQyxMsgView.is_loading) {
			receivedAudioHolder.received_read_status.setVisibility(View.GONE);
			receivedAudioHolder.received_loading.setVisibility(View.VISIBLE);
		} else {
			receivedAudioHolder.received_loading.setVisibility(View.INVISIBLE);
			if (message.have_read == 0) {
				receivedAudioHolder.received_read_status.setVisibility(View.VISIBLE);
			} else {
				receivedAudioHolder.received_read_status.setVisibility(View.GONE);
			}
		}
		MsgAudioModel audioModel=(MsgAudioModel) mQyxMsgView.msg.baseContentModel;
		if (audioModel!=null) {
			// Duration is printed as seconds followed by two apostrophes, e.g. 5 seconds shows as
			// 5''.
			receivedAudioHolder.receied_duration.setText(audioModel.getSecond()+"'"+"'");
		}
	}
	
	/**
	 * 获取接收二进制数据
	 * @param receivedFileHolder
	 */
	public static void setReceivedFileData(Context mContext,QyxMsg message,SendFile mSendFile,ChatItemViewHolder.ReceivedFileViewHolder receivedFileHolder){
		// Only messages that carry an attachment are filled; others keep the previous holder
		// contents.
		if (message!=null&&message.baseContentModel!=null&&message.baseContentModel.getAttachmentModel()!=null) {
			MsgFileModel msgFileModel=(MsgFileModel) message.baseContentModel;
			// The type label is derived from the file name, so an empty name still goes through
			// FileType before the unknown-file text is shown below.
			receivedFileHolder.received_file_type_name.setText(FileType.getFileTypeName(msgFileModel.getName()));
			if (TextUtils.isEmpty(msgFileModel.getName())) {
				receivedFileHolder.received_file_name.setText(mContext.getResources().getString(R.string.the_file_unkown));
			}else {
				receivedFileHolder.received_file_name.setText(msgFileModel.getName());
			}
			if (TextUtils.isEmpty(msgFileModel.getSize())) {
				receivedFileHolder.received_file_size.setText(mContext.getResources().getString(R.string.the_file_unkown));
			}else {
				// The raw size string is turned into display text by SendFile.getFileSize.
				receivedFileHolder.received_file_size.setText(mSendFile.getFileSize(msgFileModel.getSize()));
			}
			AttachModel attachModel=(AttachModel) msgFileModel.getAttachmentModel();
			if (attachModel!=null) {
				// Download state is judged only by whether a local path is recorded on the
				// attachment.
				if (TextUtils.isEmpty(attachModel.getFileLocalPath())) {
					receivedFileHolder.download_received_file_status.setText(mContext.getResources().getString(R.string.not_download_received_file));
				}else {
					receivedFileHolder.download_received_file_status.setText(mContext.getResources().getString(R.string.downloaded_received_file));
				}
			}
		}
	}
	
	/**
	 * 接收名片的数据
	 * @param mContext
	 * @param message
	 * @param receivedCradViewHolder
	 */
	public static void setReceivedCradData(Context mContext,QyxMsg message,ChatItemViewHolder.ReceivedCradViewHolder receivedCradViewHolder){
		if (message!=null&&message.baseContentModel!=null) {
			MsgCradModel msgCradModel=(MsgCradModel) message.baseContentModel;
			if (msgCradModel!=null) {
				// The second argument 1 selects the avatar kind used for a person; group avatars
				// elsewhere use 2.
				receivedCradViewHolder.received_crad_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(msgCradModel.getCustId(),1));
				receivedCradViewHolder.received_crad_type_text.setText(mContext.getResources().getString(R.string.crad));
				receivedCradViewHolder.received_crad_name_text.setText(msgCradModel.getCustName());
			}
		}
	}
	
	/**
	 * 接收消息:视频数据
	 * @param message
	 * @param receivedVideoChatViewHolder
	 */
	public static void setReceivedVideoData(QyxMsg message,ChatItemViewHolder.ReceivedVideoChatViewHolder receivedVideoChatViewHolder){
		
	}
	
	/**
	 * 设置转账的数据
	 * @param message
	 * @param receivedTransferViewHodler
	 */
	public static void setRecivedTransferData(QyxMsg message,ChatItemViewHolder.ReceivedTransferViewHodler receivedTransferViewHodler){
		// Transfer rows are filled only when content_json is present; the amount and memo come
		// from the already parsed MsgTransferModel.
		if (message!=null&&receivedTransferViewHodler!=null) {
			if (!TextUtils.isEmpty(message.content_json)) {
				MsgTransferModel msgTransferModel=(MsgTransferModel) message.baseContentModel;
				if (msgTransferModel!=null) {					
					// The amount is placed into the red_size template, which is also used for the
					// funds rows below.
					receivedTransferViewHodler.received_transfer_amount.setText(MessageFormat.format
							(QYXApplication.getAppContext().getString(R.string.red_size), 
							msgTransferModel.getAmount()));
					// An empty memo falls back to the generic transfer label.
					if (!TextUtils.isEmpty(msgTransferModel.getMemo())) {
						receivedTransferViewHodler.received_giro_source_tv.setText(msgTransferModel.getMemo());
					}else{
						receivedTransferViewHodler.received_giro_source_tv.setText(R.string.transfer);
					}
				}
			}
		}
	}
	
	/**
	 * 设置接收到的众筹消息
	 * @param mContext
	 * @param message
	 * @param crownFundViewHodler
	 */
	public static void setReceivedCrownFundData(Context mContext,QyxMsg message,ChatItemViewHolder.ReceivedCrownFundViewHodler crownFundViewHodler){
		if (message!=null&&crownFundViewHodler!=null) {
			MsgCrowdFundsModel crowdFundsModel=(MsgCrowdFundsModel) message.baseContentModel;
			if (crowdFundsModel!=null) {
				// The test is on message.content, but the text shown is the model's content; when
				// message.content is empty the default crowdfund memo is used.
				if (!TextUtils.isEmpty(message.content)) {
					crownFundViewHodler.received_crowndfund_memo_tv.setText(crowdFundsModel.getContent());
				}else {
					crownFundViewHodler.received_crowndfund_memo_tv.setText(R.string.crowdfund_memo);
				}
				// The model's amount fills the get_total_money template.
				crownFundViewHodler.received_crownfund_total_money_tv.setText(MessageFormat.format(mContext.getResources().getString(R.string.get_total_money), crowdFundsModel.getAmount()));
			}
		}
	}
	
	/**
	 * 设置邀请进群
	 * @param mContext
	 * @param message
	 * @param invitJoinGroupViewHodler
	 */
	public static void setReceivedInvitJoinGroupData(Context mContext,QyxMsg message,ChatItemViewHolder.ReceivedInvitJoinGroupViewHodler invitJoinGroupViewHodler){
		if (message!=null&&invitJoinGroupViewHodler!=null) {
			// The description goes through setSystemTv so placeholder names are resolved before
			// the avatar is set.
			setSystemTv(invitJoinGroupViewHodler.received_invitation_join_group_desc,
					message.content_json, message.content);
			if (!TextUtils.isEmpty(message.content_json)) {
				try {
					JSONObject json=new JSONObject(message.content_json);
					if (json!=null) {
						// The avatar is requested with kind 2 using the group chat id; without
						// chatid the avatar view is left as it was.
						if (json.has("chatid")) {
							String chatid=json.optString("chatid");
							invitJoinGroupViewHodler.received_invitation_join_group_avatar.
							SetUrl(APIConfiguration.getAvatarUrlNormal(chatid, 2));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * 设置接收资金部分的数据
	 * @param mContext
	 * @param message
	 * @param receivedReceiveFundsViewHodler
	 */
	public static void setReceivedReceiveFundsData(Context mContext,QyxMsg message,ChatItemViewHolder.ReceivedReceiveFundsViewHodler receivedReceiveFundsViewHodler){
		if (message!=null&&receivedReceiveFundsViewHodler!=null) {
			// Here the amount is read directly from content_json rather than from a content model.
			if (!TextUtils.isEmpty(message.content_json)) {
				try {
					JSONObject jsonObject = new JSONObject(message.content_json);
					if (jsonObject != null) {
						if (jsonObject.has("amount")) {
							String amount = jsonObject.optString("amount");
							receivedReceiveFundsViewHodler.received_receive_funds_amount
									.setText(MessageFormat.format(mContext.getResources().
											getString(R.string.red_size),amount));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 接收转账信息系统消息
	 * @param mContext
	 * @param message
	 * @param fundsSystemViewHodler
	 */
	public static void setReceivedFundsSystemInfo(final Context mContext,final QyxMsg message,
			ChatItemViewHolder.ReceivedFundsSystemViewHodler fundsSystemViewHodler){
		if (message!=null&&fundsSystemViewHodler!=null) {
			// Nothing is set, including the click listener, when message.content is empty.
			if (!TextUtils.isEmpty(message.content)) {
				setSystemTv(fundsSystemViewHodler.system_tv, message.content_json, message.content);
				// length is measured after setSystemTv, so it counts the resolved names, not the
				// placeholders.
				int length=fundsSystemViewHodler.system_tv.getText().toString().length();
				// Opaque colour with RGB 2, 150, 209 used for the trailing highlighted words.
				int color=Color.argb(255, 2, 150, 209);
				ForegroundColorSpan normalSpan=new ForegroundColorSpan(color);
				SpannableStringBuilder builder=new SpannableStringBuilder(fundsSystemViewHodler.system_tv.getText().toString());
				// Type 10003 highlights the last two characters, others the last four; e.g. a
				// 20-character text gets a span over 16..20. The text must be at least that long,
				// or setSpan throws.
				if (message.msg_content_type==10003) {					
					builder.setSpan(normalSpan, length-2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else {
					builder.setSpan(normalSpan, length-4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				fundsSystemViewHodler.system_tv.setText(builder);
				// The listener captures the final message, so it reads content_json again at tap
				// time rather than caching the chat id.
				fundsSystemViewHodler.system_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(message.content_json)) {
							try {
								JSONObject jsonObject=new JSONObject(message.content_json);
								if (jsonObject!=null) {
									if (jsonObject.has("chatid")) {
										String chatid=jsonObject.optString("chatid");
										Intent intent=new Intent(mContext, FundsManageActivity.class);
										// Type 10001 opens the funds screen with selected_type 2;
										// every other type opens it with 1.
										if (message.msg_content_type==10001) {
											intent.putExtra("selected_type", 2);
										}else {
											intent.putExtra("selected_type", 1);
										}
										intent.putExtra("chat_id", chatid);
										mContext.startActivity(intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * 显示众筹系统消息
	 * @param mContext
	 * @param message
	 * @param crowdFundSystemViewHodler
	 */
	public static void setCrowFundSystemData(final Context mContext,final QyxMsg message,ChatItemViewHolder.ReceivedCrowdFundSystemViewHodler crowdFundSystemViewHodler){
		if (message!=null&&crowdFundSystemViewHodler!=null) {
			if (message.baseContentModel!=null) {
				// The model is declared final because the click listener below reads its fund id
				// when tapped.
				final MsgCrowdFundsSystemModel crowdFundsSystemModel=(MsgCrowdFundsSystemModel) message.baseContentModel;
				if (crowdFundsSystemModel!=null) {
					setSystemTv(crowdFundSystemViewHodler.system_tv, message.content_json, message.content);
					int length=crowdFundSystemViewHodler.system_tv.getText().toString().length();
					int color=Color.argb(255, 2, 150, 209);
					SpannableStringBuilder builder=new SpannableStringBuilder(crowdFundSystemViewHodler.system_tv.getText().toString());
					ForegroundColorSpan normalSpan=new ForegroundColorSpan(color);
					// Crowdfund system rows always highlight the last four characters, so the
					// resolved text needs at least four.
					builder.setSpan(normalSpan, length-4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					crowdFundSystemViewHodler.system_tv.setText(builder);
				}
				// The listener is attached whenever a content model exists, independent of the
				// text set above.
				crowdFundSystemViewHodler.system_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(mContext,CrowdFundDetailActivity.class);
						intent.putExtra("fundid", crowdFundsSystemModel.getFundId());
						mContext.startActivity(intent);
						
					}
				});
			}
		}
	}
	
	/**
	 * 发送消息:图片数据 
	 * @param mContext
	 * @param mQyxMsgView
	 * @param message
	 * @param sendImageHolder
	 */
	public static void setSendImageData(Context mContext,QyxMsgView mQyxMsgView,QyxMsg message,ChatItemViewHolder.SendImageViewHolder sendImageHolder){
		// The wrapper is stored as the group view's tag so code that has only the view can reach
		// the message.
		sendImageHolder.group.setTag(mQyxMsgView);
		AttachModel attachModel=null;
		if (message.baseContentModel!=null&&message.baseContentModel.getAttachmentModel()!=null) {
			attachModel=(AttachModel) message.baseContentModel.getAttachmentModel();
		}
		if (attachModel!=null) {
			/**调节图片的宽高*/
			int [] w_h=QyxWeightImageUtils.getImageWidthAndHeightToTalk(mContext, Integer.parseInt(attachModel.getPic_width()),
					Integer.parseInt(attachModel.getPic_height()));
			/** 调节尺寸大小 */
			ViewGroup.LayoutParams ivLinearParams = sendImageHolder.send_image.getLayoutParams();
			ivLinearParams.height = w_h[1];
			ivLinearParams.width = w_h[0];
			sendImageHolder.send_image.setLayoutParams(ivLinearParams);
			// Local path first; otherwise the full file URL from id and hash, with no size
			// requested, unlike received images.
			if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
				sendImageHolder.send_image.SetRecyclableUrl("file://" +
						attachModel.getFileLocalPath(), true);
			} else {
				String url = APIConfiguration.getFileDownloadPath(attachModel.getFileId(),
						attachModel.getFileHash());
				sendImageHolder.send_image.SetRecyclableUrl(url, true);
			}
		}
	}
	
	/**
	 * 发送数据:语音数据
	 * @param mQyxMsgView
	 * @param message
	 * @param sendAudioHolder
	 */
	public static void setSendAudio(QyxMsgView mQyxMsgView,QyxMsg message,ChatItemViewHolder.SendAudioViewHolder sendAudioHolder){
		// Same play-state handling as received audio, with false marking the sent side.
		if (mQyxMsgView.is_playing) {
			sendAudioHolder.send_record.startPlay(false);
		}else {
			sendAudioHolder.send_record.stopPlay(false);
		}
		MsgAudioModel msgAudioModel=(MsgAudioModel) message.baseContentModel;
		if (msgAudioModel!=null) {
			sendAudioHolder.send_duration.setText(msgAudioModel.getSecond()+"'"+"'");
		}
	}
	
	/**
	 * 获取发送二进制数据
	 * @param message
	 * @param sendFileHolder
	 */
	public static void setSendFileData(Context mContext,QyxMsg message,SendFile mSendFile,ChatItemViewHolder.SendFileViewHolder sendFileHolder){
		// Unlike the received variant, no null check on message or attachment is made before the
		// cast and the model is used.
		MsgFileModel msgFileModel=(MsgFileModel) message.baseContentModel;
		if (msgFileModel!=null) {
			sendFileHolder.send_file_name.setText(msgFileModel.getName());
			sendFileHolder.send_file_size.setText(mSendFile.getFileSize(msgFileModel.getSize()));
			sendFileHolder.send_file_type_name.setText(FileType.getFileTypeName(msgFileModel.getName()));
			AttachModel attachModel=(AttachModel) msgFileModel.getAttachmentModel();
			if (attachModel!=null) {
				// A file counts as uploaded only when both the server file id and hash are
				// present.
				if (TextUtils.isEmpty(attachModel.getFileId())||TextUtils.isEmpty(attachModel.getFileHash())) {
					sendFileHolder.send_file_status.setText(mContext.getResources().getString(R.string.not_upload_send_file));
				}else {
					sendFileHolder.send_file_status.setText(mContext.getResources().getString(R.string.uploaded_send_file));
				}
			}
		}
	}
	/**
	 * 发送名片的数据
	 * @param mContext
	 * @param message
	 * @param sendCradViewHolder
	 */
	public static void setSendCradData(Context mContext,QyxMsg message,ChatItemViewHolder.SendCradViewHolder sendCradViewHolder){
		// The card model is read only when a content model exists; otherwise the holder keeps its
		// old values.
		MsgCradModel msgCradModel=null;
		if (message.baseContentModel!=null) {
			msgCradModel=(MsgCradModel) message.baseContentModel;
		}
		if (msgCradModel!=null) {
			sendCradViewHolder.send_crad_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(msgCradModel.getCustId(),1));
			sendCradViewHolder.send_crad_name_text.setText(msgCradModel.getCustName());
			sendCradViewHolder.send_crad_type_text.setText(mContext.getResources().getString(R.string.crad));
		}
	}
	/**
	 * 获取发送视频的数据
	 * @param message
	 * @param sendVideoChatViewHolder
	 */
	public static void setSendVideoData(QyxMsg message,ChatItemViewHolder.SendVideoChatViewHolder sendVideoChatViewHolder){
		
	}
	
	/**
	 * 发送转账数据
	 * @param message
	 * @param sendTransferViewHolder
	 */
	
	public static void setSendTransferData(QyxMsg message,ChatItemViewHolder.SendTransferViewHolder sendTransferViewHolder){
		if (message!=null&&sendTransferViewHolder!=null) {
			if (!TextUtils.isEmpty(message.content_json)) {
				MsgTransferModel msgTransferModel=(MsgTransferModel) message.baseContentModel;
				if (msgTransferModel!=null) {
					// An empty amount leaves the amount view unchanged instead of showing a
					// formatted empty value.
					if (!TextUtils.isEmpty(msgTransferModel.getAmount())) {
						sendTransferViewHolder.send_transfer_amount_tv.setText(MessageFormat.format
								(QYXApplication.getAppContext().getString(R.string.red_size), 
										msgTransferModel.getAmount()));
					}
					
					if (!TextUtils.isEmpty(msgTransferModel.getMemo())) {
						sendTransferViewHolder.send_giro_source_tv.setText(msgTransferModel.getMemo());
					}else{
						sendTransferViewHolder.send_giro_source_tv.setText(R.string.transfer);
					}
				}
			}
		}
	}
	
	/**
	 * 设置发送众筹消息
	 * @param mContext
	 * @param message
	 * @param crownFundViewHodler
	 */
	public static void setSendCrownFundData(Context mContext,QyxMsg message,ChatItemViewHolder.SendCrownFundViewHodler crownFundViewHodler){
		if (message!=null&&crownFundViewHodler!=null) {
			MsgCrowdFundsModel crowdFundsModel=(MsgCrowdFundsModel) message.baseContentModel;
			if (crowdFundsModel!=null) {
				// As on the received side, message.content decides whether the model content or
				// the default memo is shown.
				if (!TextUtils.isEmpty(message.content)) {
					crownFundViewHodler.send_crowndfund_memo_tv.setText(crowdFundsModel.getContent());
				}else {
					crownFundViewHodler.send_crowndfund_memo_tv.setText(R.string.crowdfund_memo);
				}
				crownFundViewHodler.send_crownfund_total_money_tv.setText(MessageFormat.format(mContext.getResources().getString(R.string.get_total_money), crowdFundsModel.getAmount()));
			}
		}
	}
	
	/**
	 * 设置邀请进群
	 * @param message
	 * @param invitJoinGroupViewHodler
	 */
	public static void setSendInvitJoinGroupData(QyxMsg message,ChatItemViewHolder.SendInvitJoinGroupViewHodler invitJoinGroupViewHodler){
		if (message!=null&&invitJoinGroupViewHodler!=null) {
			// Mirrors the received invite row: resolved description text, then the group avatar
			// from chatid.
			setSystemTv(invitJoinGroupViewHodler.send_invi_join_group_desc, message.content_json, message.content);
			if (!TextUtils.isEmpty(message.content_json)) {
				try {
					JSONObject json=new JSONObject(message.content_json);
					if (json!=null) {
						if (json.has("chatid")) {
							String chatid=json.optString("chatid");
							invitJoinGroupViewHodler.send_invi_join_group_avatar.
							SetUrl(APIConfiguration.getAvatarUrlNormal(chatid, 2));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 设置发送的资金部分的数据
	 * @param mContext
	 * @param qyxMsg
	 * @param sendReceiveFundsViewHodler
	 */
	public static void setSendReceiveFundsData(Context mContext,QyxMsg qyxMsg,ChatItemViewHolder.SendReceiveFundsViewHodler sendReceiveFundsViewHodler){
		if (qyxMsg!=null&&sendReceiveFundsViewHodler!=null) {
			if (!TextUtils.isEmpty(qyxMsg.content_json)) {
				try {
					// The amount comes straight from content_json and is formatted with the
					// red_size template.
					JSONObject jsonObject = new JSONObject(qyxMsg.content_json);
					if (jsonObject != null) {
						if (jsonObject.has("amount")) {
							String amount = jsonObject.optString("amount");
							sendReceiveFundsViewHodler.send_receive_funds_amount_tv
									.setText(MessageFormat.format(mContext.getResources().
											getString(R.string.red_size),amount));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// ********************************************************************************************************
	// gif部分的显示
	// ********************************************************************************************************
	/**
	 * 显示Gif图片
	 * @param mContext
	 * @param webView
	 * @param qyxMsg
	 */
	public static void showGifImage(Context mContext,final GifImageView webView,QyxMsg qyxMsg) {
		// path starts empty so the catch block below still has a value to pass to the download
		// fallback.
		String path="";
		try {
			MsgGifModel msgGifModel=(MsgGifModel) qyxMsg.baseContentModel;
			// Without both file hash and file id the GIF is treated as a built-in one and
			// identified by its name; otherwise a server download path is built.
			if (TextUtils.isEmpty(msgGifModel.getFileHash())||TextUtils.isEmpty(msgGifModel.getFileId())) {
				path=msgGifModel.getGifName();
			}else {
				path=APIConfiguration.getFileDownloadPath(msgGifModel.getFileId(),msgGifModel.getFileHash());
			}
			// The current drawable is kept so it can be recycled only after the new one is set, so
			// the view never holds a recycled drawable.
			GifDrawable oldGifDrawable =  (GifDrawable)webView.getDrawable();

			// A path containing both fileid and filehash is handled as a download URL; anything
			// else is looked up in the app assets.
			if (path.indexOf("fileid")>-1&&path.indexOf("filehash")>-1) {
				// A cache hit decodes the cached file at once; a miss goes to the local-file or
				// network path.
				boolean isExists=HttpStreamCache.getInstance().CheckIsExists(path);
				if (isExists) {
					String tempPath=HttpStreamCache.getInstance().GetFilePath(path);
					GifDrawable gifDrawable=new GifDrawable(tempPath);
					webView.setImageDrawable(gifDrawable);
					if (oldGifDrawable!=null&&!oldGifDrawable.isRecycled()) {
						oldGifDrawable.recycle();
					}
				}else {
					downloadGifByFilePath(path,webView);
				}
			}else {
				// Built-in GIFs are read from the assets folder named here plus the GIF name.
				GifDrawable gifDrawable=new GifDrawable(mContext.getResources().getAssets(), "yutumei/"+path);
				webView.setImageDrawable(gifDrawable);
				if (oldGifDrawable!=null&&!oldGifDrawable.isRecycled()) {
					oldGifDrawable.recycle();
				}
			}
		} catch (IOException e) {
			// Any IOException, whether from reading an asset or the cache, falls back to
			// downloading by the same path.
			e.printStackTrace();
			downloadGifByFilePath(path,webView);
		}
	}
	
	/**
	 * 通过文件路径下载gif
	 * @param path
	 */
	private static void downloadGifByFilePath(String path,final GifImageView webView) {
		// getFile maps the path to a local file with the gif suffix, so a previous download is
		// found again by the same path.
		FileUtils file = new FileUtils();
		File mFile = file.getFile(path,"gif");
		// A zero-length file is treated as absent, so a partial or empty download is fetched
		// again.
		if (mFile.exists() && mFile.length() > 0) {// 文件存在则直接加载
			try {
				webView.setImageDrawable(new GifDrawable(mFile.getAbsolutePath()));// 加载
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {// 不存在则从网络上下载
			
			// The download runs in the background and the listener swaps in the new drawable when
			// it finishes.
			downloadGif(new IDownloadListener() {
				
				@Override
				public void OnDownloadSuccess(String face_path) {
					try {
						// The old drawable is read at callback time, since the view may have
						// changed while the download ran.
						GifDrawable oldGifDrawable =  (GifDrawable)webView.getDrawable();
						webView.setImageDrawable(new GifDrawable(face_path));
						if (oldGifDrawable!=null&&!oldGifDrawable.isRecycled()) {
							oldGifDrawable.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}// 加载
				}
			}, path);
		}
	}
	
	/**
	 * 网络上下载gif图片
	 * @param gifListener
	 * @param path
	 */
	private static void downloadGif(IDownloadListener gifListener,String path){
		// An empty path starts no task, so the listener is never called.
		if (!TextUtils.isEmpty(path)) {
			DownloadGifTask mDownloadGifTask=new DownloadGifTask(path, gifListener);
			// Each call starts a new task; concurrent requests for the same path are not merged.
			mDownloadGifTask.execute();
		}
	}
	
	/**
	 * Downloads one GIF off the main thread, then reports the stored file path to the listener on
	 * the main thread.
	 */
	private static class DownloadGifTask extends AsyncTask<Void, Void, Void>{
		private FileUtils fileUtils = null;
		/**文件路径*/
		private String path = "";
		/**成功失败的监听事件*/
		private IDownloadListener gifListener;
		/**文件转存在的地址*/
		private String face_path;
		/**
		 * Both fields are set before execute, so doInBackground sees a fixed path and listener.
		 */
		public DownloadGifTask(String _path,IDownloadListener _gifListener) {
			gifListener=_gifListener;
			path=_path;
			fileUtils = new FileUtils("QuaviVia");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// face_path holds whatever downloadFile1 returns and is only read in onPostExecute,
			// which AsyncTask runs after this method finishes.
			face_path=fileUtils.downloadFile1(path, "gif", null, null);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The listener is called with face_path as returned, without checking whether the
			// download produced a file.
			gifListener.OnDownloadSuccess(face_path);
		}
	}
	
	//********************************************************************************************************
	//  群聊界面相关的点击事件
	//********************************************************************************************************
	
	public static void onGroupOnClick(Context mContext,QyxMsg message,ChatMsgManage messageListHelper,ArrayList<QyxMsgView>_msgList) {
		// Dispatches on the message content type code; each case casts baseContentModel to that
		// type's model, and unknown codes do nothing.
		switch (Integer.valueOf(message.msg_content_type)) {
		case 2:// 图片--查看大图
			// Image messages open the picture viewer with the tapped image and the list of all
			// picture paths in the current message list.
			MsgImageModel imageModel=(MsgImageModel) message.baseContentModel;
			AttachModel attachModel=(AttachModel) imageModel.getAttachmentModel();
			String bigpath = "";
			// Local file first, then server URL; with neither, return without opening the viewer.
			if (!TextUtils.isEmpty(attachModel.getFileLocalPath())) {
				bigpath = attachModel.getFileLocalPath();
			} else if (!TextUtils.isEmpty(attachModel.getFileId())
					&& !TextUtils.isEmpty(attachModel.getFileHash())) {
				bigpath = APIConfiguration.getFileDownloadPath(attachModel.getFileId(),attachModel.getFileHash());
			} else {
				return;
			}
			ArrayList<String> strs = messageListHelper.getMsgPicPaths(_msgList);
			Intent show = new Intent(mContext,
					PictureShowActivity.class);
			show.putExtra("content", bigpath);
			show.putStringArrayListExtra("imgList", strs);
			mContext.startActivity(show);
			break;
		// Location messages pass latitude and longitude as strings in a Bundle to the navigation
		// screen.
		case 17:// 位置消息查看地图
			MsgLocationModel locationModel=(MsgLocationModel)message.baseContentModel;
			Bundle bu = new Bundle();
			bu.putString("mineLat", locationModel.getLatitude());
			bu.putString("mineLng", locationModel.getLongitude());
			Utils.startActivity(mContext, LocationNavigationActivity.class, bu);
			break;
		// File messages hand the whole message as a Parcelable to the download screen.
		case 6:// 跳转到查看二进制文件页面
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("mQyxMsg", message);
			intent.putExtras(mBundle);
			intent.setClass(mContext,
					DownloadFileActivity.class);
			mContext.startActivity(intent);
			break;
		// Card messages open the current user's own page when the card's custid matches the
		// logged-in user, otherwise the other user's detail page; an empty custid does nothing.
		case 31:
			MsgCradModel msgCradModel=(MsgCradModel) message.baseContentModel;
			if (!TextUtils.isEmpty(msgCradModel.getCustId())) {
				Intent nextIntent = new Intent();
				if (QYXApplication.getCustId().equals(msgCradModel.getCustId())) {// 如果是自己
					nextIntent.setClass(mContext, MeDetailActivity.class);
				} else {
					nextIntent.putExtra("cust_id", msgCradModel
							.getCustId());
					nextIntent.setClass(mContext, UserDetailActivity.class);
				}
				mContext.startActivity(nextIntent);
			}
			break;
		case 32:
			// Red packet messages are handed to ChatMsgManage.getRed with the packet id and a
			// flag.
			MsgRedModel msgRedModel=(MsgRedModel) message.baseContentModel;
			/**发送的已领取的红包*/
			boolean isToDetail=false;
			// The flag is true only when the logged-in user sent the message and the session type
			// is 1; getCustId must hold a numeric string for Long.valueOf.
			if (message.from_cust_id==Long.valueOf(QYXApplication.getCustId())
					&&message.sessionModel.getSessionType()==1) {//发送的消息
				isToDetail =true;
			}
			messageListHelper.getRed(msgRedModel.getPacketsid(), isToDetail);
			break;
		// These four types share one handling: message.content, not content_json, is parsed as
		// JSON and its url opens in the web view.
		case 47:
		case 48:
		case 49:
		case 50:
			try {
				JSONObject contentJson=new JSONObject(message.content);
				String url=contentJson.optString("url");
				Intent in = new Intent();
				in.putExtra("url", url);
				in.setClass(mContext, OaWebViewActivity.class);
				mContext.startActivity(in);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Transfer messages open the transfer detail by turnover id.
		case 29:
			MsgTransferModel msgTransferModel=(MsgTransferModel) message.baseContentModel;
			if (msgTransferModel!=null) {
				Intent intent2=new Intent();
				intent2.putExtra("turnoverid", msgTransferModel.getTurnoverid());
				intent2.setClass(mContext, TransferDetailActivity.class);
				mContext.startActivity(intent2);
			}
			break;
		// Crowdfund messages open the fund detail by fund id, as the crowdfund system row does.
		case 28:
			MsgCrowdFundsModel crowdFundsModel=(MsgCrowdFundsModel) message.baseContentModel;
			if (crowdFundsModel!=null) {
				Intent intent2=new Intent(mContext, CrowdFundDetailActivity.class);
				intent2.putExtra("fundid", crowdFundsModel.getFundId());
				mContext.startActivity(intent2);
			}
			break;
		// Invite messages open the invite detail only when content_json has both chatid and
		// contributid; the sender id is passed as a string.
		case 23:
			if (!TextUtils.isEmpty(message.content_json)) {
				try {
					JSONObject json=new JSONObject(message.content_json);
					if (json!=null) {
						if (json.has("chatid")&&json.has("contributid")) {
							String chatid=json.optString("chatid");
							String contributid=json.optString("contributid");
							Intent intent2=new Intent(mContext, InvitJoinGroupDetailActivity.class);
							intent2.putExtra("chatid", chatid);
							intent2.putExtra("contributid", contributid);
							intent2.putExtra("invitecustid", message.from_cust_id+"");
							mContext.startActivity(intent2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// Type 10002 opens the funds screen with selected_type 1, matching the non-10001 branch of
		// the funds system row listener.
		case 10002:
			if (!TextUtils.isEmpty(message.content_json)) {
				try {
					JSONObject jsonObject=new JSONObject(message.content_json);
					if (jsonObject!=null) {
						if (jsonObject.has("chatid")) {
							String chatid=jsonObject.optString("chatid");
							Intent fundsIntent=new Intent(mContext, FundsManageActivity.class);
							fundsIntent.putExtra("selected_type", 1);
							fundsIntent.putExtra("chat_id", chatid);
							mContext.startActivity(fundsIntent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
}
