/*
 * Shows a screen saying camera access isn't available, setting its title text and calling the base
 * class's backListener in onCreate.
 */
package com.syrenex.xuyuanchi.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

public class NoCameraPowerActivity extends BaseActivity {

	private TextView middleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_no_camera_power);
		middleText = (TextView) findViewById(R.id.title_textview);
		middleText.setText(R.string.not_read_camera);
		backListener();

	}

	/**
	 * Left empty; the view is set up directly in onCreate.
	 */
	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}
}
