/*
 * Builds the entry list for one GIF type at construction and answers indexed lookups on it. The
 * type "yutumei" yields 32 fixed cover names. The type "like" yields the user's custom faces, read
 * from stored JSON, with an add-button marker placed first. Any other type leaves the list null,
 * so size is 0. The getters return an empty string for any index at or beyond the size.
 */
package com.syrenex.xuyuanchi.panel.gif;

import android.text.TextUtils;

import com.syrenex.xuyuanchi.QYXApplication;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：实例化gif资源
 */
public class ViewGif {
    public String file_type_name; //表情类型名称
    /**
     * Null until a known type is loaded. Each entry's fileNames holds a resource name, an image
     * URL or the add marker.
     */
    private Vector<ViewGifEntity> fileNames = null;

    public ViewGif(String _file_type_name) {
        file_type_name = _file_type_name;
        initResourceIdByAssets(_file_type_name);
    }

    public String getFileTypeName() {
        return file_type_name;
    }

    /**
     * Returns a new ViewGif that uses the entry's name as its type name, or null when the index is
     * out of range.
     */
    public ViewGif getEmoji(int index) {
        if (fileNames != null) {
            if (fileNames.size() > index) {
                return new ViewGif(fileNames.get(index).fileNames);
            }
        }
        return null;
    }

    public String getGifName(int index) {
        if (fileNames != null) {
            if (fileNames.size() > index) {
                return fileNames.get(index).fileNames;
            }
        }
        return "";
    }

    public String getGifFileHash(int index) {
        if (fileNames != null) {
            if (fileNames.size() > index) {
                return fileNames.get(index).fileHash;
            }
        }
        return "";
    }

    public String getGifFileId(int index) {
        if (fileNames != null) {
            if (fileNames.size() > index) {
                return fileNames.get(index).fileId;
            }
        }
        return "";
    }

    public int size() {
        return (fileNames == null) ? 0 : fileNames.size();
    }

    private void initResourceIdByAssets(String file_type_name) {
        if (file_type_name.equals("yutumei")) { //动画普德
            String[] strs = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32".split(",");
            fileNames = new Vector<ViewGifEntity>();
            String resourceName = "";
            for (int i = 0, size = strs.length; i < size; i++) {
                // Builds names yutumei_1_cover through yutumei_32_cover, which GifGridAdapter
                // resolves as raw resources.
                resourceName = "yutumei" + "_" + strs[i] + "_cover";
                ViewGifEntity mViewGifEntity = new ViewGifEntity();
                mViewGifEntity.fileNames = resourceName;
                fileNames.add(mViewGifEntity);
            }
        } else if (file_type_name.equals("like")) {  //自定义表情
            fileNames = new Vector<ViewGifEntity>();
            // Reads the JSON stored for the current customer id. Each array element supplies
            // filehash, fileid and customefaceurl.
            String customJson = QYXApplication.config.getCustomFaceJson(QYXApplication.getCustId());
            if (!TextUtils.isEmpty(customJson)) {
                try {
                    JSONArray jsonArray = new JSONArray(customJson);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jsonObject = null;
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            jsonObject = jsonArray.optJSONObject(i);
                            ViewGifEntity mViewGifEntity = new ViewGifEntity();
                            mViewGifEntity.fileHash = jsonObject.optString("filehash");
                            mViewGifEntity.fileId = jsonObject.optString("fileid");
                            mViewGifEntity.fileNames = jsonObject.optString("customefaceurl");
                            fileNames.add(mViewGifEntity);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON fails in the JSONArray constructor before anything is added,
                    // so the list then holds only the add marker.
                    e.printStackTrace();
                }
            }

            // 添加按钮放在第一位
            ViewGifEntity mViewGifEntity = new ViewGifEntity();
            mViewGifEntity.fileNames = "loac_add";
            // Inserting at index 0 shifts each custom face up by one. With three saved faces the
            // list has four entries, and the first face sits at index 1.
            fileNames.add(0, mViewGifEntity);
        }
    }

}
