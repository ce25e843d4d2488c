/*
 * One serializable GIF entry: a file id, hash, and a resource name or URL.
 */
package com.syrenex.xuyuanchi.panel.gif;

import java.io.Serializable;

/**
 * @类描述：gif表情条目
 */
public class ViewGifEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String fileId;
    public String fileNames;
    public String fileHash;
}
