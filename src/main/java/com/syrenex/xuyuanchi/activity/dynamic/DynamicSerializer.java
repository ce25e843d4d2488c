/*
 * Turns server JSON into DynamicEntity objects, handing the nested praise and reply arrays to
 * PraiseSerializer and ReplySerializer and file entries to a local helper. Missing scalar fields
 * take the optString and optInt defaults.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicSerializer {

    public static DynamicEntity deserializeDynamicEntity(JSONObject json){
        DynamicEntity dynamic = new DynamicEntity();
        dynamic.custid = json.optString("custid");
        dynamic.nickname = json.optString("nickname");
        dynamic.dynamicid = json.optString("dynamicid");
        dynamic.content = json.optString("content");
        dynamic._praise = json.optInt("_praise");
        dynamic.createtime = json.optString("createtime");
        JSONArray likeArray = json.optJSONArray("praiselist");
        // Absent arrays leave like_list and reply_list as DynamicEntity sets them; files are
        // appended to the entity's own files list.
        if (likeArray != null){
            dynamic.like_list = PraiseSerializer.deserializeUsers(likeArray);
        }
        JSONArray replyArray = json.optJSONArray("replylist");
        if (replyArray != null){
            dynamic.reply_list = ReplySerializer.deserializeUsers(replyArray);
        }
        JSONArray fileArray = json.optJSONArray("files");
        if (fileArray != null){
            int size = fileArray.length();
            for(int i=0; i<size; i++){
                dynamic.files.add(desFileMessage(fileArray.optJSONObject(i)));
            }
        }
        return dynamic;
    }

    /**
     * Null elements and entries whose parsed custid or dynamicid is empty are skipped, so the
     * result can be shorter than the array.
     */
    public static ArrayList<DynamicEntity> deserializeDynamicEntitys(JSONArray json) {
        ArrayList<DynamicEntity> Dynamics = new ArrayList<DynamicEntity>();

        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.optJSONObject(i);

            if (jsonObject != null) {

                if (!TextUtils.isEmpty(deserializeDynamicEntity(jsonObject).custid) && !TextUtils.isEmpty(deserializeDynamicEntity(jsonObject).dynamicid)) {

                    Dynamics.add(deserializeDynamicEntity(jsonObject));
                }
            }
        }

        return Dynamics;
    }

    /**
     * Missing keys become empty strings through optString.
     */
    private static FileMessage desFileMessage(JSONObject json){
        FileMessage fileMessage = new FileMessage();

        fileMessage.fileid = json.optString("fileid");
        fileMessage.filehash = json.optString("filehash");

        return fileMessage;
    }
}
