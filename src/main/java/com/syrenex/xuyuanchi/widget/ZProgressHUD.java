package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;

import com.syrenex.xuyuanchi.R;

/**
 * A progress dialog shown while a request runs.
 */
public class ZProgressHUD extends Dialog {

	public ZProgressHUD(Context context) {
		super(context, R.style.pop_dialog);
		setContentView(R.layout.progress_hud_layout);
		setCanceledOnTouchOutside(false);
	}

	/** A progress dialog for that screen. */
	public static ZProgressHUD getInstance(Context context) {
		return new ZProgressHUD(context);
	}
}
