/*
 * Callback with a single no-argument click handler for a bottom dialog.
 */
package com.syrenex.xuyuanchi.callback;

/**
 * Dialog 回调接口定义
 *
 */
public interface IOnBottomDialogListener {

	public void onClicked();
}
