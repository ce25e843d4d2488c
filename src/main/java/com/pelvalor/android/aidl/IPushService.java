/*
 * Carries the push service's four calls across a process boundary over a Binder. A client passes
 * the service's IBinder to Stub.asInterface and gets back either the service object itself or a
 * Proxy. Each Proxy method writes the interface token and its arguments into a Parcel, sends it
 * with that method's transaction code and reads back an int. On the service side, Stub.onTransact
 * checks the token, reads the arguments in the same order and calls the implementation. Booleans
 * travel as the ints 1 and 0, and a 1 or 0 flag comes before each parcelable argument so that a
 * null argument arrives as null.
 */
package com.pelvalor.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.SendMsgCallBack;
import com.pelvalor.android.protocol.SessionModel;

/**
 * The push service's binder interface, in the form the aidl tool generates from:
 * 
 * <pre>
 * interface IPushService {
 *     void regRecvMsgCallback(String cust_id, String token, String login_auth);
 *     boolean setLogout(boolean is_logout);
 *     int sendMessage(in BaseContentModel baseContentModel, in SessionModel sessionModel, in SendMsgCallBack sendMsgCallBack);
 *     boolean delSendingMessage(String msg_no);
 * }
 * </pre>
 */
public interface IPushService extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IPushService {
		/**
		 * Every Proxy call writes this string as its interface token, and enforceInterface checks
		 * it, so both sides must hold the same string or every call is rejected.
		 */
		private static final String DESCRIPTOR = "com.pelvalor.android.aidl.IPushService";

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, one per method. onTransact picks the method
		 * by code alone, so the Proxy and the service must agree on each code.
		 */
		static final int TRANSACTION_regRecvMsgCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_setLogout = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_delSendingMessage = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface returns it. This
			// is how asInterface recognises a service in the same process and hands it out with no
			// Parcel in between.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the service runs in this process, else a proxy.
		 */
		public static IPushService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPushService) {
				return (IPushService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static <T> T readParcelable(Parcel data, Parcelable.Creator<T> creator) {
			// Reads the flag that writeParcelable wrote: 0 means the argument was null, and any
			// other value means a full object follows.
			return data.readInt() != 0 ? creator.createFromParcel(data) : null;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the binder framework's request for the interface name; no token is checked
			// for this code.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_regRecvMsgCallback:
				data.enforceInterface(DESCRIPTOR);
				this.regRecvMsgCallback(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_setLogout:
				data.enforceInterface(DESCRIPTOR);
				boolean logout = this.setLogout(data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(logout ? 1 : 0);
				return true;
			case TRANSACTION_sendMessage:
				data.enforceInterface(DESCRIPTOR);
				// Arguments are read in the order Proxy.sendMessage writes them, so reordering
				// either side would parse one object's bytes as another's.
				int result = this.sendMessage(readParcelable(data, BaseContentModel.CREATOR),
						readParcelable(data, SessionModel.CREATOR), readParcelable(data, SendMsgCallBack.CREATOR));
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case TRANSACTION_delSendingMessage:
				data.enforceInterface(DESCRIPTOR);
				boolean deleted = this.delSendingMessage(data.readString());
				reply.writeNoException();
				reply.writeInt(deleted ? 1 : 0);
				return true;
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IPushService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private static void writeParcelable(Parcel data, Parcelable value) {
				if (value != null) {
					data.writeInt(1);
					value.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}

			/**
			 * Sends data through the binder and returns the reply's int, after any exception the
			 * service raised has been thrown here.
			 */
			private int transact(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 make the call synchronous, so transact waits for the service's reply
					// before readException runs.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					// The reply to regRecvMsgCallback holds no int, so an empty reply yields 0,
					// which that method ignores.
					return reply.dataAvail() > 0 ? reply.readInt() : 0;
				} finally {
					// Both parcels are recycled here, so a caller must not touch data after
					// passing it in.
					reply.recycle();
					data.recycle();
				}
			}

			private static Parcel obtain() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void regRecvMsgCallback(String cust_id, String token, String login_auth) throws RemoteException {
				Parcel data = obtain();
				data.writeString(cust_id);
				data.writeString(token);
				data.writeString(login_auth);
				transact(TRANSACTION_regRecvMsgCallback, data);
			}

			@Override
			public boolean setLogout(boolean is_logout) throws RemoteException {
				Parcel data = obtain();
				data.writeInt(is_logout ? 1 : 0);
				return transact(TRANSACTION_setLogout, data) != 0;
			}

			@Override
			public int sendMessage(BaseContentModel baseContentModel, SessionModel sessionModel,
					SendMsgCallBack sendMsgCallBack) throws RemoteException {
				Parcel data = obtain();
				writeParcelable(data, baseContentModel);
				writeParcelable(data, sessionModel);
				writeParcelable(data, sendMsgCallBack);
				return transact(TRANSACTION_sendMessage, data);
			}

			@Override
			public boolean delSendingMessage(String msg_no) throws RemoteException {
				Parcel data = obtain();
				data.writeString(msg_no);
				return transact(TRANSACTION_delSendingMessage, data) != 0;
			}
		}
	}

	void regRecvMsgCallback(String cust_id, String token, String login_auth) throws RemoteException;

	boolean setLogout(boolean is_logout) throws RemoteException;

	int sendMessage(BaseContentModel baseContentModel, SessionModel sessionModel, SendMsgCallBack sendMsgCallBack)
			throws RemoteException;

	boolean delSendingMessage(String msg_no) throws RemoteException;
}
