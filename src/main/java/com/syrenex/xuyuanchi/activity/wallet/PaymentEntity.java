/*
 * Holds one purse turnover record as parsed by GetRedPaymentInvokItem, keeping amounts and times
 * as the server's strings.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import java.io.Serializable;

public class PaymentEntity implements Serializable {

    private static final long serialVersionUID = 1L;


    public String amount;

    public String subject;


    public int id;


    public String createtime;


    public String leftamount;


    public String tradeno;



}
