/*
 * Builds server URLs by appending fixed paths and query strings to a base URL read from the
 * api.base.url system property, falling back to a built-in default when it is unset. Session-bound
 * URLs add the access token and customer id from QYXApplication, and file URLs fill the file id
 * and hash into MessageFormat placeholders.
 */
package com.syrenex.xuyuanchi.configuration;

import com.syrenex.xuyuanchi.QYXApplication;

import java.text.MessageFormat;

/**
 * 服务器URL配置
 */
public class APIConfiguration {
	public static String getApiRootUrl(){
		String token_custid = "";
        token_custid += "_token=" + QYXApplication.getAccessToken();
        token_custid += "&_custid=" + QYXApplication.getCustId();
        
        return getBaseUrl() + token_custid + "&";
	}
	
	public static String getCustIdAndToken(){
		return "_token=" + QYXApplication.getAccessToken()+ "&_custid=" + QYXApplication.getCustId();
	}
	
	public static String getBaseUrl() {
		return System.getProperty("api.base.url", "http://api.app.example/");
	}
	
	/*
	 * 获取文件下载地址
	 * {0}:file_id;{1}:file_hash
	 */
	public static String getFileDownloadPath(String file_id, String file_hash){
		return MessageFormat.format(getFileDownloadPath(), file_id, file_hash);
	}
	public static String getFileDownloadPath(){
		return getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}";
	}
	
	public static String getFileDownloadBySize(String file_id, String file_hash, int w, int h){
		// Width and height are joined into the pattern text rather than passed as MessageFormat
		// arguments, so 1200 stays 1200 instead of becoming a locale-grouped 1,200.
		return MessageFormat.format(getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}&w=" + w + "&h=" + h, file_id, file_hash);
	}
	
	public static String getFileSmallDownloadPath(String file_id, String file_hash){
		return MessageFormat.format(getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}&w=128&h=128", file_id, file_hash);
	}
	
	public static String getAvatarUrlNormal(String cust_id, int type){
		return getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&w=128&h=128&type=" + type;
    }
	
	public static String getAvatarUrlBig(String cust_id, int type) {
		return getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&type=" + type;
	}
	
	public static String getAvatarUrlBySize(String cust_id, int type, int width, int height) {
		return getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&w=" + width + "&h=" + height + "&type=" + type;
	}
}
