/*
 * Callback that receives an upload's parsed result and whether it failed.
 */
package com.syrenex.xuyuanchi.invokeitems.talk;

import com.syrenex.xuyuanchi.entities.SendFileResult;

/**
 * 文件上传成功或失败的回调接口
 */
public interface OnAttachedListener {
	void onAttached(SendFileResult sendResult, boolean isFailed);
}
