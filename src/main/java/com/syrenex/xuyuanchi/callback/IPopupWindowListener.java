/*
 * Callback given the position of the item clicked in a popup window.
 */
package com.syrenex.xuyuanchi.callback;

/**
 * PopupWindow 回调接口定义
 *
 */
public interface IPopupWindowListener {

	public void itemClick(int position);
}
