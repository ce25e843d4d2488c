/*
 * Process-wide singleton holding the login state that message building reads: cust id, auth,
 * token, a logout flag and the previous user's id. getInstance uses double-checked locking on a
 * volatile field, so exactly one instance is created. The fields are public, so the getters and
 * setters are not the only way to read or write them.
 */
package com.pelvalor.android.message;

public class PushServiceShareData {
    private static volatile PushServiceShareData instance = null;
    public static PushServiceShareData getInstance() {
        if (instance == null) {
            synchronized (PushServiceShareData.class) {
                if (instance == null) {
                    instance = new PushServiceShareData();
                }
            }
        }
        return instance;
    }
    // application is_logout判断退出登录
    public boolean is_logout = true;
    // 上次退出的用户ID
    public String old_cust_id;
    public void setIsLogout(boolean logout) {
        this.is_logout = logout;
    }
    public boolean getIsLogout() {
        return this.is_logout;
    }
    public void setOldCustId(String oldCustId) {
        this.old_cust_id = oldCustId;
    }
    public String getOldCustId() {
        return this.old_cust_id;
    }
    // application cust_id
    public String cust_id;
    public void setCustId(String custId) {
        this.cust_id = custId;
    }
    /**
     * Null until set. MessageUtils parses it with Long.parseLong, so it must be numeric before any
     * packet is built.
     */
    public String getCustId() {
        return this.cust_id;
    }
    // application token
    public String token;
    public void setToken(String token) {
        this.token = token;
    };
    public String getToken() {
        return this.token;
    };
   
    
    
    // auth;
    public String auth;
    /**
     * Sent as login_auth in login, heartbeat and chat-send packets.
     */
    public  String getAuth() {
        return auth;
    };
    public void setAuth(String _auth) {
        this.auth = _auth;
    }
    
}
