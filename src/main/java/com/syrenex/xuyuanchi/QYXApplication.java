package com.syrenex.xuyuanchi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.quavivia.android.http.QuaviViaHttpApplication;
import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.QuaviViaWeightApplication;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.syrenex.xuyuanchi.activity.PushServiceConn;
import com.syrenex.xuyuanchi.configuration.QYXIMConfiguration;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;
import com.syrenex.xuyuanchi.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.syrenex.xuyuanchi.panel.emoji.QyxEmoji;

import java.util.ArrayList;

/**
 * The app's Application: it sets up the http and widget libraries, keeps the open screens, and
 * holds the login info (customer id, token, IM auth, mobile phone, logout and first-run flags),
 * which it keeps in the shared preferences "login_info" and restores at start.
 */
public class QYXApplication extends QuaviViaApplication {

	/** The page the user is on, for deciding whether a new message is notified. */
	public enum PAGE {
		PAGE_NULL, PAGE_TALK, PAGE_TALK_DETAIL, PAGE_LOCKE_SCREEN
	}

	private static QYXApplication mApplication = null;

	/** The logged-in customer's settings. */
	public static QYXIMConfiguration config;

	public static boolean IS_GET_ALL_FRIENDS = true;

	public static boolean IS_REFRESH_TOP_MSG = false;

	public static boolean is_have_network = true;

	/** New messages notified since the notification was last cleared. */
	public static int notification_sum = 0;

	private static SharedPreferences mLoginInfo;

	private static String mToken = "";

	private static String mAuth = "";

	private static String mMobilePhone = "";

	private static boolean mIsLogout = true;

	private ArrayList<Activity> mActivities = new ArrayList<Activity>();

	private BaiDuMapUtil mBaiDuMapUtil;

	public static QYXApplication getInstance() {
		return mApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		QuaviViaHttpApplication.getInstance().initData(getAppName(), this);
		QyxEmoji emoji = new QyxEmoji();
		QuaviViaWeightApplication.getInstance().initData(this, emoji._texts, emoji._resourceId);
		mLoginInfo = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		mToken = mLoginInfo.getString("token", "");
		mAuth = mLoginInfo.getString("auth", "");
		mMobilePhone = mLoginInfo.getString("mobile_phone", "");
		mIsLogout = mLoginInfo.getBoolean("is_logout", true);
		setCustId(mLoginInfo.getString("custid", ""));
		setCustName(mLoginInfo.getString("custname", ""));
		config = new QYXIMConfiguration(getCustId());
	}

	public String getAppPackageName() {
		return getPackageName();
	}

	/**
	 * Keeps what the login or register answer hands out; the IM auth must be 32 characters.
	 */
	public void setLoginInfo(String custid, String token, String auth) {
		mToken = token;
		mAuth = auth;
		mLoginInfo.edit().putString("custid", custid).putString("token", token).putString("auth", auth).commit();
		if (!custid.equals(getCustId())) {
			setCustId(custid);
			config = new QYXIMConfiguration(custid);
		}
	}

	public static void setCustName(String custName) {
		QuaviViaApplication.setCustName(custName);
		if (mLoginInfo != null) {
			mLoginInfo.edit().putString("custname", custName).commit();
		}
	}

	public static String getAccessToken() {
		return mToken;
	}

	public static String getAccessAuth() {
		return mAuth;
	}

	public static String getUserMobilePhone() {
		return mMobilePhone;
	}

	public static void setUserMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
		mLoginInfo.edit().putString("mobile_phone", mobilePhone).commit();
	}

	public static boolean getIsLogoutConfig() {
		return mIsLogout;
	}

	public static void setIsLogoutConfig(boolean isLogout) {
		mIsLogout = isLogout;
		mLoginInfo.edit().putBoolean("is_logout", isLogout).commit();
	}

	/**
	 * True only on the app's first start: the first call records that the start has been seen.
	 */
	public static boolean getFirstTime() {
		boolean first = mLoginInfo.getBoolean("first_time", true);
		if (first) {
			mLoginInfo.edit().putBoolean("first_time", false).commit();
		}
		return first;
	}

	/**
	 * The text that stands for a message of this kind in lists and notifications, "" where the
	 * message's own content is shown.
	 */
	public static String GetMsgContentTypeName(int msg_content_type) {
		int id;
		switch (msg_content_type) {
		case 2:
			id = R.string.msg_content_image;
			break;
		case 4:
			id = R.string.msg_content_audio;
			break;
		case 6:
			id = R.string.msg_content_file;
			break;
		case 16:
			id = R.string.msg_content_gif;
			break;
		case 17:
			id = R.string.msg_content_location;
			break;
		case 28:
			id = R.string.msg_content_crowd_funds;
			break;
		case 29:
			id = R.string.msg_content_transfer;
			break;
		case 31:
			id = R.string.msg_content_crad;
			break;
		case 32:
			id = R.string.msg_content_red;
			break;
		default:
			return "";
		}
		return getAppContext().getString(id);
	}

	public static void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId) {
		showToast(getAppContext().getString(resId));
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** Closes every open screen, as on logout. */
	public void ClearAllActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			activity.finish();
		}
		mActivities.clear();
	}

	public void closeDbHelper() {
		getDbHelper().close();
	}

	/** Registers this device for the logged-in customer. */
	public void regDeviceNo() {
		HttpRequestHandle.onBaseRequest(new RegOrCancelDeviceNoInvokeItem(false), 0, null);
	}

	/** The page of a customer: one's own details, or another's. */
	public Intent getOpenCustDetailPageIntent(Long cust_id) {
		Intent intent = new Intent();
		if ((cust_id + "").equals(getCustId())) {
			intent.setClassName(this, getAppPackageName() + ".activity.personl.MeDetailActivity");
		} else {
			intent.setClassName(this, getAppPackageName() + ".activity.contacts.UserDetailActivity");
			intent.putExtra("cust_id", cust_id + "");
		}
		return intent;
	}

	/**
	 * Sends a message through the push service; while the service is not bound yet it is started
	 * and the message is not sent.
	 */
	public void sendMessageByContentModel(BaseContentModel model, SessionModel session, SendMsgCallBack callBack) {
		PushServiceConn conn = PushServiceConn.getInstance(this);
		if (conn.pushService == null) {
			conn.startChatService();
			return;
		}
		try {
			conn.pushService.sendMessage(model, session, callBack);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public BaiDuMapUtil GetBaiduLoacationUtil() {
		if (mBaiDuMapUtil == null) {
			mBaiDuMapUtil = new BaiDuMapUtil(this);
		}
		return mBaiDuMapUtil;
	}
}
