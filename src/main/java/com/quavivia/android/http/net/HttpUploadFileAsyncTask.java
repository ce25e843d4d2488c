/*
 * Sends one local file to a url in a single multipart/form-data POST on a background thread.
 * doInBackground writes the opening boundary, the part headers, the file bytes in 4 KB chunks and
 * the closing boundary, then reads the response body only when the status is 200; any other status
 * or any exception becomes the failure text. onPostExecute, on the main thread, passes that text
 * with the tag to the listener, which the queue sets before running the task.
 */
package com.quavivia.android.http.net;

import android.os.AsyncTask;

import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.utils.StreamUtility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as multipart/form-data under the given field name and reports the response
 * text to its listener, with the task's tag, on the main thread.
 */
public abstract class HttpUploadFileAsyncTask extends AsyncTask<Void, Long, Boolean> {
	/**
	 * The boundary marks where the part ends, so it must not occur inside the file's bytes.
	 */
	private static final String BOUNDARY = "----QuaviViaUploadBoundary7d03135102b8";
	private String mTag;
	private String mFilePath;
	private String mUrl;
	private String mFieldName;
	private OnUploadFileListener mListener;
	private String mResult;

	public HttpUploadFileAsyncTask(String tag, String filePath, String url, String fieldName) {
		mTag = tag;
		mFilePath = filePath;
		mUrl = url;
		mFieldName = fieldName;
	}

	void SetListener(OnUploadFileListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			File file = new File(mFilePath);
			HttpURLConnection con = (HttpURLConnection) new URL(mUrl).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"" + mFieldName + "\"; filename=\""
					+ file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The closing delimiter starts with CRLF so the file content ends before it, and its
			// two trailing dashes mark the last part.
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			// getResponseCode finishes sending the request and waits for the status; any status
			// other than 200, even another 2xx code, counts as failure.
			int statusCode = con.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				mResult = "Status Code: " + statusCode + ", Url: " + mUrl;
				return false;
			}
			mResult = StreamUtility.readStream(con.getInputStream());
			return true;
		} catch (Exception e) {
			mResult = String.valueOf(e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (mListener == null) {
			return;
		}
		if (ok) {
			mListener.OnSuccess(mTag, mResult);
		} else {
			mListener.OnFail(mTag, mResult);
		}
	}
}
