/*
 * Handles the side effects of incoming push messages. It shows them over the lock screen, decides
 * whether a message belongs to the open chat, and posts system notifications according to user
 * settings and per-friend or per-group mute flags. It also reacts to withdrawn messages, deleted
 * friends, feed activity, avatar changes and @ mentions. Most methods read or change shared state
 * in QYXApplication and ShareData, then tell the rest of the app through broadcasts.
 * showNotification builds the text and delegates to the private showSysNotification. Each instance
 * holds a context plus the group and top-list database managers created in the constructor.
 */
package com.syrenex.xuyuanchi.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.LockScreenMsgActivity;
import com.syrenex.xuyuanchi.activity.MainActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.configuration.ShareData;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRevokeMsgModel;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushMessageReceiver 帮助类
 *
 */
public class PushMsgReceiverHandle {

	/**
	 * 置顶消息 数据库操作
	 */
	private TopListMsgManager topListMsgManager = null;
	private Context mContext;
	/**
	 * 群聊 数据库操作
	 */
	private GroupTalkDbManager groupTalkDbManager = null;

	/**
	 * Keeps the given context for building notifications and avatar views, and creates the group
	 * manager used by the mute check and the top-list manager used for @ marking.
	 */
	public PushMsgReceiverHandle(Context _Context) {
		mContext = _Context;
		groupTalkDbManager = new GroupTalkDbManager();
		topListMsgManager = new TopListMsgManager();
	}

	/**
	 * 检测手机锁屏 显示消息
	 * 
	 * @param message
	 * 
	 */
	public void checkPhoneStatus(final QyxMsg message) {
		// Content type 34 skips both the lock-screen activity and the lock-screen broadcast.
		if (message.msg_content_type != 34)
		{
			PowerManager pm = (PowerManager) QYXApplication.getInstance()
					.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm.isScreenOn();
			// With the screen off, the lock-screen activity is started from the application
			// context, and Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from
			// a non-activity context.
			if (!isScreenOn) {
				Intent mIntent = new Intent(QYXApplication.getAppContext(), LockScreenMsgActivity.class);
				mIntent.putExtra("message", message);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				QYXApplication.getAppContext().startActivity(mIntent);
			}
			
			// This check is independent of the screen state, so when the lock-screen page is
			// already current it also gets the message by broadcast, and both paths can fire for
			// one message.
			if (ShareData.getInstance().getCurPage() == QYXApplication.PAGE.PAGE_LOCKE_SCREEN) {
				Intent intent2 = new Intent(
						QYXApplication.getInstance().getAppPackageName()
								+ ".new.msg.show.activity_ACTION");
				intent2.putExtra("message", message);
				QYXApplication.getAppContext().sendBroadcast(intent2);
			}
		}
	}

	/**
	 * 当前是否在正在聊天
	 * 
	 * @param reciveMsg
	 * @return
	 */
	public boolean isCurrentChat(QyxMsg reciveMsg) {
		// Starts true and is cleared when the chat id held in ShareData differs; ids are compared
		// as decimal strings.
		boolean isCurrentTalkObject = true;

		if (reciveMsg.sessionModel.getSessionType() == 2) {// 如果是群聊
			if (!(reciveMsg.sessionModel.getSessionId() + "").equals(
					ShareData.getInstance().getChatId())) {
				isCurrentTalkObject = false;
			}
		} else {// 如果是个人聊天
			// In a one-to-one chat the peer is whichever side is not the current user: if user 100
			// sent to 200 the peer is 200, and if 200 sent to 100 it is also 200.
			long toCustId;
			if ((reciveMsg.from_cust_id + "").equals(QYXApplication
					.getCustId())) {
				toCustId = reciveMsg.to_cust_id;
			} else {
				toCustId = reciveMsg.from_cust_id;
			}
			if (!(toCustId + "").equals(ShareData.getInstance().getChatId())) {
				isCurrentTalkObject = false;
			}
		}
		return isCurrentTalkObject;
	}

	/**
	 * 通知
	 * 
	 * @param num
	 *            消息数量
	 * @param from_cust_name
	 *            发送者名字
	 * @param content
	 *            内容
	 * @param message
	 *            接收到的消息
	 */
	public void showNotification(String chat_id, int num,
			String from_cust_name, String content, QyxMsg message,
			int info_id, int module_id) {

		// The unread total lives in the application and accumulates across calls, so with a total
		// of 3 and num 2 the tip is formatted with 5.
		QYXApplication.notification_sum = QYXApplication.notification_sum
				+ num;
		int notify_num = QYXApplication.notification_sum;

		String msg;
		String realMsg = content;
		// A 45-character content becomes its first 30 characters plus "...", then a non-empty
		// sender name is prefixed as "name : ".
		if (realMsg.length() > 30) {// 只截取30字
			msg = realMsg.substring(0, 30) + "...";
		} else {
			msg = realMsg;
		}
		if (!TextUtils.isEmpty(from_cust_name)) {
			msg = from_cust_name + " : " + msg;
		}
		// The formatted unread tip becomes the ticker and the trimmed text becomes the content
		// line.
		showSysNotification(chat_id, QYXApplication.getInstance()
				.getAppPackageName() + ".activity.MainActivity", 0, mContext,
				mContext.getResources().getString(R.string.app_name), MessageFormat.format(mContext.getResources().getString(R.string.unread_msg_tip),
								notify_num), msg, System.currentTimeMillis(),
				message, info_id, module_id);
	}

	/**
	 * 显示通知栏消息
	 * 
	 * @param activityName
	 *            要动作的activity名称
	 * @param intentType
	 * @param context
	 * @param contentTitle
	 *            标题
	 * @param ticket
	 *            显示在statusBar上显示的文字信息
	 * @param contentText
	 *            内容信息
	 * @param when
	 *            时间
	 * @param message
	 * @param info_id
	 * @param module_id
	 */
	@SuppressLint("InlinedApi")
	private void showSysNotification(String chat_id, String activityName,
			int intentType, Context context, String contentTitle,
			String ticket, String contentText, long when, QyxMsg message,
			int info_id, int module_id) {

		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// These extras carry the notification marker, the content type, the message type and the
		// info and module ids into MainActivity.
		intent.putExtra("notification", true);
		intent.putExtra("category", message.msg_content_type);
		intent.putExtra("msg_type", message.msg_type);
		intent.putExtra("info_id", info_id);
		intent.putExtra("module_id", module_id);

		// CLEAR_TASK together with NEW_TASK discards the existing task stack, so MainActivity
		// starts as a fresh root.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// One code serves as both the PendingIntent request code and the notification id: content
		// type 11 uses 1, type 8 uses 2, and all others use 0. With FLAG_UPDATE_CURRENT, a newer
		// message with the same code replaces the extras and the shown notification.
		int request_code = 0;

		if (message.msg_content_type == 11) {
			request_code = 1;
		} else if (message.msg_content_type == 8) {
			request_code = 2;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap bitmap = BitmapFactory.decodeResource(QYXApplication
				.getAppContext().getResources(), R.drawable.icon_app_logo);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(bitmap) // 通知上的显示图标
				.setContentTitle(contentTitle).setContentText(contentText)
				.setTicker(ticket).setAutoCancel(true)
				.setContentIntent(contentIntent).setWhen(when)
				.setOngoing(true);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Each setting is an int where 1 means on; the mute checks below may force them to 0.
		int isSoundOpen = QYXApplication.config.getMsgVoice();// 是否开启声音通知
		int isShockOpen = QYXApplication.config.getMsgShake();// 是否开启震动通知
		int newMsgNotice = QYXApplication.config.getMsgNotice();// 是否开启消息提示

		// 免打扰处理
		// 判断会话模式，群聊 / 个人
		if (!TextUtils.isEmpty(chat_id)&&!chat_id.equals("0")) {// group
			// 检查群免打扰状态
			if (groupTalkDbManager.queryGroupByGroupId(Long.valueOf(chat_id)).is_remind == 1) {
				newMsgNotice = 0;
			}
		} else {// 个人
			// 检查好友免打扰状态
			FriendEntity friendEntity = FriendDB.getFriend(message.from_cust_id + "");
			if (friendEntity != null) {
				if (friendEntity.is_remind == 1) {
					isSoundOpen = 0;
					isShockOpen = 0;
					newMsgNotice = 0;
				}
			}
		}

		// Each setDefaults call replaces the earlier defaults, so the last matching block wins.
		// Sound only gives lights and sound; vibration only gives the pattern plus lights; both
		// on, or an @ mention, gives the pattern plus lights and sound; both off gives lights
		// only.
		if (isSoundOpen == 1) {
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS
					| Notification.DEFAULT_SOUND);
		}

		// An @ mention of the current user's name overrides both the settings and the mute flags,
		// forcing vibration, sound and posting.
		boolean isAtMsg = message.content.contains("@"
				+ QYXApplication.getCustName());
		// Waits 500 ms, then vibrates for 500 ms.
		long[] pattern = { 500, 500 };
		if (isShockOpen == 1 || isAtMsg) {
			mBuilder.setVibrate(pattern);
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		}

		if (isShockOpen == 1 && isSoundOpen == 1 || isAtMsg) {
			mBuilder.setVibrate(pattern);
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS
					| Notification.DEFAULT_SOUND);
		}

		if (isShockOpen == 0 && isSoundOpen == 0) {
			mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
		}

		if (newMsgNotice == 1 || isAtMsg) {
			Notification notify = mBuilder.build();
			// Assigning the field replaces every flag the builder set, leaving auto-cancel as the
			// only flag.
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(request_code, notify);
		}

		// The logo is decoded on every call and recycled after notify returns.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public void receiveWithdrawMsg(QyxMsg message) {
		// Only group revokes of messages the current user sent are ignored; every non-group revoke
		// passes.
		MsgRevokeMsgModel baseContentModel = (MsgRevokeMsgModel) message.baseContentModel;
		// 群聊中自己发的消息不处理
		if (message.sessionModel.getSessionType() != 2
				|| !baseContentModel.getFromCustId().equals(
						QYXApplication.getCustId())) {
			// msg_no stays empty when content_json is empty, lacks "msgno" or fails to parse, and
			// the broadcast is still sent.
			String msg_no = "";
			if (!TextUtils.isEmpty(message.content_json)) {
				try {
					JSONObject jsonObj = new JSONObject(message.content_json);
					if (jsonObj != null && jsonObj.has("msgno")) {
						msg_no = jsonObj.optString("msgno");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 广播给聊天界面,删除消息
			Intent intent = new Intent(BroadcastAction.ACTION_WITHDRAW_MSG);
			intent.putExtra("msg_no", msg_no);
			QYXApplication.getAppContext().sendBroadcast(intent);
		}
	}

	/*
	 * 删除好友
	 */
	public void receiveDeleteFriend(QyxMsg message) {

		// The friend row is removed by the sender's id before listeners are told.
		FriendDB.deleteFriend(message.from_cust_id + "");

		Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);

	}
	
	/*
	 * 发表新动态回复消息
	 */
	public void receiveDynamicNewReply(QyxMsg message) {
		// Records the latest replier and raises the stored unread count by one, so 4 becomes 5,
		// before the discover listeners are told.
		QYXApplication.config.setDynamicUnreadMsgCustId(message.from_cust_id+"");
		
		int unreadNum = QYXApplication.config.getDynamicUnreadMsgCount();
		unreadNum++;

		QYXApplication.config.setDynamicUnreadMsgCount(unreadNum);

		Intent intent = new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}
	
	/*
	 * 发表新动态消息
	 */
	public void receiveDynamicNewPublish(QyxMsg message) {
		// Only the publisher's id is stored; the unread count is left unchanged.
		QYXApplication.config.setDynamicLastSendCustId(message.from_cust_id+"");

		Intent intent = new Intent(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}
	
	/**
	 * 修改头像消息
	 * 
	 * @param message
	 * @param msg_type
	 */
	public void receivePhotoUpdate(final QyxMsg message, int msg_type) {
		// msg_type 26 selects avatar file key 2; any other type uses 1.
		int fileNameKeyIndex = 1;
		if(msg_type==26) {
			fileNameKeyIndex = 2;
		}
		
		String smallAvatarUrl = APIConfiguration.getAvatarUrlNormal(message.from_cust_id + "", fileNameKeyIndex);
		String bigAvatarUrl = APIConfiguration.getAvatarUrlBig(message.from_cust_id + "", fileNameKeyIndex);
		/**
		 * 清除头像缓存
		 */
		HttpStreamCache.getInstance().ClearCacheBitmap(smallAvatarUrl);
		HttpStreamCache.getInstance().ClearCacheBitmap(bigAvatarUrl);
		// The reload broadcast goes out only after both cached sizes are evicted, so listeners
		// cannot pick up the old image.
		QYXApplication.getAppContext().sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_AVATAR));
		RoundImageView imageStreamAsyncCache = new RoundImageView(mContext);
		imageStreamAsyncCache.SetUrl(smallAvatarUrl);
	}

	public void receivedAtMsg(QyxMsg message) {
		long info_id = 0;
		// Session type 1 is keyed by the sender's id and any other type by the session id, and
		// that entry's is_at field is set to "1".
		if (message.sessionModel.getSessionType() == 1) {
			info_id = message.from_cust_id;
		} else {
			info_id = message.sessionModel.getSessionId();
		}
		topListMsgManager.updateTopMsgByField(info_id,
				message.sessionModel.getSessionType(), "is_at", "1");
	}
}
