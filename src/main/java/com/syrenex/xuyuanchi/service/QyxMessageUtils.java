/*
 * Converts chat messages between in-memory content models and JSON, and fetches media attachments
 * for received messages. sendMsgContentJson flattens an outgoing message's model into wire fields
 * chosen by msg_content_type. getContentModel rebuilds a model from those same wire fields, while
 * gsonToContentModel builds one by mapping a JSON object straight onto the model class.
 * downloadMsgEnclosure passes a file id and hash to a background task, which saves voice or image
 * data and then records the local path against the message's database row through the shared
 * TalkMsgManager.
 */
package com.syrenex.xuyuanchi.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgAudioModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCradModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCrowdFundsModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgCrowdFundsSystemModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgFileModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgGifModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgImageModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgLocationModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedSystemModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRevokeMsgModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgTextModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgTransferModel;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class QyxMessageUtils extends MessageUtils {
    /**
     * Shared with the download task, whose onPostExecute uses it to write the saved file path back
     * to the stored message.
     */
    private TalkMsgManager mTalkMsgManager = new TalkMsgManager();
    /**
     * Built once per instance from the application's name; the inner task calls downloadFile1 on
     * it from a background thread.
     */
    private FileUtils fileUtils = new FileUtils(QuaviViaApplication.getInstance().getAppName());

    // 构造发送消息的内容 JSON
    @Override
    protected JSONObject sendMsgContentJson(QyxMsg mQyxMsg) {
        // Stays empty and is still returned in three cases: the message is null, its model is
        // null, or msg_content_type is not one of the nine types handled below. Callers therefore
        // never receive null.
        JSONObject jsonObject = new JSONObject();
        if (mQyxMsg != null && mQyxMsg.baseContentModel != null) {
            // Only JSONException is caught here. The casts below assume the model's class matches
            // msg_content_type, and a mismatch raises a ClassCastException that leaves this
            // method. If a put fails midway, the object is returned with the fields written before
            // the failure.
            try {
                //文本消息
                if (mQyxMsg.msg_content_type == 1) {
                    jsonObject.put("content", ((MsgTextModel) mQyxMsg.baseContentModel).getContent());
                }
                //图片消息
                else if (mQyxMsg.msg_content_type == 2) {
                    MsgImageModel imageModel = (MsgImageModel) mQyxMsg.baseContentModel;
                    // Without an attachment, the image message is sent as an empty object. For
                    // example, file id "a", hash "h", height "640" and width "480" give
                    // {"fileid":"a","filehash":"h","height":"640","width":"480"}.
                    AttachModel attachModel = (AttachModel) imageModel.getAttachmentModel();
                    if (attachModel != null) {
                        jsonObject.put("fileid", attachModel.getFileId());
                        jsonObject.put("filehash", attachModel.getFileHash());
                        jsonObject.put("height", attachModel.getPic_height());
                        jsonObject.put("width", attachModel.getPic_width());
                    }
                }
                //GIF 消息
                else if (mQyxMsg.msg_content_type == 16) {
                    MsgGifModel msgGifModel = (MsgGifModel) mQyxMsg.baseContentModel;
                    // The GIF's name travels under the "content" key; getContentModel reads it
                    // back from the same key into setGifName.
                    jsonObject.put("content", msgGifModel.getGifName());
                    jsonObject.put("fileid", msgGifModel.getFileId());
                    jsonObject.put("filehash", msgGifModel.getFileHash());
                }
                //位置消息
                else if (mQyxMsg.msg_content_type == 17){
                    MsgLocationModel locationModel = (MsgLocationModel) mQyxMsg.baseContentModel;
                    jsonObject.put("latitude", locationModel.getLatitude());
                    jsonObject.put("longitude", locationModel.getLongitude());
                    jsonObject.put("content", locationModel.getContent());
                }
                //名片消息
                else if (mQyxMsg.msg_content_type == 31){
                    MsgCradModel cradModel = (MsgCradModel) mQyxMsg.baseContentModel;
                    jsonObject.put("cust_id", cradModel.getCustId());
                    jsonObject.put("cust_name", cradModel.getCustName());
                    jsonObject.put("crad_type", cradModel.getCradType());
                }
                //红包消息
                else if (mQyxMsg.msg_content_type == 32){
                    MsgRedModel msgRedModel = (MsgRedModel) mQyxMsg.baseContentModel;
                    jsonObject.put("content", msgRedModel.getContent());
                    jsonObject.put("packetsid", msgRedModel.getPacketsid());
                }
                //文件消息
                else if (mQyxMsg.msg_content_type == 6){
                    MsgFileModel msgFileModel = (MsgFileModel) mQyxMsg.baseContentModel;
                    AttachModel attachModel = (AttachModel) msgFileModel.getAttachmentModel();
                    if (attachModel != null) {
                        jsonObject.put("fileid", attachModel.getFileId());
                        jsonObject.put("filehash", attachModel.getFileHash());
                    }
                    // Name and size are written even when the attachment is missing, unlike the
                    // image branch, where nothing is written in that case.
                    jsonObject.put("name", msgFileModel.getName());
                    jsonObject.put("size", msgFileModel.getSize());
                }
                //音频消息
                else if (mQyxMsg.msg_content_type == 4){
                    MsgAudioModel audioModel = (MsgAudioModel) mQyxMsg.baseContentModel;
                    AttachModel attachModel = (AttachModel) audioModel.getAttachmentModel();
                    if (attachModel != null) {
                        jsonObject.put("fileid", attachModel.getFileId());
                        jsonObject.put("filehash", attachModel.getFileHash());
                    }
                    // Duration goes out as "second"; getContentModel reads it back with optInt, so
                    // a missing value becomes 0.
                    jsonObject.put("second", audioModel.getSecond());
                }
                //众筹消息
                else if (mQyxMsg.msg_content_type == 28){

                    MsgCrowdFundsModel crowdFundsModel= (MsgCrowdFundsModel) mQyxMsg.baseContentModel;
                    jsonObject.put("amount", crowdFundsModel.getAmount());
                    jsonObject.put("fundid", crowdFundsModel.getFundId());
                    jsonObject.put("content", crowdFundsModel.getContent());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    protected BaseContentModel getContentModel(int msgContentType, JSONObject jsonObject) {
        // Stays null for any type not matched below, and that null is what the caller receives.
        BaseContentModel contentModel = null;
        //文本
        if (msgContentType == 1) {
            // optString returns an empty string for an absent key, so throughout this method
            // missing fields become "" rather than null.
            contentModel = new MsgTextModel();
            ((MsgTextModel) contentModel).setContent(jsonObject.optString("content"));
        }
        //图片
        else if (msgContentType == 2) {
            contentModel = new MsgImageModel();
            // Height and width are read as strings even if the sender wrote numbers, since
            // optString converts the stored value to text.
            AttachModel attachModel = new AttachModel();                   // 图片多了一个附件对象  , 但字符串不多一个对象
            attachModel.setFileHash(jsonObject.optString("filehash"));
            attachModel.setFileId(jsonObject.optString("fileid"));
            attachModel.setPic_height(jsonObject.optString("height"));
            attachModel.setPic_width(jsonObject.optString("width"));
            ((MsgImageModel) contentModel).setAttachmentModel(attachModel);
        }
        //GIF
        else if (msgContentType == 16) {
            contentModel = new MsgGifModel();
            ((MsgGifModel) contentModel).setGifName(jsonObject.optString("content"));
            // The has checks leave the GIF's hash and id unset when the JSON lacks them, instead
            // of filling them with empty strings as the other branches do.
            if (jsonObject.has("filehash")) {
                ((MsgGifModel) contentModel).setFileHash(jsonObject.optString("filehash"));
            }
            if (jsonObject.has("fileid")) {
                ((MsgGifModel) contentModel).setFileId(jsonObject.optString("fileid"));
            }
        }
        //位置
        else if (msgContentType == 17){
            contentModel = new MsgLocationModel();
            ((MsgLocationModel) contentModel).setLatitude(jsonObject.optString("latitude"));
            ((MsgLocationModel) contentModel).setLongitude(jsonObject.optString("longitude"));
            ((MsgLocationModel) contentModel).setContent(jsonObject.optString("content"));
        }


        //名片
        else if (msgContentType == 31){
            // crad_type is read with optInt, so an absent or non-numeric value becomes 0.
            contentModel = new MsgCradModel();
            ((MsgCradModel) contentModel).setCustId(jsonObject.optString("cust_id"));
            ((MsgCradModel) contentModel).setCustName(jsonObject.optString("cust_name"));
            ((MsgCradModel) contentModel).setCradType(jsonObject.optInt("crad_type"));
        }
        //红包
        else if (msgContentType == 32){
            contentModel = new MsgRedModel();
            ((MsgRedModel) contentModel).setPacketsid(jsonObject.optString("packetsid"));
            ((MsgRedModel) contentModel).setContent(jsonObject.optString("content"));
        }

        // 文件消息
        else if (msgContentType == 6){
            contentModel = new MsgFileModel();
            // An attachment object is always attached to file and audio models, even when fileid
            // and filehash are absent and end up empty. downloadMsgEnclosure then stops at its
            // empty-string check.
            AttachModel attachModel = new AttachModel();
            attachModel.setFileHash(jsonObject.optString("filehash"));
            attachModel.setFileId(jsonObject.optString("fileid"));

            ((MsgFileModel) contentModel).setName(jsonObject.optString("name"));
            ((MsgFileModel) contentModel).setSize(jsonObject.optString("size"));
            ((MsgFileModel) contentModel).setAttachmentModel(attachModel);
        }
        //音频消息
        else if (msgContentType == 4){
            contentModel = new MsgAudioModel();
            ((MsgAudioModel) contentModel).setSecond(jsonObject.optInt("second"));

            AttachModel attachModel = new AttachModel();
            attachModel.setFileHash(jsonObject.optString("filehash"));
            attachModel.setFileId(jsonObject.optString("fileid"));

            ((MsgAudioModel) contentModel).setAttachmentModel(attachModel);
        }
        //系统红包消息
        else if (msgContentType==33){
            // Types 33, 7, 29 and 60 are decoded here but have no branch in sendMsgContentJson, so
            // this class decodes them and never encodes them.
            contentModel = new MsgRedSystemModel();
            ((MsgRedSystemModel) contentModel).setContent(jsonObject.optString("content"));
        }
        //众筹消息
        else if (msgContentType == 28){
            contentModel = new MsgCrowdFundsModel();
            ((MsgCrowdFundsModel) contentModel).setAmount(jsonObject.optString("amount"));
            ((MsgCrowdFundsModel) contentModel).setFundId(jsonObject.optString("fundid"));
            ((MsgCrowdFundsModel) contentModel).setContent(jsonObject.optString("content"));
        }
        //撤回消息
        else  if (msgContentType == 7){
            // A revoke message keeps only the sender's id, taken from from_cust_id.
            contentModel= new MsgRevokeMsgModel();
            ((MsgRevokeMsgModel)contentModel).setFromCustId(jsonObject.optString("from_cust_id"));
        }
        //转账消息
        else if (msgContentType == 29){
            contentModel=new MsgTransferModel();
            ((MsgTransferModel) contentModel).setAmount(jsonObject.optString("amount"));
            ((MsgTransferModel)contentModel).setTurnoverid(jsonObject.optString("turnoverid"));
            ((MsgTransferModel)contentModel).setMemo(jsonObject.optString("memo"));
        }
        //众筹系统消息
        else if (msgContentType == 60){
            contentModel=new MsgCrowdFundsSystemModel();
            ((MsgCrowdFundsSystemModel) contentModel).setFundId(jsonObject.optString("fundid"));
            ((MsgCrowdFundsSystemModel) contentModel).setContent(jsonObject.optString("content"));
        }
        // This method reads the wire keys written by sendMsgContentJson, such as "fileid" and
        // "height". gsonToContentModel instead depends on the model's own field names.
        return contentModel;

    }

        @Override
        protected BaseContentModel gsonToContentModel(int content_type,
                                                      JSONObject jsonObject) {


            // A new Gson instance is made on every call. Each branch maps the whole JSON object
            // onto the model class chosen by content_type, so the JSON keys must match the model's
            // serialized field names rather than the wire keys used by getContentModel.
            Gson gson = new Gson();
            // Remains null for unmatched types, and the attachment step below is then skipped.
            BaseContentModel baseContentModel= null;
            Type mainMapType=null;
            if(content_type==1){
                mainMapType = new TypeToken<MsgTextModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);

            }else if(content_type==2){
                mainMapType = new TypeToken<MsgImageModel>() {}.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            }else if(content_type==4){
                mainMapType = new TypeToken<MsgAudioModel>() {}.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            }else if(content_type==17){
                mainMapType = new TypeToken<MsgLocationModel>() {}.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            }else if (content_type == 31) {
                mainMapType = new TypeToken<MsgCradModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            } else if (content_type ==6){
                mainMapType = new TypeToken<MsgFileModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            } else if (content_type ==16){
                mainMapType = new TypeToken<MsgGifModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            } else if (content_type ==32){
                mainMapType = new TypeToken<MsgRedModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            } else if (content_type ==28){
                mainMapType = new TypeToken<MsgCrowdFundsModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            } else if (content_type == 33){
                mainMapType = new TypeToken<MsgRedSystemModel>() {
                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            } else if (content_type == 7){
                mainMapType=new TypeToken<MsgRevokeMsgModel>() {

                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            }else if (content_type == 29){
                mainMapType=new TypeToken<MsgTransferModel>() {

                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            }else if (content_type == 60){
                mainMapType=new TypeToken<MsgCrowdFundsSystemModel>() {

                }.getType();
                baseContentModel = gson.fromJson(jsonObject.toString(), mainMapType);
            }
            // 文本消息不单独解析附件
            if (content_type != 1 && baseContentModel!=null){
                // The attachment is re-read only when Gson already produced one and the JSON has
                // an "attachmentModel" key. optString returns the nested object's JSON text, which
                // is parsed again explicitly as AttachModel so the stored attachment has that
                // class.
                if (baseContentModel.getAttachmentModel() != null) {
                    if (jsonObject.has("attachmentModel")) {
                        String json = jsonObject .optString("attachmentModel");
                        mainMapType = new TypeToken<AttachModel>() {}.getType();
                        AttachModel attachModel = gson.fromJson(json, mainMapType);
                        baseContentModel.setAttachmentModel(attachModel);
                    }
                }


            }
            return baseContentModel;
        }

    @Override
    protected boolean isSaveToSystemInfo(int messageContentType) {
        // Returns true for every content type; the argument is not consulted.
        return true;
    }

    @Override
    protected boolean isSaveToTalkMsgInfo(int MsgContentType) {
        // Like isSaveToSystemInfo, this accepts every type regardless of the argument.
        return true;
    }

    // ---下载附件---
    @Override
    protected void downloadMsgEnclosure(QyxMsg qyxMsg) {
        // Despite its name, this variable holds whatever model the message carries, so any content
        // type with an attachment passes these checks.
        BaseContentModel msgAudioModel = qyxMsg.baseContentModel;
        if (msgAudioModel == null || msgAudioModel.getAttachmentModel() == null) {
            return;
        }
        // Both id and hash are needed to build the download URL, so either one being empty ends
        // the method.
        if (TextUtils.isEmpty(msgAudioModel.getAttachmentModel().getFileId()) || TextUtils.isEmpty(msgAudioModel.getAttachmentModel().getFileHash())) {
            return;
        }
        // 网络类型为 0 或 2 时不下载
        if (Utils.getNetworkType(QYXApplication.getAppContext()) == 0 || Utils.getNetworkType(QYXApplication.getAppContext()) == 2) {
            return;
        }
        // The network type is queried twice, once per comparison; any value other than 0 or 2 lets
        // the download go ahead.
        String url ;
        url = APIConfiguration.getFileDownloadPath(msgAudioModel.getAttachmentModel().getFileId(), msgAudioModel.getAttachmentModel().getFileHash());
        // The task receives the content type, which picks the file extension, and the message's
        // row id, which lets the saved path be stored against it.
        DownloadAttacheAsyncTask downloadAttacheAsyncTask = new DownloadAttacheAsyncTask(url, qyxMsg.msg_content_type, qyxMsg._id);
        // execute runs doInBackground off the main thread and then onPostExecute on it, so this
        // method returns before the download finishes.
        downloadAttacheAsyncTask.execute();
    }
    /**
     * A non-static inner class, so it reaches the outer instance's fileUtils and mTalkMsgManager.
     */
    private class DownloadAttacheAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set only by doInBackground, and stays null for categories other than 4 and 2, which then
         * skip the database update.
         */
        private String path = null;
        private String url = null;
        private int category;
        private long id;

        public DownloadAttacheAsyncTask(String _url, int _category, long _id) {
            url = _url;
            category = _category;
            id = _id;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // 音频
            if (category == 4) {
                // Files are named by the current time in milliseconds, so an audio download at
                // 1700000000000 ms becomes "1700000000000.amr". File messages of category 6 reach
                // this task but match neither branch, so nothing is downloaded for them.
                path = fileUtils.downloadFile1(url, "amr", DateUtils.getCurrentMills() + ".amr", null);
            }
            // 图片
            else if (category == 2) {
                path = fileUtils.downloadFile1(url, "qjpg", DateUtils.getCurrentMills() + ".qjpg", null);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty or null path, from a failed download or an unhandled category, leaves the
            // message row unchanged.
            if (!TextUtils.isEmpty(path)) {
                mTalkMsgManager.updateMsgFilePath(id, path);
            }
        }
    }

}
