/*
 * Holds one sticker: file id and hash, image URL, favorite id, and a selection flag.
 */
package com.syrenex.xuyuanchi.stickers;

import java.io.Serializable;

public class StickerEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String fileId;
	public String fileHash;
	public String customeFaceUrl;
	public String favoriteid;
	public boolean isSelected = false;// 标识自定义表情是否被选图

}
