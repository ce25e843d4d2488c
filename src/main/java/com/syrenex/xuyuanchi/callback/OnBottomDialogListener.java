/*
 * Click callback for a bottom dialog, with one method that takes no arguments.
 */
package com.syrenex.xuyuanchi.callback;

/**
 * Dialog 回调接口定义
 *
 */
public interface OnBottomDialogListener {

	public void onClicked();
}
