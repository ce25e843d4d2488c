/*
 * Keeps per-account settings and small cached data in an Android SharedPreferences file named
 * config_ plus the customer id, and supplies file paths for a shared picture and voice recordings.
 * Each setter opens an editor, puts one key and commits synchronously, while each getter reads the
 * same key with a fixed default, so reading before any write returns that default. Instances built
 * with the same customer id read and write the same file. A static single-thread executor is also
 * exposed for work that must run one task at a time.
 */
package com.syrenex.xuyuanchi.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.quavivia.android.http.common.SystemUtil;
import com.syrenex.xuyuanchi.QYXApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QYXIMConfiguration {
	
	/**
	 * Set once in the constructor as the external storage directory from SystemUtil plus the
	 * package name and a separator, and getRecorderPath builds on it.
	 */
	public final String root_path;
	
	private SharedPreferences sharePreferences;
	
	public String getSharePicPath(){
		// Points at the root of external storage rather than at root_path, and is the same for
		// every account.
		return Environment.getExternalStorageDirectory() + "/share.jpg";
	}
	
	public String getRecorderPath(){
		// Returns the same file path on every call, so all callers share one recording location
		// for this app.
		return root_path + "record.amr";
	}

	public QYXIMConfiguration(String custid) {
		
		String applicationName=QYXApplication.getAppContext().getPackageName();
		// MODE_PRIVATE keeps the file to this app, and a different custid gives a differently
		// named file, so each account's settings stay apart.
		sharePreferences = QYXApplication.getAppContext().getSharedPreferences("config_"+custid, Context.MODE_PRIVATE);
		root_path = SystemUtil.GetExternalStorageDir() + applicationName + File.separator;
	}
	
	/**
	 * 设置消息的震动模式
	 * @param shake
	 */
	public void setMsgShake(int shake) {
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("shake", shake);
        // commit writes to disk before returning and its success flag is ignored here; every
        // setter in this class follows the same pattern.
        editor.commit();
	}
	
	/**
	 * 设置消息的声音模式
	 * @param voice
	 */
	public void setMsgVoice(int voice) {
		 SharedPreferences.Editor editor = sharePreferences.edit();
	     editor.putInt("voice", voice);
	     editor.commit();
	}
	
	/**
	 * 设置消息的通知模式
	 * @param is_notice
	 */
	public void setMsgNotic(int is_notice) {
		 SharedPreferences.Editor editor = sharePreferences.edit();
	     editor.putInt("is_notice", is_notice);
	     editor.commit();
	}
	
	/**
	 * Notice and voice default to 1 and shake to 0 when the account has never stored a value.
	 */
	public int getMsgNotice(){
		return sharePreferences.getInt("is_notice", 1);
	}
	
    public int getMsgShake(){
        return sharePreferences.getInt("shake", 0);
    }
	
	public int getMsgVoice(){
		return sharePreferences.getInt("voice", 1);
	}
	
	
	/**
	 * Returns 0 until setFriendLastUpdateId has stored a value for this account.
	 */
	public long getFriendLastUpdateId(){
	   return sharePreferences.getLong("friendLastUpdateId", 0);
	}
	
	public void setFriendLastUpdateId(long last_update_id){
	    SharedPreferences.Editor editor = sharePreferences.edit();
	    editor.putLong("friendLastUpdateId", last_update_id);
	    editor.commit();
	}
	
	public String getUserSignature(){
		return sharePreferences.getString("UserSignature", "");
	 }
	 
	public void setUserSignature(String UserSignature){
		SharedPreferences.Editor editor = sharePreferences.edit();
	    editor.putString("UserSignature", UserSignature);
	    editor.commit();
	}
	
	
	public void setIsFirstLogin(boolean isfirstlogin) {
		SharedPreferences.Editor editor = sharePreferences.edit();
	    editor.putBoolean("is_first_login", isfirstlogin);
	    editor.commit();
	}
	
	public boolean getIsFirstLogin() {
	    // Defaults to false, so an account with no stored flag reads as not first login.
	    return sharePreferences.getBoolean("is_first_login", false);
	}

	public int getUnreadChatMsgCount(){
	    return sharePreferences.getInt("unreadChatMsgCount", 0);
	}
	
	public void setUnreadChatMsgCount(int val){
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("unreadChatMsgCount", val);
        editor.commit();
	}
	
	public void setIsNewFriend(int val){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("new_friend", val);
        editor.commit();
	}
	
	public int getIsNewFriend(){
	    return sharePreferences.getInt("new_friend", 0);
	}
	
	public int getDynamicUnreadMsgCount(){
	    return sharePreferences.getInt("dynamic_unread_count", 0);
	}
	public void setDynamicUnreadMsgCount(int dynamic_unread_count){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("dynamic_unread_count", dynamic_unread_count);
        editor.commit();
	}
	
	public String getDynamicUnreadMsgCustId(){
	    return sharePreferences.getString("dynamic_unread_custid", "");
	}
	
	public void setDynamicUnreadMsgCustId(String dynamic_unread_custid){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("dynamic_unread_custid", dynamic_unread_custid);
        editor.commit();
	}
	
	public String getDynamicLastSendCustId(){
	    return sharePreferences.getString("last_send_dynamic_cust_id", "");
	}
	
	public void setDynamicLastSendCustId(String last_send_dynamic_cust_id){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("last_send_dynamic_cust_id", last_send_dynamic_cust_id);
        editor.commit();
	}

	
	public void setDynamicBg(String dynamicBg) {
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("dynamicBg", dynamicBg);
        editor.commit();  	    
	}
	
	public String getDynamicBg(){
	    return  sharePreferences.getString("dynamicBg", "");  
	}
	
	public void setContactsJson(String contacts_json){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("contacts_json", contacts_json);
        editor.commit();
	}
	
	public String getContactsJson(){
	   return sharePreferences.getString("contacts_json", "");
	}
	
	public void setSelectedCompanyId(int company_id){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("company_id", company_id);
        editor.commit();
	}
	
	public void setSelectedCompany(String company_name){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("company_name", company_name);
        editor.commit();
	}
	
	public String getSelectedCompany(){
	   return sharePreferences.getString("company_name", "");
	}
	
	public int getSelectedCompanyId(){
	   return sharePreferences.getInt("company_id", 0);
	}
	
	public void setStrangerFriendsJson(String cust_id, String friends_remark_json){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        // The key is friends_remark_json_ plus cust_id, so each contact gets its own entry;
        // cust_id 42 uses friends_remark_json_42.
        editor.putString("friends_remark_json_"+cust_id, friends_remark_json);
        editor.commit();
	}
	
	public String getStrangerFriendsJson(String cust_id){
		return sharePreferences.getString("friends_remark_json_"+cust_id, "");
	}
	
	public void setFriendsRemarkName(String cust_id, String remarkName){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        // cust_id 42 maps to the key remark_name42, with no separator between prefix and id.
        editor.putString("remark_name"+cust_id, remarkName);
        editor.commit();
	}
	
	public String getFriendsRemarkName(String cust_id){
		return sharePreferences.getString("remark_name"+cust_id, "");
	}
	
	public int getKeyBoardHeight(){
		// Returns 0 until a height has been stored.
		return sharePreferences.getInt("key_board_height", 0);
	}
	
	public void setKeyBoardHeight(int key_board_height){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putInt("key_board_height", key_board_height);
        editor.commit();
	}

	public String getCustomFaceJson(String cust_id) {
		return sharePreferences.getString("custom_face_json_"+cust_id, "");
	}
	
	public void setCustomFaceJson(String cust_id, String custom_face_json){
	    SharedPreferences.Editor editor = sharePreferences.edit();
        // Stored per contact under custom_face_json_ plus cust_id, inside this account's file.
        editor.putString("custom_face_json_"+cust_id, custom_face_json);
        editor.commit();
	}

    /**
     * Static, so one executor and its single worker thread serve every instance; submitted tasks
     * run one after another in submission order.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

}
