package com.pelvalor.android.activity;

import com.pelvalor.android.database.MyDbHelper;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.weight.QuaviViaWeightApplication;

/**
 * Base Application of the IM library: it holds the logged-in customer, that customer's database
 * and the app's MessageUtils. The app's Application extends it, sets the customer with
 * setCustId/setCustName when one logs in or is restored, and hands its MessageUtils over through
 * ConnectionHandler or setMessageUtils. getAppContext comes from QuaviViaWeightApplication and is
 * this Application once onCreate has run.
 */
public class QuaviViaApplication extends QuaviViaWeightApplication {

	private static QuaviViaApplication mInstance = null;

	private static String mCustId = "";

	private static String mCustName = "";

	private MessageUtils mMessageUtils = null;

	/**
	 * The running Application, null before its onCreate.
	 */
	public static QuaviViaApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		appContext = this;
	}

	/**
	 * The logged-in customer's id, "" when nobody is logged in.
	 */
	public static String getCustId() {
		return mCustId;
	}

	public static void setCustId(String custId) {
		mCustId = custId == null ? "" : custId;
	}

	public static String getCustName() {
		return mCustName;
	}

	public static void setCustName(String custName) {
		mCustName = custName;
	}

	/**
	 * The database of the current customer; MyDbHelper opens another one when the id changes.
	 */
	public MyDbHelper getDbHelper() {
		return MyDbHelper.getInstance(this, mCustId);
	}

	public MessageUtils getMessageUtils() {
		return mMessageUtils;
	}

	public void setMessageUtils(MessageUtils messageUtils) {
		mMessageUtils = messageUtils;
	}

	/**
	 * The app's label, which names its folder on external storage.
	 */
	public String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}
}
