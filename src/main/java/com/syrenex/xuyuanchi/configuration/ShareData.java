/*
 * Holds UI state such as the current page and chat id in static fields, reached through a lazily
 * created singleton whose accessors only read and write those statics.
 */
package com.syrenex.xuyuanchi.configuration;

import com.syrenex.xuyuanchi.QYXApplication;

/*
 * 用于存储一些UI级别的状态的，全局变量
 */
public class ShareData {
    public static boolean IS_TAB_PAGE = false;

    public static QYXApplication.PAGE CUR_PAGE; // 当前页面
	public static String CUR_CHAT_ID;
    private static volatile ShareData instance = null;
    public static ShareData getInstance(){
    	// Double-checked locking on the volatile field creates one instance even when threads race
    	// on the first call.
    	if(instance == null){
    		synchronized (ShareData.class) {
    			if(instance == null){
    				instance = new ShareData();
    			}
			}
    		
    	}
    	return instance;
    }
	public void setChatId(String chat_id){
    	CUR_CHAT_ID = chat_id;		
    }
	public String getChatId(){
    	return CUR_CHAT_ID;
	}
    public void setCurPage(QYXApplication.PAGE page){
    	CUR_PAGE = page;		
    }
	public QYXApplication.PAGE getCurPage(){
    	return CUR_PAGE;
	}

}
