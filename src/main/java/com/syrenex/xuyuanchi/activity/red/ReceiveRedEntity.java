/*
 * Serializable record of one red packet that is carried between screens as the "mReceiveRedEntity"
 * intent extra. The receive dialog reads expired, isOpened and leftPacketsNum from it to decide
 * whether the packet can still be opened.
 */
package com.syrenex.xuyuanchi.activity.red;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiveRedEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public long spendtime;//12441263，毫秒
	public long chatid;
	public String packetsid;//"303000659",
	public long tcustId;//900000001,
	public String custId;//"200000000",
	public String nickName;//文件传输助手,
	public String blessing;//恭喜发财,
	public int type;// 1,拼手气 2,普通
	public int number;//"1",红包总个数
	public int opennumber;//"1",已经被领取红包的个数
	public String createtime;//2015-08-09 18:25:27
	public String openamount;//"15.00",
	public String amount;//"15.00",
	public int expired;//"1",0是未过期，否则过期
	public int leftPacketsNum;//"1",0没有，否则有数量
	public int isOpened;//"1",0未打开，否则已打开
	public String pickAmount;//抢到的钱数
	public ArrayList<RedRecordEntity> arrayList = new ArrayList<RedRecordEntity>();
}
