package com.quavivia.android.http.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quavivia.android.http.common.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files of one application folder on external storage: album pictures, recordings named by time
 * and downloads.
 */
public class FileUtils {
	/**
	 * Extension (with its dot) to MIME type.
	 */
	public static final String[][] MIME_MapTable = { { ".3gp", "video/3gpp" }, { ".amr", "audio/amr" },
			{ ".apk", "application/vnd.android.package-archive" }, { ".avi", "video/x-msvideo" },
			{ ".bmp", "image/bmp" }, { ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".gif", "image/gif" }, { ".htm", "text/html" }, { ".html", "text/html" },
			{ ".jpeg", "image/jpeg" }, { ".jpg", "image/jpeg" }, { ".m4a", "audio/mp4a-latm" },
			{ ".mp3", "audio/x-mpeg" }, { ".mp4", "video/mp4" }, { ".pdf", "application/pdf" },
			{ ".png", "image/png" }, { ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".rar", "application/x-rar-compressed" }, { ".txt", "text/plain" }, { ".wav", "audio/x-wav" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".zip", "application/zip" } };

	private String mAppName;

	public FileUtils() {
		this("QuaviVia");
	}

	public FileUtils(String appName) {
		mAppName = appName;
	}

	private File GetDir(String name) {
		File dir = new File(SystemUtil.GetExternalStorageDir() + mAppName + File.separator + name);
		dir.mkdirs();
		return dir;
	}

	public File getAlbumDir() {
		return GetDir("album");
	}

	/**
	 * A new file named by the current time, in the folder of its extension.
	 */
	public File getFileByTime(String ext) {
		return new File(GetDir(ext), System.currentTimeMillis() + "." + ext);
	}

	/**
	 * The download folder, relative to external storage.
	 */
	public String getFileDownloadPath() {
		return File.separator + mAppName + File.separator + "download" + File.separator;
	}

	/**
	 * Where a download of key (a url or a file hash) with this extension is kept.
	 */
	public File getFile(String key, String ext) {
		return new File(GetDir("download"), Utils.md5(key) + "." + ext);
	}

	/**
	 * Like downloadFile1, but a file already downloaded there is used as it is.
	 */
	public String downloadFile(String url, String ext, String fileName, IDownloadProgress progress) {
		File file = TargetFile(url, ext, fileName);
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		return downloadFile1(url, ext, fileName, progress);
	}

	/**
	 * Downloads url into the download folder, as fileName or, without one, as getFile(url, ext).
	 * Returns the local path, or null when the download failed.
	 */
	public String downloadFile1(String url, String ext, String fileName, IDownloadProgress progress) {
		File file = TargetFile(url, ext, fileName);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long total = con.getContentLength();
			long down = 0;
			InputStream in = con.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						down += len;
						if (progress != null) {
							progress.onProgress(total, down);
						}
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	private File TargetFile(String url, String ext, String fileName) {
		return TextUtils.isEmpty(fileName) ? getFile(url, ext) : new File(GetDir("download"), fileName);
	}

	/**
	 * Whether two files hold the same bytes.
	 */
	public boolean compareFileIden(File a, File b) {
		if (a.length() != b.length()) {
			return false;
		}
		try {
			return FileMd5(a).equals(FileMd5(b));
		} catch (Exception e) {
			return false;
		}
	}

	private String FileMd5(File file) throws Exception {
		java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		in.close();
		return new java.math.BigInteger(1, digest.digest()).toString(16);
	}

	/**
	 * Compresses the bitmap, saves it at path and returns the saved bytes (null on failure).
	 */
	public byte[] compressPicAndSaveReturnBytes(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(format, quality, bytes);
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(bytes.toByteArray());
			} finally {
				out.close();
			}
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
