/*
 * Callback that receives the type code of a tapped "more" panel entry.
 */
package com.syrenex.xuyuanchi.panel.more;

public interface IMoreOnClickListener {
	void onMoreClick(int type);
}
