/*
 * Lets the user choose between a normal and a funds group, then opens AddGroupMemberActivity in
 * create mode with that choice as the group_type extra. It finishes itself so that going back does
 * not return here.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

/**
 * 选建群类型
 */
public class ChooseCreateGroupTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_choose_group_type_layout);
		initView();
		backListener();
	}

	@Override
	protected void initView() {
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		title_textview.setText(R.string.choose_group_type);
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Maps the tapped view to group_type 1 or 2; any other id passes no extra, and
	 * AddGroupMemberActivity keeps its default of 1. No group_id is set, so the picker creates a
	 * group.
	 */
	public void ChooseGroupTypeOnClick(View view) {
		int viewId = view.getId();
		Intent intent = new Intent(this, AddGroupMemberActivity.class);
		switch (viewId) {
		case R.id.normal_group_layout:
			// 1: 普通群
			intent.putExtra("group_type", 1);
			break;
		case R.id.funds_group_layout:
			// 2: 基金群
			intent.putExtra("group_type", 2);
			break;
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
