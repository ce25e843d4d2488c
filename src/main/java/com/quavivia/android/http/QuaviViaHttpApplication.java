/*
 * Sets up process-wide state at startup. initData stores the name and context in static fields,
 * creates a root directory on external storage, and stores the root, crash, text-cache, file-cache
 * and camera paths in AppConfig. It then copies the screen metrics to RunConfig, makes sure
 * HttpRequestAsyncTaskQueue has its executors, and hands the paths to HttpStreamCache,
 * HttpTextCache, FLock and CrashHandler. getAppContext returns null until initData has run.
 */
package com.quavivia.android.http;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.cache.HttpTextCache;
import com.quavivia.android.http.common.SystemUtil;
import com.quavivia.android.http.config.AppConfig;
import com.quavivia.android.http.config.RunConfig;
import com.quavivia.android.http.exception.CrashHandler;
import com.quavivia.android.http.lock.FLock;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;

import java.io.File;

public class QuaviViaHttpApplication extends Application {
	/**
	 * 程序单例
	 */
	private static QuaviViaHttpApplication mQuaviViaHttpApplication = null;
	/**
	 * 应用程序名称
	 */
	private static String appName = null;
	
	/**
	 * 当前应用程序Context
	 */
	private static Context appContext = null;
	
	/**
	 * <p>程序单例实现</p>
	 * @return 返回单例
	 */
	public static QuaviViaHttpApplication getInstance(){
		// Creates an instance with new on the first call and returns that same object afterwards.
		if(mQuaviViaHttpApplication == null){
			mQuaviViaHttpApplication = new QuaviViaHttpApplication();
		}
		return mQuaviViaHttpApplication;
	}
	/**
	 * <p>获取当前Context</p>
	 * @return 返回Context
	 */
	public static Context getAppContext(){
		// Null until initData has stored a context.
		return appContext;
	}
	/**
	 * @return 返回应用程序名称
	 */
	public String getAppName() {
		// Falls back to a fixed name when initData has not run or was given an empty name. The
		// fallback is kept in the static field, so later calls return it too.
		if(TextUtils.isEmpty(appName)){
			appName = "quavivia_temp";
		}
		return appName;
	}
	
	/**
	 * <p>初始化应用程序</p>
	 * 
	 * @param applicationName	程序名称
	 * @param mApplication		程序Context对象
	 */	
	public void initData(String applicationName,Context mApplication){
		appContext = mApplication;
		
		appName = applicationName;
		//创建SD卡程序跟目录
		File root = new File(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).toString());
		if(!root.exists()){
			root.mkdirs();
		}
		
		AppConfig.getInstance().SetRootPath(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).toString());
		
		DisplayMetrics dm = mApplication.getResources().getDisplayMetrics();
		RunConfig.getInstance().SetScreenHeight(dm.heightPixels);
		RunConfig.getInstance().SetScreenWidth(dm.widthPixels);
		RunConfig.getInstance().SetScreenDensity(dm.density);
		
		// Each executor is set only when missing, so a second initData call keeps the executors
		// already in place. HttpRequestAsyncTaskQueue decides what a null argument installs.
		if(HttpRequestAsyncTaskQueue.getInstance().GetHttpStreamTaskExecutor() == null){
			HttpRequestAsyncTaskQueue.getInstance().SetTaskStreamExecutor(null);
		}
		
		if(HttpRequestAsyncTaskQueue.getInstance().GetHttpTextTaskExecutor() == null){
			HttpRequestAsyncTaskQueue.getInstance().SetHttpTextTaskExecutor(null);
		}
		
		if(HttpRequestAsyncTaskQueue.getInstance().GetHttpUploadTaskExecutor() == null){
			HttpRequestAsyncTaskQueue.getInstance().SetHttpUploadTaskExecutor(null);
		}
		
		// Each subfolder path is derived only when empty, so a path set in AppConfig before
		// initData is kept.
		if(TextUtils.isEmpty(AppConfig.getInstance().GetCrashPath())){
			AppConfig.getInstance().SetCrashPath(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).append("crash").append(File.separator).toString());
		}
		
		if(TextUtils.isEmpty(AppConfig.getInstance().GetTextCachePath())){
			AppConfig.getInstance().SetTextCachePath(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).append("cachetext").append(File.separator).toString());
		}
		
		if(TextUtils.isEmpty(AppConfig.getInstance().GetFileCachePath())){
			AppConfig.getInstance().SetFileCachePath(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).append("cachefile").append(File.separator).toString());
		}
		
		if(TextUtils.isEmpty(AppConfig.getInstance().GetCameraCachePath())){
			AppConfig.getInstance().SetCameraCachePath(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).append("camera").append(File.separator).toString());
		}
		
		// Runs after the defaults above, so both caches receive the final paths.
		HttpStreamCache.getInstance().SetCachePath(AppConfig.getInstance().GetFileCachePath());
		HttpTextCache.getInstance().SetCachePath(AppConfig.getInstance().GetTextCachePath());
		// The lock file sits directly in the root directory, not in a subfolder.
		FLock.getInstance().SetLockFile(new StringBuilder(String.valueOf(SystemUtil.GetExternalStorageDir())).append(applicationName).append(File.separator).append("file.lock").toString());
		CrashHandler mCrashHandler = CrashHandler.getInstance();
		mCrashHandler.init(mApplication.getApplicationContext());
		// Set after init, once AppConfig holds the final crash path.
		mCrashHandler.setSavePath(AppConfig.getInstance().GetCrashPath());
	}
}
