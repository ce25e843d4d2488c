package com.quavivia.android.http.net;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.listener.OnHttpRequestImgListener;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.listener.OnUploadFileListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the library's tasks on three executors: streams (files and images), texts and uploads.
 * Setting an executor to null installs the default pool for that kind.
 */
public class HttpRequestAsyncTaskQueue {
	private static HttpRequestAsyncTaskQueue mQueue = null;

	private Executor mStreamExecutor;
	private Executor mTextExecutor;
	private Executor mUploadExecutor;

	public static synchronized HttpRequestAsyncTaskQueue getInstance() {
		if (mQueue == null) {
			mQueue = new HttpRequestAsyncTaskQueue();
		}
		return mQueue;
	}

	public Executor GetHttpStreamTaskExecutor() {
		return mStreamExecutor;
	}

	public void SetTaskStreamExecutor(Executor executor) {
		mStreamExecutor = executor != null ? executor : Executors.newFixedThreadPool(3);
	}

	public Executor GetHttpTextTaskExecutor() {
		return mTextExecutor;
	}

	public void SetHttpTextTaskExecutor(Executor executor) {
		mTextExecutor = executor != null ? executor : Executors.newFixedThreadPool(5);
	}

	public Executor GetHttpUploadTaskExecutor() {
		return mUploadExecutor;
	}

	public void SetHttpUploadTaskExecutor(Executor executor) {
		mUploadExecutor = executor != null ? executor : Executors.newFixedThreadPool(2);
	}

	public void AddTask(HttpTextAsyncTask task, OnHttpRequestTextListener listener) {
		if (mTextExecutor == null) {
			SetHttpTextTaskExecutor(null);
		}
		task.SetListener(listener);
		task.executeOnExecutor(mTextExecutor);
	}

	/**
	 * The view is the one the image is for; the task itself checks the view's url when it ends.
	 */
	public void AddTask(MaskImageView iv, HttpStreamAsyncTask task, OnHttpRequestImgListener listener) {
		if (mStreamExecutor == null) {
			SetTaskStreamExecutor(null);
		}
		task.SetListener(listener);
		task.executeOnExecutor(mStreamExecutor);
	}

	public void AddTask(HttpUploadFileAsyncTask task, OnUploadFileListener listener) {
		if (mUploadExecutor == null) {
			SetHttpUploadTaskExecutor(null);
		}
		task.SetListener(listener);
		task.executeOnExecutor(mUploadExecutor);
	}
}
