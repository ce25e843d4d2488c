/*
 * Runs as a sticky background Android service that owns the push socket through a
 * ConnectionHandler and exposes it to clients through an IPushService binder. A client first
 * registers its customer id, token and auth with regRecvMsgCallback, then calls setLogout(false),
 * which opens or reopens the socket. When a socket login succeeds, the service pulls offline
 * messages in batches over HTTP, hands them to the handler, and acknowledges them. A connectivity
 * receiver reconnects the socket when the network comes back, but only while the user is logged
 * in. State that other parts of the app can see is kept in the PushServiceShareData singleton.
 */
package com.syrenex.xuyuanchi.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quavivia.android.http.net.HttpText;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.aidl.IPushService;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.callback.socket.IGetSocketIpAndPortListener;
import com.pelvalor.android.callback.socket.ILoginSocketListener;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.JsonToQyxMsg;
import com.pelvalor.android.message.PushServiceShareData;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.activity.group.GroupMangerHandler;
import com.syrenex.xuyuanchi.invokeitems.GetSocketInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.OfflineMsgInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.getunreadmsg.GetJsonUnreadMsg;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushService extends Service {

	private ConnectionHandler mConnectionHandler;
	
	/**
	 * True while an unread-message fetch thread is alive, so a second successful login does not
	 * start a parallel fetch.
	 */
	private boolean is_unread_msg_run = false;
	/**
	 * Holds the connectivity seen at the last broadcast, so that only a change from offline to
	 * online starts a reconnect.
	 */
	private boolean is_have_network = false;
	private QyxMessageUtils messageUtils = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mPushServiceImpl;
	}

	@Override
	public void onCreate() {
		// The service starts in the logged-out state, so network changes cause no reconnect until
		// a client calls setLogout(false).
		PushServiceShareData.getInstance().setIsLogout(true);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		messageUtils = new QyxMessageUtils();
		// The handler calls back here for login results, for socket address lookups, and for
		// incoming messages.
		mConnectionHandler = new ConnectionHandler(new ILoginSocketListener() {

			@Override
			public void LoginStatus(int error_code) {
				operLoginStatusMsg(error_code);
			}
		}, new IGetIpAndPortListener() {

			@Override
			public void getip(IGetSocketIpAndPortListener ipAndPortListener) {
				getSocketIpAndPortThread(ipAndPortListener);
			}
		}, new IReceiveNewMsgListener() {
			@Override
			public void onGetMsg(QyxMsg qyxMsg, boolean is_service_message) {
				// A service message causes the group whose id is the message's session id to be
				// fetched again.
				if(is_service_message){
					GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
					groupMangerHandler.getNewGroup(qyxMsg.sessionModel.getSessionId()+"", null);
				}
			}
		}, messageUtils);
		super.onCreate();
	}

	// 通知状态，恢复连接状态
	private void operLoginStatusMsg(int status_code) {
		// Login status 200 is reported to the app as status_code 100, and then offline messages
		// are pulled. Status 401 is sent out as an auth-expired broadcast. Any other code is
		// ignored.
		if (status_code == 200) {
			Intent intent = new Intent(BroadcastAction.ACTION_CONN_STAUTS);
			intent.putExtra("status_code", 100);
			sendBroadcast(intent);
			getUnreadMsg();
		} else if (status_code == 401) {
			Intent intent = new Intent(BroadcastAction.ACTION_AUTH_EXPIRES);
			sendBroadcast(intent);
		}
	}

	/**
	 * 获取socket的地址和端口号
	 * 
	 * @param ipAndPortListener
	 */
	private void getSocketIpAndPortThread(
			final IGetSocketIpAndPortListener ipAndPortListener) {
		// The HTTP call blocks, so it runs on its own thread and reports the result through the
		// listener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				GetSocketInvokeItem item = new GetSocketInvokeItem();
				HttpText mHttpText = new HttpText(item);
				mHttpText.Start();
				GetSocketInvokeItem.GetSocketResult result = item.getOutput();
				String html = item.GetResponseBody();
				// An empty body, or a reply without status 0, a non-empty ip and a non-zero port,
				// is reported as ("", 0).
				if (TextUtils.isEmpty(html)) {
					ipAndPortListener.onGetSocketIpAndPort("", 0);
				} else if ((result.status == 0) && (!TextUtils.isEmpty(result.ip))
						&& (result.port != 0)) {
					if (ipAndPortListener != null) {
						ipAndPortListener.onGetSocketIpAndPort(result.ip,
								result.port);
					}
				} else {
					ipAndPortListener.onGetSocketIpAndPort("", 0);
				}
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY is passed in place of the given flags.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private void getUnreadMsg() {
		if(!is_unread_msg_run){
			is_unread_msg_run = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Batches are fetched repeatedly. The thread ends when a non-empty
					// response yields no messages, or when the body is empty.
					while(true){
						GetJsonUnreadMsg item = new GetJsonUnreadMsg();
						HttpText mHttpText = new HttpText(item);
						mHttpText.Start();
						GetJsonUnreadMsg.GetUnReadMsgResult result = item.getOutput();
						String html = item.GetResponseBody();
						if(!TextUtils.isEmpty(html)){
							int len = 0;
							// A missing result, a non-zero status, or a null message list all
							// leave len at 0, which ends the loop further down.
							if ((result != null) && (result.status == 0)) {
								ArrayList<JSONObject> arr = result.messageJsons;
								if (arr != null) {
									len = arr.size();
									if (len > 0) {
										ArrayList<QyxMsg> unreadMsgs = new ArrayList<QyxMsg>();
										for (int i = 0; i < len; i++) {
											JSONObject msgJson = arr.get(i);
											QyxMsg msg = JsonToQyxMsg.serializeOffLineMsg(msgJson,messageUtils);
											unreadMsgs.add(msg);
											// These two content types also send their own
											// broadcasts, in addition to being passed on with the
											// rest of the batch.
											if(msg.msg_content_type == 0x22){
												Intent intent = new Intent(BroadcastAction.ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT);
												intent.putExtra("message", msg);
												sendBroadcast(intent);
											}else if(msg.msg_content_type == 0x25){
												Intent intent = new Intent(BroadcastAction.ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT);
												intent.putExtra("msg_no", msg.content);
												sendBroadcast(intent);
											}
										}
										// The field is read once into a local, because onDestroy
										// sets it to null and this thread may still be running.
										ConnectionHandler handler = mConnectionHandler;
										if (handler == null) {
											is_unread_msg_run = false;
											return;
										}
										handler.operRecvOffLineMsg(unreadMsgs);
										// The batch ids are acknowledged only after the handler
										// has taken the messages; then the loop asks for the next
										// batch.
										OfflineMsgInvokeItem item_ack = new OfflineMsgInvokeItem(result.ids);
										HttpText str = new HttpText(item_ack);
										str.Start();
									}
								}
							}
							// With nothing left to process, a status_code 200 broadcast is sent
							// and the guard flag is cleared so a later login can fetch again.
							if(len == 0){
								Intent intent = new Intent(BroadcastAction.ACTION_CONN_STAUTS);
								intent.putExtra("status_code", 200);
								sendBroadcast(intent);
								is_unread_msg_run = false;
								return;
							}
						} else {
							is_unread_msg_run = false;
							return;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Binder through which client processes drive the socket.
	 */
	private IPushService.Stub mPushServiceImpl = new  IPushService.Stub() {

		@Override
		public boolean delSendingMessage(String msg_no)
				throws RemoteException {
			return true;
		}

		@Override
		public void regRecvMsgCallback(String cust_id, String token,
				String login_auth) throws RemoteException {
			// When a different customer registers, the database helper is closed first, and
			// getDbHelper below opens it again after the new id has been stored.
			if((PushServiceShareData.getInstance().getCustId()!=null)&&(!PushServiceShareData.getInstance().getCustId().equals(cust_id))){
				QYXApplication.getInstance().closeDbHelper();
			}
			
			PushServiceShareData.getInstance().setOldCustId(PushServiceShareData.getInstance().getCustId());
			PushServiceShareData.getInstance().setCustId(cust_id);
			PushServiceShareData.getInstance().setToken(token);
			PushServiceShareData.getInstance().setAuth(login_auth);
			
			QYXApplication.getInstance().getDbHelper();
			// Messages still marked as sending are set to failed when a customer registers.
			mConnectionHandler.updateAllMsgSendFail();
		}

		@Override
		public int sendMessage(BaseContentModel baseContentModel,
				SessionModel sessionModel, SendMsgCallBack sendMsgCallBack)
				throws RemoteException {
			// messageUtils is set in onCreate; if it is null, 1 is returned and nothing is sent.
			if(messageUtils != null)
				return mConnectionHandler.sendMessage(baseContentModel, sessionModel, sendMsgCallBack);
			else 
				return 1;
		}
		
		@Override
		public boolean setLogout(boolean is_logout) throws RemoteException {
			PushServiceShareData.getInstance().setIsLogout(is_logout);
			String cust_id = PushServiceShareData.getInstance().getCustId();
			String old_cust_id = PushServiceShareData.getInstance().getOldCustId();
			if(!is_logout){
				// A customer who is new compared with the last one recorded causes that id to be
				// recorded and the socket to be rebuilt. The same customer causes a reconnect only
				// when the socket is down.
				if(!TextUtils.isEmpty(cust_id)&&!cust_id.equals(old_cust_id)){
					PushServiceShareData.getInstance().setOldCustId(cust_id);
					mConnectionHandler.reConnSocket();
				}else if(!mConnectionHandler.getConnectionStatus()){
					mConnectionHandler.reConnSocket();
				}
			}else{
				mConnectionHandler.stopAll();
			}
			// The result is false on every path.
			return false;
		}
	};

	@Override
	public void onDestroy() {
		// The logged-out flag is set and the receiver unregistered before the handler is stopped
		// and cleared, so no reconnect can run against a null handler.
		PushServiceShareData.getInstance().setIsLogout(true);
		unregisterReceiver(mReceiver);
		mConnectionHandler.stopAll();
		mConnectionHandler = null;
		System.gc();
		sendBroadcast(new Intent(BroadcastAction.RESTART_APP_ACTION));
		super.onDestroy();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				boolean old_is_have_network = is_have_network;
				is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
				// A reconnect happens only on a change from no network to network while logged in.
				// Repeated connected broadcasts do nothing.
				if(is_have_network&&(!old_is_have_network)&&(!PushServiceShareData.getInstance().getIsLogout())){
					mConnectionHandler.reConnSocket();
				}
			}
		}
	};
}
