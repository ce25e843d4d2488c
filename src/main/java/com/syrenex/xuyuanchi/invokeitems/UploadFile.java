/*
 * Uploads one block of bytes as a multipart POST and reports back through an
 * OnUploadFile2Listener. Creating an UploadFile starts a FileUploadTask at once. Its
 * doInBackground writes the body and reads the reply off the main thread. onPostExecute then calls
 * the success or fail callback on the UI thread, depending on whether a body came back.
 */
package com.syrenex.xuyuanchi.invokeitems;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavivia.android.http.utils.StreamUtility;
import com.syrenex.xuyuanchi.callback.OnUploadFile2Listener;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {
	private OnUploadFile2Listener _onUploadFileListener;

	private String requestUrl;

	/**
	 * The listener has to be non-null because onPostExecute calls it without a check, and the task
	 * is started before the constructor returns.
	 */
	public UploadFile(byte[] fileData, OnUploadFile2Listener onUploadFileListener, String requesUrl) {
		_onUploadFileListener = onUploadFileListener;
		this.requestUrl = requesUrl;
		final FileUploadTask task = new FileUploadTask(fileData);
		task.execute();
	}
	
	private class FileUploadTask extends AsyncTask<Object, Integer, String>
	{
		byte[] toUploadData;

		/**
		 * Set only when the server answers with a non-200 status; it stays empty when an exception
		 * aborts the upload.
		 */
		String failMessage = "";

		public FileUploadTask( byte[] fileData)
		{
			toUploadData = fileData;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String response = "";
			String end = "\r\n";
			final String BOUNDARY = "----------------------------7d03135102b8"; 
			HttpURLConnection con = null;
			DataOutputStream ds = null;
			try {
				String boundary = "multipart/form-data; boundary=--------------------------7d03135102b8";

				final URL url = new URL(requestUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");

				con.setRequestProperty("Content-Type", boundary);

				ds = new DataOutputStream(con.getOutputStream());
				// The single part opens with the delimiter line, then its headers, a blank line,
				// the raw bytes, and finally the same delimiter followed by -- to close the body.
				ds.writeBytes(BOUNDARY + end);
				// The part is named after the current time in milliseconds plus .jpg, whatever the
				// data actually holds.
				ds.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; filename="+ System.currentTimeMillis() + ".jpg" + end);
				ds.writeBytes("Content-Type: application/octet-stream" + end);
				ds.writeBytes(end);
				ds.write(toUploadData);
				ds.writeBytes(end);
				ds.writeBytes("----------------------------7d03135102b8--" + end);
				ds.flush();

				final int statusCode = con.getResponseCode();
				// Only a 200 reply is read. For example, a 500 reply sets failMessage to "Upload
				// image failed. The http response status code is 500. The request url is ..." and
				// leaves response empty.
				if (statusCode == 200) {
					response = StreamUtility.readStream(con.getInputStream());
				}
				else {
					final StringBuilder errorMessage = new StringBuilder();
					errorMessage.append("Upload image failed. ");
					errorMessage.append("The http response status code is ");
					errorMessage.append(statusCode);
					errorMessage.append(". The request url is ");
					errorMessage.append(url);
					failMessage = errorMessage.toString();
				}

			}
			catch (Exception e) {
			}
			finally {
				// Closing the stream and disconnecting happen on every path, including after an
				// exception, so the connection is released.
				if (ds != null) {
					try {
						ds.close();
					} catch (Exception ignored) {
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}

			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			// An empty result counts as failure even after a 200 with an empty body, and in that
			// case failMessage is empty too.
			if (TextUtils.isEmpty(result)){
				_onUploadFileListener.OnUploadFileFail(failMessage);
			}else {
				_onUploadFileListener.OnUploadFileSuccess(result);
			}
		}
	}

}
