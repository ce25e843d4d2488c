/*
 * Integer codes for the two group kinds: normal and funds groups.
 */
package com.syrenex.xuyuanchi.activity.group;

public class GroupType {
    public static final int NORMAL_GROUP = 1;// 普通群
    public static final int AMOUNT_GORUP = 2;// 资金群
}
