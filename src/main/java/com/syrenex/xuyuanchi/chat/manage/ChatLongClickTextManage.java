/*
 * Builds the long-press menu entries for a chat message, with one method per content kind. Each
 * call returns a fresh list of TalkLongClickViewEntity objects, each pairing a MenuMsgType with a
 * string resource, in a fixed order. The withdraw entry is added only when the message sender's id
 * equals QYXApplication.getCustId(). The GIF variant also reads the current user's stored
 * custom-face JSON to decide whether to offer adding the GIF to stickers.
 */
package com.syrenex.xuyuanchi.chat.manage;

import android.text.TextUtils;

import com.pelvalor.android.message.type.MenuMsgType;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.entities.TalkLongClickViewEntity;
import com.syrenex.xuyuanchi.entities.chatbean.MsgGifModel;

import java.util.ArrayList;

public class ChatLongClickTextManage {


    /**
     * Menu order is copy, forward, delete, collect, then withdraw. from_cust_id must not be null,
     * because equals is called on it.
     */
    public static ArrayList<TalkLongClickViewEntity> getTextData(String from_cust_id) {
        ArrayList<TalkLongClickViewEntity> mDatas=new ArrayList<>();
        TalkLongClickViewEntity copyItem=new TalkLongClickViewEntity(MenuMsgType.COPY,R.string.copy);
        TalkLongClickViewEntity forwardItem=new TalkLongClickViewEntity(MenuMsgType.FORWARD,R.string.Forwarding);
        TalkLongClickViewEntity deleteItem=new TalkLongClickViewEntity(MenuMsgType.DELETE,R.string.delete);
        TalkLongClickViewEntity collectItem=new TalkLongClickViewEntity(MenuMsgType.COLLECT,R.string.collect);
        TalkLongClickViewEntity withdrawItem=new TalkLongClickViewEntity(MenuMsgType.WITHDRAW,R.string.withdraw);
        mDatas.add(copyItem);
        mDatas.add(forwardItem);
        mDatas.add(deleteItem);
        mDatas.add(collectItem);
        // For example, with from_cust_id "A" and a current id of "A", the list has 5 entries. For
        // any other sender it has 4.
        if(from_cust_id.equals(QYXApplication.getCustId())){
            mDatas.add(withdrawItem);
        }
        return mDatas;
    }


    /**
     * This menu matches the text menu without copy, so it has 3 entries, or 4 when the message is
     * the user's own.
     */
    public static ArrayList<TalkLongClickViewEntity> getImageData(String from_cust_id) {
        ArrayList<TalkLongClickViewEntity> mDatas=new ArrayList<>();
        TalkLongClickViewEntity forwardItem=new TalkLongClickViewEntity(MenuMsgType.FORWARD,R.string.Forwarding);
        TalkLongClickViewEntity deleteItem=new TalkLongClickViewEntity(MenuMsgType.DELETE,R.string.delete);
        TalkLongClickViewEntity collectItem=new TalkLongClickViewEntity(MenuMsgType.COLLECT,R.string.collect);
        TalkLongClickViewEntity withdrawItem=new TalkLongClickViewEntity(MenuMsgType.WITHDRAW,R.string.withdraw);
        mDatas.add(forwardItem);
        mDatas.add(deleteItem);
        mDatas.add(collectItem);
        if(from_cust_id.equals(QYXApplication.getCustId())){
            mDatas.add(withdrawItem);
        }
        return mDatas;
    }

    /**
     * The base entries are forward, delete and an optional withdraw. Collect is never offered
     * here. A null msgGifModel skips the sticker check entirely.
     */
    public static ArrayList<TalkLongClickViewEntity> getGifData(String from_cust_id, MsgGifModel  msgGifModel) {
        ArrayList<TalkLongClickViewEntity> mDatas=new ArrayList<>();
        TalkLongClickViewEntity forwardItem=new TalkLongClickViewEntity(MenuMsgType.FORWARD,R.string.Forwarding);
        TalkLongClickViewEntity deleteItem=new TalkLongClickViewEntity(MenuMsgType.DELETE,R.string.delete);
        TalkLongClickViewEntity withdrawItem=new TalkLongClickViewEntity(MenuMsgType.WITHDRAW,R.string.withdraw);
        mDatas.add(forwardItem);
        mDatas.add(deleteItem);
        if(from_cust_id.equals(QYXApplication.getCustId())){
            mDatas.add(withdrawItem);
        }

        if(msgGifModel!=null){
            // A GIF missing either its file hash or its file id never gets the add-to-stickers
            // entry. The list built so far is returned early.
            if(TextUtils.isEmpty(msgGifModel.getFileHash())){
                return mDatas;
            }
            if(TextUtils.isEmpty(msgGifModel.getFileId())){
                return mDatas;
            }
            // The saved stickers are read as a raw JSON string keyed by the current user's id.
            String stickerStr=QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());
            // An empty string means no stickers are saved yet, so adding this GIF is always
            // offered.
            if(TextUtils.isEmpty(stickerStr)){
                TalkLongClickViewEntity stickerItem=new TalkLongClickViewEntity(MenuMsgType.ADD_TO_STICKERS,R.string.add_to_sticker);
                mDatas.add(stickerItem);
            }else{

                // This is a plain substring search on the JSON text, not a parse. If the file id
                // appears anywhere in the string, for instance inside a longer id, the entry is
                // hidden.
                if(stickerStr.indexOf(msgGifModel.getFileId())==-1){
                    if(stickerStr.indexOf(msgGifModel.getFileId())==-1){
                        TalkLongClickViewEntity stickerItem=new TalkLongClickViewEntity(MenuMsgType.ADD_TO_STICKERS,R.string.add_to_sticker);
                        mDatas.add(stickerItem);
                    }
                }
            }
        }
       return mDatas;
    }



    /**
     * This menu is for kinds without copy or collect. It has forward and delete, plus withdraw
     * only for the user's own messages.
     */
    public static ArrayList<TalkLongClickViewEntity> getOtherData(String from_cust_id) {
        ArrayList<TalkLongClickViewEntity> mDatas=new ArrayList<>();
        TalkLongClickViewEntity forwardItem=new TalkLongClickViewEntity(MenuMsgType.FORWARD,R.string.Forwarding);
        TalkLongClickViewEntity deleteItem=new TalkLongClickViewEntity(MenuMsgType.DELETE,R.string.delete);
        TalkLongClickViewEntity withdrawItem=new TalkLongClickViewEntity(MenuMsgType.WITHDRAW,R.string.withdraw);
        mDatas.add(forwardItem);
        mDatas.add(deleteItem);
        if(from_cust_id.equals(QYXApplication.getCustId())){
            mDatas.add(withdrawItem);
        }
        return mDatas;
    }

    /**
     * This menu has a single delete entry and no sender check, so no id is needed.
     */
    public static ArrayList<TalkLongClickViewEntity> getOnlyDeleteData() {
        ArrayList<TalkLongClickViewEntity> mDatas=new ArrayList<>();
        TalkLongClickViewEntity deleteItem=new TalkLongClickViewEntity(MenuMsgType.DELETE,R.string.delete);
        mDatas.add(deleteItem);
        return mDatas;
    }
}
