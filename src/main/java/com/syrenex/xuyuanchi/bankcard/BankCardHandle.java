/*
 * Static entry points for the bank card network calls. Each one builds a single invoke item, runs
 * it through HttpRequestHandle and reports back through a small listener interface. All five
 * follow the same pattern: if the request returns an item with a parsed result, the server's
 * status and message are passed on. Otherwise the listener gets status -1 with empty strings, and
 * null in place of the bank list. Callers in this package treat status 0 as success, and the card
 * check also accepts 1000.
 */
package com.syrenex.xuyuanchi.bankcard;

import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

import java.util.ArrayList;

public class BankCardHandle {
    /**银行卡操作
     * @param bankCardNum 银行卡
     * @param bankname 银行
     * @param accountname 开户名
     * @param vercode 验证码
     * */
    public static void addBankCard(final String bankCardNum,final String bankname,final String accountname, final String vercode,final BankCardHandle.IBankCardListener mBankCardListener) {
        AddBankCardNumInvokeItem addBankCardNumInvokeItem = new AddBankCardNumInvokeItem(bankCardNum,bankname,accountname,vercode);
        // The second argument is 0 for the calls that check, bind or unbind a card, and 4 for the
        // two listing calls.
        HttpRequestHandle.onBaseRequest(addBankCardNumInvokeItem, 0,new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                // A null resultObject and a missing parsed result are reported the same way, as -1
                // with an empty message. Callers that toast only non-empty messages therefore show
                // nothing for these failures.
                if (resultObject != null) {
                    AddBankCardNumInvokeItem.AddBankCardNumInvokeItemResult Result = ((AddBankCardNumInvokeItem) resultObject).getOutPut();
                    if (Result != null) {
                        mBankCardListener.onBankCardResult(Result.status,Result.msg);
                    } else {
                        mBankCardListener.onBankCardResult(-1,"");
                    }
                } else {
                    mBankCardListener.onBankCardResult(-1,"");
                }
            }
        });
    }
    
    /**
     * Sends the card number and holder name for a server-side check before any binding. The reply
     * has the same shape as addBankCard's.
     */
    public static void checkBankCard(String bankcard,String accountname, final BankCardHandle.IBankCardListener mBankCardListener) {
        CheckBankCardInvokeItem addBankCardNumInvokeItem = new CheckBankCardInvokeItem(bankcard,accountname);
        HttpRequestHandle.onBaseRequest(addBankCardNumInvokeItem, 0,new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    CheckBankCardInvokeItem.CheckBankCardInvokeItemResult Result = ((CheckBankCardInvokeItem) resultObject).getOutPut();
                    if (Result != null) {
                        mBankCardListener.onBankCardResult(Result.status,Result.msg);
                    } else {
                        mBankCardListener.onBankCardResult(-1,"");
                    }
                } else {
                    mBankCardListener.onBankCardResult(-1,"");
                }
            }
        });
    }
    
    /**银行列表*/
    public static void getBankCardList(final BankCardHandle.IGetBankCardListListener mIGetBankCardListListener) {
        // Fetches the names of the banks a user can choose. On success cards is the parsed list,
        // which may be empty; on failure it is null.
        BankCardListInvokeItem deleteBankCardInvokeItem = new BankCardListInvokeItem();
        HttpRequestHandle.onBaseRequest(deleteBankCardInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    BankCardListInvokeItem.BankCardListInvokeItemResult Result = ((BankCardListInvokeItem) resultObject).getOutPut();
                    if (Result != null) {
                        mIGetBankCardListListener.onBankCardList(Result.status, Result.msg,Result.cardList);
                    } else {
                        mIGetBankCardListListener.onBankCardList(-1, "",null);
                    }
                } else {
                    mIGetBankCardListListener.onBankCardList(-1, "",null);
                }
            }
        });
    }
    
    /**删除银行卡
     * @param bankCardNum 银行卡号
     * @param paypassword 支付密码
     * */
    public static void deleteBankCard(String bankCardNum,String paypassword, final BankCardHandle.IBankCardListener mBankCardListener) {
        // Unbinds a card. The pay password goes into the POST body rather than the URL, as
        // DeleteBankCardNumInvokeItem sets up.
        DeleteBankCardNumInvokeItem deleteBankCardInvokeItem = new DeleteBankCardNumInvokeItem(bankCardNum,paypassword);
        HttpRequestHandle.onBaseRequest(deleteBankCardInvokeItem, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    DeleteBankCardNumInvokeItem.DeleteBankCardNumInvokeItemResult Result = ((DeleteBankCardNumInvokeItem) resultObject).getOutPut();
                    if (Result != null) {
                        mBankCardListener.onBankCardResult(Result.status, Result.msg);
                    } else {
                        mBankCardListener.onBankCardResult(-1, "");
                    }
                } else {
                    mBankCardListener.onBankCardResult(-1, "");
                }
            }
        });
    }
    
    /**我已绑定的银行卡*/
    public static void myBankCard(final BankCardHandle.IMyBankCardListener mIMyBankCardListener) {
        // Fetches the card already bound to this account as three separate strings. On failure all
        // three are empty strings rather than null.
        MyBankCardNumInvokeItem myBankCardNumInvokeItem = new MyBankCardNumInvokeItem();
        HttpRequestHandle.onBaseRequest(myBankCardNumInvokeItem, 4, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    MyBankCardNumInvokeItem.MyBankCardNumInvokeItemResult Result = ((MyBankCardNumInvokeItem) resultObject).getOutPut();
                    if (Result != null) {
                        mIMyBankCardListener.onMyBankCardResult(Result.status, Result.msg,Result.bankname,Result.bankcard,Result.accountname);
                    } else {
                        mIMyBankCardListener.onMyBankCardResult(-1, "","","","");
                    }
                } else {
                    mIMyBankCardListener.onMyBankCardResult(-1, "","","","");
                }
            }
        });
    }
    
    /**
     * Shared by add, check and delete, which each report only a status and a message.
     */
    public interface IBankCardListener {
        public void onBankCardResult(int status,String msg);
    }
    
    /**
     * cards is null only in the failure branches; otherwise it is the result's list.
     */
    public interface IGetBankCardListListener {
        public void onBankCardList(int status,String msg,ArrayList<String> cards);
    }
    
    public interface IMyBankCardListener {
        public void onMyBankCardResult(int status,String msg,String bankname,String bankcard,String accountname);
    }
}
