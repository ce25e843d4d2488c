/*
 * Holds one bottom-bar entry: its id, drawable resource id, name, and whether it is selected. New
 * entries start unselected.
 */
package com.syrenex.xuyuanchi.panel.emojitype;

public class CheckEmojiEntity {
    public int resourceId;
    public boolean isSelected;
    public int id; //自身的标记
    public String resourceName; //自身的标记

    public CheckEmojiEntity(int _id, int _resourceId, String _resourceName) {
        resourceId = _resourceId;
        id = _id;
        isSelected = false;
        resourceName = _resourceName;
    }
}
