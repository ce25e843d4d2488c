/*
 * Serializable holder of one red packet's data, with public mutable fields and no logic; amount
 * and createtime are strings, so any parsing or arithmetic happens in the code that reads them.
 */
package com.syrenex.xuyuanchi.activity.red;

import java.io.Serializable;

public class RedEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    public int id;
    public String chatid;
    public String packetsid;
    public String custid;
    public String fcustid;
    public String createtime;//创建时间
    public String fnickname;
    public String amount;//金额
    public int number;
    public int type;
    public int opennumber;
    public int isluck;
}
