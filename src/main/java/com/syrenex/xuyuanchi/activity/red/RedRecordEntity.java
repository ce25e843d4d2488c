/*
 * Serializable holder of one record row, with public fields and no logic; money and time are kept
 * as strings.
 */
package com.syrenex.xuyuanchi.activity.red;

import java.io.Serializable;

public class RedRecordEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    public int isluck;
    public String custId;
    public String nickName;
    public String recordMoney;
    public String recordTime;
    public String thankswords; // 感谢语
}
