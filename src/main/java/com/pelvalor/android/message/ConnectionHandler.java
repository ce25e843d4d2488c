/*
 * Keeps one xSocket client connection to a chat server alive and moves chat traffic over it.
 * reConnSocket closes any old connection, bumps a generation counter and, after a one-second pause
 * on a worker thread, posts message 4 to a Handler. That asks the listener for a host and port,
 * then posts message 3 to open the connection. On connect the nested handler sends a login
 * message; a 200 reply starts the heartbeat and heartbeat-check timers and resends queued messages
 * still awaiting acknowledgement. Incoming bytes go to MessageHandle, whose callbacks clear
 * pending heartbeats, mark sent messages acknowledged, acknowledge received online messages or
 * stop everything on a kick, while timer threads, the Handler and socket callbacks all share the
 * connection and both lists.
 */
package com.pelvalor.android.message;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.callback.socket.IGetSocketIpAndPortListener;
import com.pelvalor.android.callback.socket.ILoginSocketListener;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.callback.socket.IUploadAttacResultListener;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.BaseAttachmentModel;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.QyxSocketUtils;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectExceptionHandler;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

public class ConnectionHandler {
	/**
	 * checkHeartTimer looks for unanswered heartbeats every 7 seconds; heartBeatTimer sends a
	 * heartbeat every heart_time seconds.
	 */
	private Timer checkHeartTimer, heartBeatTimer;// 心跳发送定时器
	private INonBlockingConnection connection;
	private boolean is_have_network = true;
	/**
	 * While true, getSocketIpAndPort returns at once and onDisconnect does not reconnect, so only
	 * one address lookup and connect sequence runs at a time.
	 */
	private boolean is_re_conn = true;
	/**
	 * Generation number raised by each reConnSocket that finds a network; every ClientHandler
	 * keeps the value it was built with so only the newest one reacts to a disconnect.
	 */
	private int conn_index = 0;
	private ILoginSocketListener mILoginSocketListener;
	private IGetIpAndPortListener mIGetIpAndPortListener;
	private MessageUtils messageUtils;
	private TalkMsgManager talkMsgManager;
	private MessageHandle messageHandle = null;
	/**
	 * Chat messages waiting for a server send-status reply, keyed by msg_no; entries not yet
	 * marked is_sended are sent again after every successful login.
	 */
	private ArrayList<SendingMsg> sendingMsgList = new ArrayList<SendingMsg>();
	/**
	 * Heartbeats sent but not yet answered; checkHeartIsTimeOut treats any entry older than 6
	 * seconds as a dead connection.
	 */
	private ArrayList<QyxMsg> heartMsgList = new ArrayList<QyxMsg>();
	private ClientHandler clientHandler = new ClientHandler(0);
	/**
	 * In seconds, so 120 schedules the heartbeat task with a delay and period of 120000 ms.
	 */
	private int heart_time = 120;
	/**
	 * Raised per heartbeat sent and lowered per reply; if it is still 1 or more when the next
	 * heartbeat is due, the timer reconnects instead of sending.
	 */
	private int hearbeat_send_count = 0;
	private String ip = "";
	private int port = 0;
	private long startSendTime = 0;
	private int sendMsgCount = 0;
	private boolean isCanSendMsg = true; // 是否可以强制发送消息 1分钟最多发送100条消息
	/**
	 * Started only when a send is blocked by the limit: each one-second tick resets the window
	 * start and count, and finishing after a minute allows sending again.
	 */
	CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 1000) {
		public void onTick(long millisUntilFinished) {
			startSendTime = 0;
			sendMsgCount = 0;
		}

		public void onFinish() {
			isCanSendMsg = true;
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				ConnSocket();
			} else if (msg.what == 4) {
				getSocketIpAndPort();
			}
		}
	};

	Timer testMsgTimer = null;

	/**
	 * The first connection attempt starts here, so the listeners and MessageHandle must be set
	 * before reConnSocket runs.
	 */
	public ConnectionHandler(ILoginSocketListener _ILoginSocketListener,
			IGetIpAndPortListener _IGetIpAndPortListener,
			IReceiveNewMsgListener _IReceiveNewMsgListener,
			MessageUtils _messageUtils) {
		mILoginSocketListener = _ILoginSocketListener;
		mIGetIpAndPortListener = _IGetIpAndPortListener;
		messageUtils = _messageUtils;
		talkMsgManager = new TalkMsgManager();
		messageHandle = new MessageHandle(messageUtils,
				_IReceiveNewMsgListener);
		QuaviViaApplication.getInstance().setMessageUtils(messageUtils);
		reConnSocket();
	}

	public void updateAllMsgSendFail() {
		messageHandle.updateLastSendingMsgFail();
	}

	/**
	 * Pending heartbeats are dropped first so heartbeats from the old connection cannot time out
	 * the new one.
	 */
	public void reConnSocket() {
		if (heartMsgList != null) {
			heartMsgList.clear();
			heartMsgList = new ArrayList<QyxMsg>();
		}

		is_have_network = QyxSocketUtils.getInstance().isNetworkConnected(
				QuaviViaApplication.getAppContext());
		// With no network only a log line is written and no retry is scheduled from here; the
		// check timer calls back in when the connection or heartbeat timer is null.
		if (is_have_network) {
			conn_index++;

			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e("connection IOException connection colse IOException"
							+ e.getMessage());
				}
				connection = null;
			}

			// Cleared so the lookup posted below is not skipped by the guard in
			// getSocketIpAndPort.
			is_re_conn = false;
			// Waits one second off the caller's thread, then hands the lookup to the Handler's
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logger.e("重新连接-->");
					myHandler.sendEmptyMessage(4);
				}
			}).start();

		} else {
			Logger.e("无网络连接：");
		}

	}

	public void operRecvOffLineMsg(ArrayList<QyxMsg> messages) {
		messageHandle.groupMsg(messages);
	}

	/**
	 * The first send with no heartbeat timer starts both timers, so a send after stopAll restarts
	 * them; a null message returns 1 unsent, and status 0 from MessageHandle triggers a reconnect.
	 */
	public int sendMessages(MsgBase mQyxMsg) {
		if (heartBeatTimer == null) {
			startHeartBeatTimer();
			startCheckHeartTimer();
		}
		int status;
		if (mQyxMsg == null) {
			status = 1;
		} else {
			status = this.messageHandle.sendMessage(this.connection, mQyxMsg);
			if (status == 0) { // 发送失败 重新连接
				reConnSocket();
			}
		}
		return status;
	}

	/**
	 * Builds a chat message of type 3 from the content and session and returns 1 when it is not
	 * sent now (attachment pending, not a friend, rate-limited); otherwise it returns the status
	 * from sendMessages.
	 */
	public int sendMessage(
			BaseContentModel baseContentModel,
			SessionModel sessionModel,
			SendMsgCallBack msgCallBack) {
		boolean is_friend = true;
		QyxMsg qyxMsg = new QyxMsg();
		if (!TextUtils.isEmpty(QuaviViaApplication.getCustId())) {
			qyxMsg.from_cust_id = Long.valueOf(QuaviViaApplication.getCustId());
		}
		if (TextUtils.isEmpty(baseContentModel.getFromCustName())) {
			qyxMsg.from_cust_name = QuaviViaApplication.getCustName();
		} else {
			qyxMsg.from_cust_name = baseContentModel.getFromCustName();
		}
		qyxMsg.content = baseContentModel.getContent();
		qyxMsg.to_cust_name = baseContentModel.getToCustName();
		qyxMsg.msg_type = "3";// 普通聊天消息
		qyxMsg.sessionModel = sessionModel;
		// Session type 2 sends with to_cust_id 0; every other type addresses the session id.
		if (sessionModel.getSessionType() == 2) {
			qyxMsg.to_cust_id = 0;
		} else {
			qyxMsg.to_cust_id = qyxMsg.sessionModel.getSessionId();
		}
		qyxMsg.msg_content_type = baseContentModel.getType();
		qyxMsg.baseContentModel = baseContentModel;
		// msg_no is what addSendingMsgToArraylist uses to skip duplicates and what
		// signSendingMsgOK matches against send-status replies.
		qyxMsg.msg_no = qyxMsg.getMsgNo(qyxMsg.from_cust_id + "",
				qyxMsg.to_cust_id + "",
				qyxMsg.sessionModel.getSessionId() + "");

		// 检查消息是否可以强制发送
		int sendMsgResult = 0;
		// Starts from the current flag and is cleared when this call's count check blocks sending. Only content type 16 is held
		// back by the limit; every other type sets it back to true below and is sent anyway.
		boolean tempCanSend = isCanSendMsg;
		// The first counted message records its insert_time as the window start, and from the
		// 100th on the gap is checked; for example, a start of 1000000 and a 100th message at
		// 1030000 give 30000, below 60000, so isCanSendMsg becomes false.
		if (baseContentModel.isCheckForceSendMsg()) {
			sendMsgCount++;
			if (startSendTime == 0) {
				startSendTime = Long.valueOf(qyxMsg.insert_time);
			}
			if (sendMsgCount >= 100) {
				checkForceSendMsg(Long.valueOf(qyxMsg.insert_time));
			}

			// A blocked message gets status "n" and result 2, and the countdown restarts the
			// window.
			if (isCanSendMsg == false) {
				qyxMsg.send_status = "n";
				sendMsgResult = 2;
				tempCanSend = false;

				if (timer != null) {
					timer.start();
				}
			}
			if (qyxMsg.msg_content_type != 16) { // 除内容类型16以外的消息都强制发送
				qyxMsg.send_status = "";
				tempCanSend = true;
			}
		}

		// 检查是否是发给好友的 单聊
		if (baseContentModel.isCheckFriendRelation()) {
			// Only session type 1 with operation type 0 is checked; with no friend row or an empty
			// cust_id the result becomes 1, which also overrides a 2 set by the limit above.
			if (sessionModel.getSessionType() == 1
					&& sessionModel.getOperationType() == 0) {
				FriendEntity fe = FriendDB.getFriend(""
						+ sessionModel.getSessionId());
				if (fe == null || TextUtils.isEmpty(fe.cust_id)) {
					qyxMsg.send_status = "n";
					is_friend = false;
					sendMsgResult = 1;
				}

			}
		}

		boolean is_send = true;
		MsgBase base = null;
		// A message carrying an attachment is not converted yet, because the uploaded attachment
		// model must be placed in it first.
		if (qyxMsg.baseContentModel != null
				&& qyxMsg.baseContentModel.getAttachmentModel() != null) {
			is_send = false;
		} else {
			base = messageUtils.QyxMsgToMsgBase(qyxMsg);
		}

		if (is_friend == true && tempCanSend == true) {
			if (null != msgCallBack &&
					null != msgCallBack.iSendMessageListener) {
				// The listener sees the message and result before any network write happens.
				msgCallBack.iSendMessageListener
						.onSendMsgCallBack(sendMsgResult, qyxMsg);
				// The message is stored and its session entry saved before upload; only a
				// successful upload result queues and sends it, while a failed one leaves it
				// stored and unsent.
				if (is_send == false) { // 需要先上传附件
					final QyxMsg tempQyxMsg = messageUtils.getModelQyxMsg(qyxMsg);
					qyxMsg.content_json = tempQyxMsg.content_json;
					qyxMsg._id = talkMsgManager.insertMsg(qyxMsg);
					messageUtils.saveTopMsgByQyxMsg(tempQyxMsg);// 会话列表保存

					msgCallBack.iSendMessageListener.onUploadAttachmentListener(qyxMsg, new IUploadAttacResultListener() {
						@Override
						public void onUploadResult(
								boolean is_success,
								BaseAttachmentModel attachmentModel) {
							if (is_success) {
								qyxMsg.baseContentModel.setAttachmentModel(attachmentModel);
								MsgBase base = messageUtils.QyxMsgToMsgBase(qyxMsg);
								SendingMsg sendingMsg = new SendingMsg();
								sendingMsg.msg = qyxMsg;
								addSendingMsgToArraylist(sendingMsg);
								sendMessages(base);
							}
						}
					});
				}
			}
			// Queued before sending so resendMsg can retry it after the next login if no
			// send-status reply arrives.
			if (is_send == true) {
				SendingMsg sendingMsg = new SendingMsg();
				sendingMsg.msg = qyxMsg;
				addSendingMsgToArraylist(sendingMsg);
				return sendMessages(base);
			} else {
				return 1;
			}
		} else {
			if (base == null) {
				messageUtils
						.QyxMsgToMsgBase(qyxMsg);
			}
			// A rejected message is still reported with its result code (1 not a friend, 2
			// rate-limited) and the method returns 1 without sending.
			if (null != msgCallBack &&
					null != msgCallBack.iSendMessageListener) {
				msgCallBack.iSendMessageListener
						.onSendMsgCallBack(sendMsgResult,
								qyxMsg);
			}
			return 1;
		}

	}

	/**
	 * Sets the flag from the gap since the window start: under 60000 blocks sending, anything else
	 * allows it.
	 */
	private void checkForceSendMsg(long lastSendMsgTime) {
		long endSendTime = Long.valueOf(lastSendMsgTime);
		if ((endSendTime - startSendTime) < 60000L) { // 如果最后一条消息与第一条相隔小于1分钟
			isCanSendMsg = false;
		} else {
			isCanSendMsg = true;
		}
	}

	/**
	 * Cancelling, purging and nulling lets startCheckHeartTimer build a fresh timer; stopAll does
	 * not call this, so callers that need it stopped call it themselves.
	 */
	private synchronized void stopCheckHeartTimer() {
		Logger.e("stopCheckHeartTimer:" + heartMsgList.size());
		if (checkHeartTimer != null) {
			checkHeartTimer.cancel();
			checkHeartTimer.purge();
			checkHeartTimer = null;
		}
	}

	/**
	 * The first run is 7 seconds after start; each run reconnects if there is no connection or
	 * heartbeat timer, then checks for late heartbeats.
	 */
	private void startCheckHeartTimer() {
		stopCheckHeartTimer();
		checkHeartTimer = new Timer();
		checkHeartTimer.schedule(new TimerTask() {
			public void run() {
				if (connection == null || heartBeatTimer == null) {
					reConnSocket();
				}
				checkHeartIsTimeOut();
			}
		}, 7 * 1000, 7 * 1000);
	}

	private synchronized void stopHeartBeatTimer() {
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer.purge();
			heartBeatTimer = null;
		}
	}

	private void stopTestTimer() {
		if (testMsgTimer != null) {
			testMsgTimer.cancel();
			testMsgTimer.purge();
			testMsgTimer = null;
		}
	}

	/**
	 * Each heartbeat uses the current second as both msg_no and msg_time, and removeHeartMsg later
	 * matches the reply by that msg_no.
	 */
	private void startHeartBeatTimer() {
		stopHeartBeatTimer();
		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(new TimerTask() {
			public void run() {
				if (hearbeat_send_count >= 1) {
					hearbeat_send_count = 0;
					reConnSocket();
					return;
				}
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.msg_type = "6";
				mQyxMsg.msg_no = DateUtils.getCurrentSeconds() + "";
				mQyxMsg.msg_time = DateUtils.getCurrentSeconds();
				if (heartMsgList != null) {
					Logger.e("添加心跳消息:" + mQyxMsg.msg_no);
					heartMsgList.add(mQyxMsg);
				}
				sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
				hearbeat_send_count++;
			}
		}, heart_time * 1000, heart_time * 1000);
	}

	/**
	 * Type 8 echoes the received msg_no and msg_id with this user's customer id to acknowledge an
	 * online message.
	 */
	private void sendRecvStatusMsg(String msg_no, String msg_id) {
		QyxMsg mQyxMsg = new QyxMsg();
		mQyxMsg.msg_no = msg_no;
		mQyxMsg.msg_id = msg_id;
		mQyxMsg.from_cust_id = Long.parseLong(PushServiceShareData
				.getInstance().getCustId());
		mQyxMsg.msg_type = "8";
		sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
	}

	/**
	 * Any open connection is stopped first; the new ClientHandler carries the current conn_index,
	 * and a failed connect clears the guard and goes back through reConnSocket, which waits one
	 * second before trying again.
	 */
	private void ConnSocket() {
		if (connection != null && connection.isOpen()) {
			Logger.e("connection not null | connection is open");
			stopAll();
		}
		try {
			clientHandler = new ClientHandler(conn_index);
			Logger.e("create new connection");
			connection = new NonBlockingConnection(ip, port,
					clientHandler);
			Logger.e("可用：" + connection.getId());
			connection.setAutoflush(true);
		} catch (Exception e) {
			is_re_conn = false;
			Logger.e("ConnSocket connection Exception:" + e.getMessage());
			reConnSocket();
			e.printStackTrace();
		}
	}

	private void loginSocket() {
		QyxMsg mQyxMsg = new QyxMsg();
		mQyxMsg.msg_type = "1";
		// Status 0 means MessageHandle could not write the login message.
		int rs = sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
		if (rs == 0) {
			Logger.e("login login fail");
			reConnSocket();
		}
	}

	/**
	 * The listener hears every status first; 200 starts the timers and resends, 401 stops without
	 * reconnecting, and any other code reconnects.
	 */
	private void operLoginStatusMsg(int status_code) {
		Logger.e("operLoginStatusMsg:" + status_code);
		if (mILoginSocketListener != null) {
			mILoginSocketListener.LoginStatus(status_code);
		}
		if (status_code == 200) {
			is_re_conn = false;
			startHeartBeatTimer();
			startCheckHeartTimer();
			resendMsg();
		} else if (status_code == 401) {
			stopCheckHeartTimer();
			stopAll();
		} else {
			reConnSocket();
		}
	}

	/**
	 * Runs on its own thread with a 10 ms pause between sends; the size is taken once, so the
	 * bounds check inside guards against the list shrinking meanwhile.
	 */
	private void resendMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = sendingMsgList.size();
				for (int i = 0; i < len; i++) {
					if (i < sendingMsgList.size()
							&& sendingMsgList.get(i) != null
							&& sendingMsgList.get(i).msg != null) {
						if (!sendingMsgList.get(i).is_sended) {
							sendMessages(messageUtils
									.QyxMsgToMsgBase(sendingMsgList.get(i).msg));
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * The logout flag makes later getSocketIpAndPort calls return early, so the connection is not
	 * rebuilt after a kick.
	 */
	private void operKickMsg(QyxMsg message) {
		try {
			PushServiceShareData.getInstance().setIsLogout(true); // 设置当前状态为退出状态防止掉线不断自动登录
			stopAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The key is normalised with getNoSignKey before comparing, and only the first matching entry
	 * is marked; marked entries are removed on the next addSendingMsgToArraylist.
	 */
	public void signSendingMsgOK(String msg_no) {
		msg_no = QuaviViaKeyUtilis.getNoSignKey(msg_no);
		int len = sendingMsgList.size();
		for (int i = 0; i < len; i++) {
			if (sendingMsgList.get(i) != null) {
				if (sendingMsgList.get(i).msg != null) {
					if (sendingMsgList.get(i).msg.msg_no.equals(msg_no + "")) {
						sendingMsgList.get(i).is_sended = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Stops the heartbeat and test timers, closes the connection if open, drops the handler and
	 * clears the reconnect guard.
	 */
	public void stopAll() {
		Logger.e("stopAll");
		stopHeartBeatTimer();
		stopTestTimer();
		if (connection != null && connection.isOpen()) {

			try {
				Logger.e("stop connection" + connection.getId());
				connection.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e("stop connection IOException" + e.getMessage());
			}
			connection = null;
		}
		clientHandler = null;
		is_re_conn = false;
		System.gc();
	}

	/**
	 * The guard stays set through the address lookup, connect and login until a 200 reply,
	 * reConnSocket, stopAll or one of the early exits below clears it.
	 */
	private void getSocketIpAndPort() {
		Logger.e("getSocketIpAndPort");
		if (is_re_conn) {
			Logger.e("getSocketIpAndPort is_re_conn");
			return;
		} else {
			is_re_conn = true;
		}
		if (PushServiceShareData.getInstance().getIsLogout()) {
			Logger.e("getSocketIpAndPort logout");
			is_re_conn = false;
			return;
		}
		if (connection != null && connection.isOpen()) {
			is_re_conn = false;
			return;
		}

		stopHeartBeatTimer();

		// A customer id and an auth value are both needed before the address listener is asked.
		if (!TextUtils.isEmpty(PushServiceShareData.getInstance().getCustId())
				&& !TextUtils.isEmpty(PushServiceShareData.getInstance()
						.getAuth())) {
			getNewIpAndPort();
		} else {
			is_re_conn = false;
			Logger.e("is_re_conn cust_id is null");
		}
	}

	/**
	 * The listener may answer on any thread; posting 3 or 4 moves the next step onto the Handler's
	 * thread, and an empty host or port 0 posts message 4 again.
	 */
	private void getNewIpAndPort() {
		mIGetIpAndPortListener
				.getip(new IGetSocketIpAndPortListener() {
					@Override
					public void onGetSocketIpAndPort(String _ip, int _port) {
						Logger.e("restart get ip and port：" + _ip + "/" + _port);
						if (TextUtils.isEmpty(_ip) || _port == 0) {
							myHandler.sendEmptyMessage(4);
						} else {
							ip = _ip;
							port = _port;
							myHandler.sendEmptyMessage(3);
						}
					}
				});
	}

	/**
	 * Returns without adding if a message with the same msg_no (ignoring case) is queued;
	 * otherwise it drops acknowledged entries, walking backwards so removals do not shift
	 * unvisited indexes, then appends.
	 */
	public void addSendingMsgToArraylist(SendingMsg sendingMsg) {
		int len = sendingMsgList.size();
		for (int i = len - 1; i >= 0; i--) {
			if (sendingMsgList.get(i).msg.msg_no
					.equalsIgnoreCase(sendingMsg.msg.msg_no)) {
				return;
			}
		}

		for (int i = len - 1; i >= 0; i--) {
			if (sendingMsgList.get(i).is_sended == true) {
				sendingMsgList.remove(i);
			}
		}
		sendingMsgList.add(sendingMsg);
	}

	public boolean getConnectionStatus() {
		if (connection == null) {
			return false;
		}
		return connection.isOpen();
	}

	/**
	 * Removes only the first pending heartbeat whose msg_no matches.
	 */
	private void removeHeartMsg(String msg_no) {
		Logger.e("removeHeartMsg:" + msg_no);
		int size = heartMsgList.size();
		for (int i = 0; i < size; i++) {
			if (msg_no.equals(heartMsgList.get(i).msg_no)) {
				Logger.e("移除心跳消息:" + msg_no);
				heartMsgList.remove(i);
				break;
			}
		}
	}

	/**
	 * msg_time is in seconds, so a heartbeat sent at 1000 and checked at 1007 is 7 seconds old,
	 * over 6, and the connection is stopped and rebuilt.
	 */
	private void checkHeartIsTimeOut() {
		Logger.e("checkHeartIsTimeOut：");
		if (heartMsgList == null || heartMsgList.size() <= 0) {
			return;
		}

		int size = heartMsgList.size();
		for (int i = 0; i < size; i++) {
			QyxMsg msg = heartMsgList.get(i);
			long nowTime = DateUtils.getCurrentSeconds();
			if ((nowTime - msg.msg_time) > 6) {
				Logger.e("未收到心跳返回-->");
				stopAll();
				reConnSocket();
				return;
			}
		}
		return;

	}

	/**
	 * Every 200 ms queues and sends a chat message to a fixed session, with the counter i as
	 * content.
	 */
	private void testSendMsg() {
		Timer testMsgTimer = new Timer();
		testMsgTimer.schedule(new TimerTask() {
			public void run() {
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg._id = 0;
				SessionModel sessionModel = new SessionModel();
				sessionModel.setSessionId(10027);
				sessionModel.setSessionType(1);
				mQyxMsg.sessionModel = sessionModel;
				mQyxMsg.from_cust_id = Long.valueOf(PushServiceShareData
						.getInstance().getCustId());
				mQyxMsg.msg_type = "3";
				mQyxMsg.content = i + "";
				mQyxMsg.msg_no = mQyxMsg.getMsgNo(mQyxMsg.from_cust_id + "",
						mQyxMsg.to_cust_id + "",
						mQyxMsg.sessionModel.getSessionId() + "");

				SendingMsg msg = new SendingMsg();
				msg.msg = mQyxMsg;
				addSendingMsgToArraylist(msg);

				sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
				i++;
			}
		}, 200, 200);
	}

	/**
	 * Counter used as message content by testSendMsg.
	 */
	int i = 1;

	/**
	 * Receives all xSocket events for one connection attempt; index is the conn_index in force
	 * when it was created.
	 */
	private class ClientHandler implements IDataHandler, IConnectHandler,
			IDisconnectHandler, IConnectExceptionHandler,
			IConnectionTimeoutHandler, IIdleTimeoutHandler {

		private int index = 0;

		public ClientHandler(int index) {
			this.index = index;
		}

		/**
		 * Only the connection whose id matches the stored one sends a login; any other is closed.
		 */
		@Override
		public boolean onConnect(INonBlockingConnection nbc)
				throws IOException, BufferUnderflowException,
				MaxReadSizeExceededException {
			// onConnect can come before ConnSocket has stored the new connection
			if (connection == null) {
				connection = nbc;
			}
			if (connection != null && nbc != null) {
				if (connection.getId().equals(nbc.getId())) {
					loginSocket();// 连接成功发login
				} else {
					nbc.close();
				}
			}
			Logger.e("onConnect 连接成功：" + nbc.getId());
			return true;
		}

		@Override
		public boolean onDisconnect(INonBlockingConnection nbc) {
			Logger.e("onDisconnect index：" + nbc);
			if (index == conn_index) {
				if (!is_re_conn) {
					reConnSocket();
				}
			}
			return true;
		}

		@Override
		public boolean onData(INonBlockingConnection nbc) {
			int available_len = -1;
			byte[] available_bytes = null;
			try {
				available_len = nbc.available();
				if (available_len == -1) {
					return true;
				}
				available_bytes = nbc.readBytesByLength(available_len);
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e("ondata IOException:" + e.getMessage());
			}
			messageHandle.cutAcceptMsg(available_len, available_bytes,
					new IReceivedMsgListener() {

						@Override
						public void HeartBaetMsg(MsgHeartBeat msgHeartBeat) {// 收到心跳
							// Lowering the count lets the next heartbeat tick send rather than
							// reconnect.
							hearbeat_send_count--;
							removeHeartMsg(msgHeartBeat.msg_no + "");
						}

						@Override
						public void SendStatusMsg(MsgTalkSendStatus talkSendStatus) {// 收到发送状态消息
							signSendingMsgOK(talkSendStatus.msg_no + "");
						}

						@Override
						public void RecvMsg(QyxMsg message, boolean is_online_msg,
								boolean is_new_group_msg) {// 接收消息
							if (is_online_msg) {
								sendRecvStatusMsg(message.msg_no, message.msg_id);
							}
						}

						@Override
						public void LoginStatusMsg(int status_code) {// 登陆消息返回
							operLoginStatusMsg(status_code);
						}

						@Override
						public void KickMsg(QyxMsg message) {// 被踢了
							// The check timer is stopped here because stopAll leaves it running
							// and it reconnects whenever the connection is null.
							stopCheckHeartTimer();
							operKickMsg(message);
						}
					}, messageUtils);

			return true;
		}

		/**
		 * Any connect failure goes back through reConnSocket.
		 */
		@Override
		public boolean onConnectException(INonBlockingConnection nbc,
				IOException exception) throws IOException {
			try {
				Logger.e("onConnectException:" + exception.getMessage());
				reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onIdleTimeout(INonBlockingConnection nbc) {
			try {
				if (connection != null && nbc != null) {
					if (!nbc.getId().equals(connection.getId())) {
						nbc.close();
					}
				}
				Logger.e("onIdleTimeout:");
				reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("onIdleTimeout Exception:" + e.getMessage());
			}

			return false;
		}

		@Override
		public boolean onConnectionTimeout(INonBlockingConnection nbc) {
			try {
				if (connection != null && nbc != null) {
					if (!nbc.getId().equals(connection.getId())) {
						nbc.close();
					}
				}
				Logger.e("onConnectionTimeout:");
				reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("onConnectionTimeout Exception:" + e.getMessage());
			}
			return false;
		}

	}
}
