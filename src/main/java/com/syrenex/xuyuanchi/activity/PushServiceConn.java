/*
 * Process-wide holder for the link to the push service. It starts and binds the service, keeps the
 * remote interface once bound, and sends the stored customer id, token, auth and logout flag to
 * it. Login and logout first set the logout flag in the application config, then either call the
 * bound interface directly or bind, in which case onServiceConnected sends the values read at that
 * moment. Logout also asks the server, on a background thread, to cancel the device registration.
 * All callers share the singleton, the connection object and the interface reference.
 */
package com.syrenex.xuyuanchi.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.aidl.IPushService;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.syrenex.xuyuanchi.service.PushService;

import java.util.List;

public class PushServiceConn {

	private Context mContext;

	public ServiceConnection mPushServiceConnection;

	public IPushService pushService;

	public static final String PUSH_SERVICE_NAME = QYXApplication.getInstance().getAppPackageName()+".service.PushService";

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile PushServiceConn instance;

	private Object sync = new Object();

	public PushServiceConn(Context context) {
		mContext = context;
	}

	public static PushServiceConn getInstance(Context context) {
		// Returns null when called with a null context before any instance exists; only the
		// application context is kept, so no activity is held by the singleton.
		if (context != null && instance == null) {
			synchronized (PushServiceConn.class) {
				if (instance == null) {
					instance = new PushServiceConn(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * @description: 开启推送服务
	 */
	public void startChatService() {
		synchronized (sync) {
			// Reconnects when the service isn't listed as running or no binder has arrived yet;
			// the lock keeps two callers from connecting at the same time.
			if (!isServiceRunning(PUSH_SERVICE_NAME) || pushService == null) {
				connPushService();
			}
		}
	}

	/**
	 * 
	 * @Title: isServiceRunning
	 * @Description: 服务是否还在运行。true为在运行
	 * @param @param className
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public boolean isServiceRunning(String className) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and compares each class name with PUSH_SERVICE_NAME.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (PUSH_SERVICE_NAME.equals(service.service.getClassName())) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	public void startConn() {
		// 登录的时候设置退出登录配置为false，并开启推送服务
		QYXApplication.setIsLogoutConfig(false);
		// When not yet bound, connecting is enough: onServiceConnected reads the flag just set to
		// false and registers the credentials.
		if (pushService == null) {
			// 开启推送服务
			connPushService();
		} else {
			try {
				if (pushService != null) {
					pushService.regRecvMsgCallback(QYXApplication.getCustId(), QYXApplication.getAccessToken(),
							QYXApplication.getAccessAuth());
					pushService.setLogout(false);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 
	 * @Title: stopChatService
	 * @Description: 退出登录，停止推送服务
	 * @param
	 * @return void
	 * @throws
	 */
	public void stopChatService() {
		// The flag is set first, so a bind started below reports logout true once connected.
		QYXApplication.setIsLogoutConfig(true);
		if (pushService == null) {
			connPushService();
			// The device cancellation goes to the server, not the service, so it is requested at
			// once without waiting for the bind.
			cancelDeviceNo();
		} else {
			try {
				if (pushService != null) {
					pushService.setLogout(true);
					cancelDeviceNo();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancelDeviceNo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Queues the request from a new thread; success, failure and progress are all
				// ignored.
				RegOrCancelDeviceNoInvokeItem item = new RegOrCancelDeviceNoInvokeItem(true);
				HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
					}
				});

			}
		}).start();
	}

	/**
	 * @description: 连接中心服务
	 */
	public void connPushService() {
		Intent in = new Intent(mContext, PushService.class);
		// startService runs on every call so the service keeps running apart from the binding;
		// binding happens only while no connection object exists, so repeated calls don't bind
		// twice.
		mContext.startService(in);
		if (mPushServiceConnection == null) {
			pushServiceConnection();
			mContext.bindService(in, mPushServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void pushServiceConnection() {
		mPushServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				// Clearing both references lets the next connPushService bind again.
				pushService = null;
				mContext.unbindService(mPushServiceConnection);
				mPushServiceConnection = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// The credentials and logout flag are read when the binder arrives, so they
				// reflect the most recent login or logout.
				pushService = IPushService.Stub.asInterface(service);
				try {
					// 将各种配置信息发送到远程服务
					pushService.regRecvMsgCallback(QYXApplication.getCustId(), QYXApplication.getAccessToken(),
							QYXApplication.getAccessAuth());
					pushService.setLogout(QYXApplication.getIsLogoutConfig());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		};
	}

}
