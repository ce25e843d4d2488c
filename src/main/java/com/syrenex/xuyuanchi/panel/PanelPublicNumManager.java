package com.syrenex.xuyuanchi.panel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公众号面板处理
 * 
 */
public class PanelPublicNumManager {
	/**
	 * 构造函数
	 * 
	 */
	public PanelPublicNumManager(Context _Context,
			LinearLayout _kayboadFrameLayout, LinearLayout _publicNumLayout,
			ImageView _publicNumSoft, View _public_num_view,
			TextView _publicNumMenuTv1, TextView _publicNumMenuTv2,
			TextView _publicNumMenuTv3) {

	}

	/**
	 * 公众号点击
	 * 
	 * @param _ISendPublicNumOnClick
	 */
	public void setPublicOnclick(
			PanelManagerInterface.IPublicNumOnClick _ISendPublicNumOnClick) {
	}
}
