/*
 * Wraps the login, registration, captcha, password-reset and phone-check requests behind small
 * listener interfaces. Each method builds an invoke item, queues it on the shared
 * HttpRequestAsyncTaskQueue as a text task with request type 0, and reads the item's parsed output
 * in OnSuccess. When output exists, callers get the server's status and message. A null output
 * gives status -1 with an empty message, and an OnFail gives -1 with the failure reason. Every
 * listener may be null; only login and registration also save user data in QYXApplication and
 * toast failure reasons.
 */
package com.syrenex.xuyuanchi.activity.login;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.login.CheckMobileInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.login.ForgetPwdInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.login.LoginInvokItem;
import com.syrenex.xuyuanchi.invokeitems.login.RegisterInvokeItme;
import com.syrenex.xuyuanchi.invokeitems.login.ResendCaptchaInvokeItem;
import com.syrenex.xuyuanchi.stickers.StickersHandle;

public class LoginAndRegisterHandle {
	/**
	 * Used by both loginApp and registerApp. Whenever this class itself supplies status -1,
	 * mQyxUserEntity is null.
	 */
	public interface ILoginResultListener {
		void onLoginResult(int status, String msg, QYXUserEntity mQyxUserEntity);
	}

	/**
	 * On every failure path this class produces, vercode is the empty string.
	 */
	public interface IRegisterCaptchaResultListener {
		void onRegisterCaptchaResult(int status, String msg, String vercode);
	}

	/**
	 * Also used by checkMobileIsRegister, which likewise reports only a status and a message.
	 */
	public interface IResetPwdResultListener {
		void onResult(int status, String msg);
	}

	public void loginApp(String account, String pwd, final ILoginResultListener mILoginResultListener) {
		LoginInvokItem item = new LoginInvokItem(account, pwd);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// Called on every successful HTTP reply before the output is checked, so
						// it runs even when the reply cannot be parsed or reports an error.
						QYXApplication.getInstance().regDeviceNo();
						LoginInvokItem.LoginInvokItemResult result = ((LoginInvokItem) item).getOutput();
						if (result != null) {
							// On a server status of 0, the cached normal and big avatar bitmaps
							// for the current customer id are cleared. The custom sticker list is
							// also requested, and the nickname and typed account are saved;
							// LoginActivity later prefills its field from that phone number.
							if (result.status == 0) {
								StickersHandle.getCustomFaceList(null);
								HttpStreamCache.getInstance().ClearCacheBitmap(
										APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
								HttpStreamCache.getInstance().ClearCacheBitmap(
										APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));

								QYXApplication.setCustName(result.user.nickname);

								QYXApplication.setUserMobilePhone(account);
							}
							// The listener receives the raw server status; LoginActivity decides
							// from it and from user.status whether to continue.
							if (mILoginResultListener != null)
								mILoginResultListener.onLoginResult(result.status, result.msg, result.user);
						} else {
							if (mILoginResultListener != null)
								mILoginResultListener.onLoginResult(-1, "", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Unlike the captcha, reset and phone-check paths, a login failure is
						// toasted here as well as passed on, so a caller that also toasts it would
						// show it twice.
						QYXApplication.showToast(reason);
						if (mILoginResultListener != null)
							mILoginResultListener.onLoginResult(-1, reason, null);
					}

				});
	}

	/**
	 * tplid is passed straight into ResendCaptchaInvokeItem; this class does not read it.
	 */
	public void getRegisterCaptcha(String phoneNum, int tplid,
			final IRegisterCaptchaResultListener mIRegisterCaptchaResultListener) {
		ResendCaptchaInvokeItem item = new ResendCaptchaInvokeItem(phoneNum, tplid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						ResendCaptchaInvokeItem.ResendCaptchaResult result = ((ResendCaptchaInvokeItem) item)
								.getOutput();
						if (result != null) {
							// The server's vercode is handed to the caller unchanged.
							if (mIRegisterCaptchaResultListener != null)
								mIRegisterCaptchaResultListener.onRegisterCaptchaResult(result.status, result.msg,
										result.vercode);
						} else {
							if (mIRegisterCaptchaResultListener != null)
								mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, "", "");
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// A failure reports the reason as msg with an empty vercode and shows no
						// toast.
						if (mIRegisterCaptchaResultListener != null)
							mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, reason, "");
					}

				});
	}

	/**
	 * Reports through ILoginResultListener like loginApp, but skips the device registration,
	 * sticker request and avatar cache clearing.
	 */
	public void registerApp(String mobile_phone, String pwd, String nickname, String phone_validate_code,
			final ILoginResultListener mILoginResultListener) {
		RegisterInvokeItme item = new RegisterInvokeItme(mobile_phone, pwd, nickname, phone_validate_code);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						RegisterInvokeItme.RegisterInvokeItmeResult result = ((RegisterInvokeItme) item).getOutput();
						if (result != null) {

							// The nickname and phone are saved only when the server returns status
							// 0 with a user entity. With any other non-null result, the status,
							// message and possibly null entity are still forwarded.
							if (result.mQYXUserEntity != null && result.status == 0) {
								QYXApplication.setCustName(result.mQYXUserEntity.nickname);

								QYXApplication.setUserMobilePhone(mobile_phone);
							}

							if (mILoginResultListener != null)
								mILoginResultListener.onLoginResult(result.status, result.msg, result.mQYXUserEntity);
						} else {
							if (mILoginResultListener != null)
								mILoginResultListener.onLoginResult(-1, "", null);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Toasts the reason, as loginApp does.
						QYXApplication.showToast(reason);
						if (mILoginResultListener != null)
							mILoginResultListener.onLoginResult(-1, reason, null);
					}
				});
	}

	/**
	 * Status and message are passed through unchanged, and nothing is stored locally on success.
	 */
	public void resetPwd(String mobile_phone, String phone_validate_code, String new_password,
			final IResetPwdResultListener mIResetPwdResultListener) {
		ForgetPwdInvokeItem item = new ForgetPwdInvokeItem(mobile_phone, phone_validate_code, new_password);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						ForgetPwdInvokeItem.ForgetPwdInvokeItemResult result = ((ForgetPwdInvokeItem) item)
								.getOutput();
						if (result != null) {
							if (mIResetPwdResultListener != null)
								mIResetPwdResultListener.onResult(result.status, result.msg);
						} else
							if (mIResetPwdResultListener != null)
								mIResetPwdResultListener.onResult(-1, "");
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mIResetPwdResultListener != null)
							mIResetPwdResultListener.onResult(-1, reason);
					}
				});
	}

	/**
	 * Reuses IResetPwdResultListener because only a status and a message come back; what the
	 * status means is decided by the server and not read here.
	 */
	public void checkMobileIsRegister(String mobile_phone, final IResetPwdResultListener mIResetPwdResultListener) {
		CheckMobileInvokeItem item = new CheckMobileInvokeItem(mobile_phone);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						CheckMobileInvokeItem.CheckMobileInvokeItemResult result = ((CheckMobileInvokeItem) item)
								.getOutput();
						if (result != null) {
							if (mIResetPwdResultListener != null)
								mIResetPwdResultListener.onResult(result.status, result.msg);
						} else
							if (mIResetPwdResultListener != null)
								mIResetPwdResultListener.onResult(-1, "");
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// As in resetPwd, a failure gives -1 with the reason and shows no toast.
						if (mIResetPwdResultListener != null)
							mIResetPwdResultListener.onResult(-1, reason);
					}
				});
	}
}
