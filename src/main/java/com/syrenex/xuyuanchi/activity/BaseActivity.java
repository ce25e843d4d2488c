package com.syrenex.xuyuanchi.activity;

import android.app.Activity;
import android.view.View;

import com.syrenex.xuyuanchi.R;

/**
 * The base of the app's screens: each finds its views in initView, wires them in initListener
 * and calls backListener so that the title bar's back button closes it.
 */
public abstract class BaseActivity extends Activity {

	/** The screen's progress overlay, where it has one. */
	protected View loading;

	protected abstract void initView();

	protected abstract void initListener();

	protected void backListener() {
		View back = findViewById(R.id.back_layout);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
