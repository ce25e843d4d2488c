package com.syrenex.xuyuanchi.callback;

/**
 * Lets fragments report an unread count and reminder kind for a given tab.
 */
public interface FragmentCallBack {
	// 未读消息提醒标示
    static enum REMINDTYPE {
    	//未读消息提醒标示,
    	TAB_REMIND_NEW_MSG,
    	//新动态
    	TAB_REMIND_NEW_DISCOVER;
    }
	
	// tab标签列表
    static enum TABTYPE {
    	TAB_TALK_MSG,//消息
    	TAB_CONTACTS,//联系人
    	TAB_APP,//应用
    	TAB_ME;//我的
    }
    
	/**
	 * 更新界面消息
	 * @param msgCount 消息总数
	 */
	void updateTabMsg(TABTYPE tabtype, REMINDTYPE type, int msgCount);
}
