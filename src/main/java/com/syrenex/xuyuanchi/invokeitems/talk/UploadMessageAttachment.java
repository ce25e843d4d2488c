/*
 * Uploads a byte array as a multipart/form-data POST to the chat file endpoint on a background
 * AsyncTask, then reports the parsed reply to an OnAttachedListener. The constructor builds the
 * URL and starts the task at once, so creating the object is the whole call. doInBackground writes
 * the opening boundary, the part headers, the file bytes in 1024-byte chunks and the closing
 * boundary. It then reads status, msg and the file details from the reply into a SendFileResult.
 * onPostExecute passes that result and a failure flag to the listener.
 */
package com.syrenex.xuyuanchi.invokeitems.talk;

import android.content.Context;
import android.os.AsyncTask;

import com.quavivia.android.http.utils.StreamUtility;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.SendFileResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：上传聊天过程中产生的文件
 */
public class UploadMessageAttachment {
	Context _context;
	/**
	 * Called exactly once, from onPostExecute, so it must not be null.
	 */
	OnAttachedListener _onAttachedListener;

	/**
	 * 文件上传
	 * @param fileData 文件数据
	 * @param fileName 文件名称
	 * @param context 上下文对象
	 * @param onAttachedListener 文件上传完成后的监听器
	 */
	public UploadMessageAttachment(byte[] fileData, String fileName,
			Context context, OnAttachedListener onAttachedListener) {
		_context = context;
		_onAttachedListener = onAttachedListener;
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/sendFile?"
				+ APIConfiguration.getCustIdAndToken();
		// The task runs detached, so the caller need not keep the returned instance.
		new FileUploadTask(url, fileName, fileData).execute();
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
		/**
		 * Starts as failed, so an early return or any caught exception reports failure. Only a 200
		 * reply that carries a "data" object clears it.
		 */
		boolean isFailed = true;
		SendFileResult sendResult = new SendFileResult();

		String _url;
		String _fileName;
		byte[] _fileData;

		public FileUploadTask(String url, String fileName, byte[] fileData) {
			_url = url;
			_fileName = fileName;
			_fileData = fileData;
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			HttpURLConnection conn = null;
			try {
				// A random UUID makes the boundary unlikely to appear inside the file bytes.
				String boundaryString = "--------------------------"
						+ UUID.randomUUID().toString();
				URL url = new URL(_url);
				conn = (HttpURLConnection) url
						.openConnection();
				// Chunked streaming sends the body without buffering it all to compute a
				// Content-Length.
				conn.setChunkedStreamingMode(10 * 1024);

				// Only the connect phase is bounded at 60 s, and the read timeout keeps its
				// default.
				conn.setConnectTimeout(60000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundaryString);

				StringBuilder sbHeader = new StringBuilder();
				sbHeader.append("\r\n");
				sbHeader.append("--");
				sbHeader.append(boundaryString);
				sbHeader.append("\r\n");

				OutputStream dos = conn.getOutputStream();
				dos.write(sbHeader.toString().getBytes());

				// The uploaded name is the current milliseconds, a dot, then the given name, so
				// "a.jpg" at 1234 ms becomes "1234.a.jpg".
				dos.write(("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\""
						+ DateUtils.getCurrentMills() + "." + _fileName + "\"")
						.getBytes());
				dos.write(("\r\n").getBytes());
				dos.write(("Content-Type: application/octet-stream").getBytes());
				dos.write(("\r\n").getBytes());
				// This blank line ends the part headers, and the file bytes follow directly.
				dos.write(("\r\n").getBytes());

				// Without file data the request is left unfinished and the upload counts as failed
				if (_fileData == null) {
					return null;
				}
				InputStream is = new ByteArrayInputStream(_fileData);

				byte[] buffer = new byte[1024];
				int count = 0;
				long total = 0;
				while ((count = is.read(buffer)) != -1) {
					total += count;
					// The percentage uses long arithmetic to avoid overflow. For a 2500-byte file
					// the chunks give 40, 81 and 100. An empty array reads -1 at once, so this
					// division never runs with a zero length.
					publishProgress((int) ((total * 100) / (_fileData.length)));
					dos.write(buffer, 0, count);
				}
				is.close();
				// CRLF ends the file data, then "--boundary--" closes the multipart body.
				dos.write(("\r\n").getBytes());
				StringBuilder sbEnd = new StringBuilder();
				sbEnd.append("--");
				sbEnd.append(boundaryString);
				sbEnd.append("--");
				sbEnd.append("\r\n");
				dos.write(sbEnd.toString().getBytes());
				dos.flush();

				// Reading the response code sends the request and waits for the server's reply.
				int statusCode = conn.getResponseCode();
				if (statusCode == 200) {
					// Success is decided by the HTTP code and the presence of "data", not by the
					// JSON status, which is only passed on.
					isFailed = false;
					String result = StreamUtility.readStream(conn
							.getInputStream());

					JSONObject json = new JSONObject(result);
					sendResult.setStatus(json.optInt("status"));
					sendResult.setMsg(json.optString("msg"));
					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson == null) {
						isFailed = true;
					} else {
						// Each file detail is copied only when its key exists, so missing keys
						// leave SendFileResult's own defaults.
						if (dataJson.has("filesize")) {
							String size = dataJson.optString("filesize");
							sendResult.setFileSize(size);
						}
						if (dataJson.has("filename")) {
							String size = dataJson.optString("filename");
							sendResult.setFileName(size);
						}
                        if (dataJson.has("fileid")) {
                            sendResult.setFileId(dataJson.optString("fileid"));
                        }
						if (dataJson.has("filehash")) {
							sendResult.setFileHash(dataJson.optString("filehash"));
						}
					}
				} else {
					isFailed = true;
					StringBuilder sb = new StringBuilder();
					sb.append("Upload image failed. ");
					sb.append("The http response status code is ");
					sb.append(statusCode);
					sb.append(". The request url is ");
					sb.append(_url);

				}
				conn.disconnect();
			} catch (JSONException | IOException e) {
				// Malformed JSON or any I/O error marks the upload failed, and sendResult may
				// already hold some fields.
				isFailed = true;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after doInBackground on the UI thread and reports every upload once, whether it
			// succeeded or failed.
			_onAttachedListener.onAttached(sendResult, isFailed);
		}
	}
}
