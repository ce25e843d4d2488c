/*
 * Wraps the red-packet HTTP calls (create, send, pick, open, thank) so screens only deal with
 * listener callbacks. Each method builds the matching invoke item and hands it to
 * HttpRequestHandle.onBaseRequest. The returned object is then cast back to that item type, and
 * its deserialized output is read. A null result object means the request failed, and it is
 * reported to the listener as status -1 with the fail reason. No state is kept between calls, so
 * the static and instance methods behave alike.
 */
package com.syrenex.xuyuanchi.activity.red;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;

public class RedHandler {
    
    /**
     * Callback for createRed; packetsid is the empty string whenever status is -1.
     */
    public interface ICreateRedListener{
        public void onCreateRedResult(String packetsid,int status,String reason);
    }
    
    /**
     * Checks connectivity first; with no network it only shows a toast and returns, so the
     * listener is not called in that case.
     */
    public void createRed(String total_money,String red_count,int red_type,String red_content,String paypassword,final ICreateRedListener mCreateRedListener){
        if( !Utils.isNetworkConnected(QYXApplication.getAppContext()) ){
            QYXApplication. showToast(R.string.network_disable);
            return;
        }
        CreateRedInvokItem item = new CreateRedInvokItem(total_money,red_count,red_type,red_content,paypassword);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                  // A result object whose output was deserialized passes on the server's
                  // packetsid, status and msg; the return keeps the fallback below from firing a
                  // second callback.
                  if (resultObject != null) {
                      CreateRedInvokItem.CreateRedInvokItemResult result = ((CreateRedInvokItem) resultObject).getOutput();
                      if (result != null) {
                          mCreateRedListener.onCreateRedResult(result.packetsid, result.status, result.msg);
                          return;
                      }
                  }
                  // Reached when the request failed or produced no output: empty packetsid, status
                  // -1 and the transport's fail reason.
                  mCreateRedListener.onCreateRedResult("", -1, failReason);
            }
        });
    }
    
    //发送红包
    public interface ISendRedResult{
        public void onSendResult(int status,String msg);
    }
    
    /**
     * Posts an already created packet to a chat; chattype is passed through unchanged as the
     * target type.
     */
    public void sendRed(String packetsid,String chatid,int chattype,final ISendRedResult mSendRedResult){
        SendRedInvokItem item = new SendRedInvokItem(packetsid,chatid,chattype);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    SendRedInvokItem.SendRedInvokItemResult result = ((SendRedInvokItem) resultObject).getOutput();
                    if (result != null) {
                        mSendRedResult.onSendResult(result.status, result.msg);
                    }
                } else {
                    // A null result object means the request itself failed; status -1 carries the
                    // transport's fail reason.
                    mSendRedResult.onSendResult(-1, failReason);
                }
            }
        });
    }
    
    public interface IPickRedListener{
        public void onPickRed(int status,String reason,ReceiveRedEntity mReceiveRedEntity);
    }
    
    /**
     * Static, as it uses no instance state; reports the server's status, message and
     * ReceiveRedEntity, or -1 with a null entity when the request fails.
     */
    public static void pickRed(String packetsid,final IPickRedListener mPickRedListener){
        PickRedInvokItem item = new PickRedInvokItem(packetsid);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    PickRedInvokItem.PickRedInvokItemResult result = ((PickRedInvokItem) resultObject).getOutput();
                    
                    if (result != null) {
                        mPickRedListener.onPickRed(result.status, result.msg, result.mReceiveRedEntity);
                    }
                } else {
                    mPickRedListener.onPickRed(-1, failReason,null);
                }
            }
        });
    }
    
    public interface IOpenRedListener{
        public void onOpenRed(int status,String reason,ReceiveRedEntity mReceiveRedEntity);
    }
    /**
     * Same flow as pickRed but through OpenRedInvokItem; the entity is null on the -1 failure
     * path.
     */
    public void openRed(String packetsid,final IOpenRedListener mOpenRedListener){
        OpenRedInvokItem item = new OpenRedInvokItem(packetsid);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    OpenRedInvokItem.OpenRedInvokItemResult result = ((OpenRedInvokItem) resultObject).getOutput();
                    if (result != null) {
                        mOpenRedListener.onOpenRed(result.status, result.msg, result.mReceiveRedEntity);
                    }
                } else {
                    mOpenRedListener.onOpenRed(-1, failReason,null);
                }
            }
        });
    }
    
    public interface ITanksRedListener{
        public void onResult(int status,String reason);
    }
    /**
     * Sends a thank-you text for a packet and reports only status and message, with -1 carrying
     * the transport's fail reason.
     */
    public static void returnTanksRed(String packetsid,String thankswords,final ITanksRedListener tanksRedListener){
        ReturnThanksRedInvokItem item = new ReturnThanksRedInvokItem(packetsid,thankswords);
        HttpRequestHandle.onBaseRequest(item, 0, new HttpRequestHandle.IRequestResultListener() {
            @Override
            public void onResult(Object resultObject, boolean isCache, String failReason) {
                if (resultObject != null) {
                    ReturnThanksRedInvokItem.ReturnThanksRedInvokItemResult result = ((ReturnThanksRedInvokItem) resultObject).getOutput();
                    if (result != null) {
                        tanksRedListener.onResult(result.status,result.msg);
                    }
                } else {
                    tanksRedListener.onResult(-1,failReason);
                }
            }
        });
    }
}
