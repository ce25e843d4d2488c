/*
 * Uploads one image's bytes as a multipart POST on an AsyncTask and passes the parsed FileMessage
 * to a listener. The constructor starts the task at once, so creating the object is the upload
 * call. The request body is built by hand around a fixed boundary. The listener is called from
 * onPostExecute on the main thread with whatever FileMessage the background step produced.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.os.AsyncTask;
import android.util.Log;

import com.quavivia.android.http.utils.StreamUtility;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadDynamicBg {
	/**
	 * Called once per instance, with the result of the single upload the constructor starts.
	 */
	private IUploadFileListener  _onUploadFileListener;

	public UploadDynamicBg(byte[] fileData,IUploadFileListener onUploadFileListener){
		this._onUploadFileListener=onUploadFileListener;

		new FileUploadTask(fileData).execute();
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, FileMessage>{
		byte[] toUploadData;

		public FileUploadTask(byte[] fileData){
			toUploadData =fileData;
		}

		@Override
		protected FileMessage doInBackground(Object... arg0) {
			// Any failure, non-200 or exception, returns this FileMessage (an exception sets status
			// -1 and msg to its description), and the listener is still called.
			FileMessage fileMessage = new FileMessage();
			String newLine = "\r\n";
			HttpURLConnection connection = null;

			try{
				// Holds the whole Content-Type header value. Each delimiter line in the body is
				// two hyphens plus the boundary given here, and the closing delimiter adds two
				// more hyphens at the end.
				String boundary = "multipart/form-data; boundary=--------------------------7d03135102b8";
				String requestPath = "type=setFriendDynamicBgPic&method=eliteall.friend";

				URL url = new URL(APIConfiguration.getBaseUrl()+requestPath);

				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);

				connection.setRequestMethod("POST");

				connection.setRequestProperty("Content-Type", boundary);
				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

				outputStream.writeBytes("----------------------------7d03135102b8" + newLine); 
				// A single part named uploadedFile with a fixed file name; the raw bytes follow
				// the blank line after its headers.
				outputStream.writeBytes("Content-Disposition: form-data; name=\""+"uploadedFile"+"\"; filename=\""+"abc.jpg"+"\"" + newLine); 
				outputStream.writeBytes("Content-Type: application/octet-stream" + newLine);  
				outputStream.writeBytes(newLine);
				outputStream.write(toUploadData);
				outputStream.writeBytes(newLine); 
				outputStream.writeBytes("----------------------------7d03135102b8--" + newLine);  
				outputStream.flush(); 

				int statusCode = connection.getResponseCode();
				// Only a 200 reply is parsed, reading status, msg, fileid and filehash from the
				// top level of the JSON. Any other code leaves status untouched and puts the code
				// and URL into msg.
				if (statusCode == HttpURLConnection.HTTP_OK) {  
					InputStream is = connection.getInputStream();  
					String result = StreamUtility.readStream(is);
					JSONObject json = new JSONObject(result);
					fileMessage.status = json.optInt("status");
					fileMessage.msg = json.optString("msg");
					fileMessage.fileid = json.optString("fileid");
					fileMessage.filehash = json.optString("filehash");
				}else{
					StringBuilder errorMessage = new StringBuilder();
					errorMessage.append("Upload image failed. ");
					errorMessage.append("The http response status code is ");
					errorMessage.append(statusCode);
					errorMessage.append(". The request url is ");
					errorMessage.append(url);
					fileMessage.msg = errorMessage.toString();
				}
			}catch(Exception e){
				Log.e("UploadDynamicBg", "Upload image failed.", e);
				fileMessage.status = -1;
				fileMessage.msg = e.toString();
			}finally{
				// The connection is released on every path, whether the upload succeeds or throws.
				if (connection != null) {
					connection.disconnect();
				}
			}
			return fileMessage;
		}


		@Override
		protected void onPostExecute(FileMessage fileMessage) {
			_onUploadFileListener.OnUploadFile(fileMessage);
		}
	}
}
