/*
 * Callback fired once password input is finished, with no arguments.
 */
package com.syrenex.xuyuanchi.callback;

public interface OnPasswordInputFinish {
	public void inputFinish();
}
