/*
 * One grid cell's display name or URL, type, file id and hash.
 */
package com.syrenex.xuyuanchi.panel.gif;

public class ViewGifCover {
    public String gifName;
    public String gifTypeName;
    public String fileId;
    public String fileHash;
}
