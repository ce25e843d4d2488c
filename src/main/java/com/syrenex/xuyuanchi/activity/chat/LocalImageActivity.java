/*
 * Shows the images of one album in a grid and returns the tapped image to the caller. The album
 * comes from the "aibum" extra and backs both the adapter and the click handler, which copies the
 * item's path, name and size into mSendFile. The title-bar button returns that object with
 * RESULT_OK under "send_file" only once something has been tapped.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.adapter.LocalImageAdapter;
import com.syrenex.xuyuanchi.entities.SendFile;

public class LocalImageActivity extends BaseActivity {

	private GridView mGridView;
	private LocalImageAdapter adapter;
	private PhotoAibum aibum;
	/**
	 * Null until a grid item is tapped; the send button checks this.
	 */
	private SendFile mSendFile = null; // 发送或分享的文件的对象
	private TextView title;
	private TextView sendTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image_grid);
		QYXApplication.getInstance().addActivity(this);
		mGridView = (GridView) findViewById(R.id.local_image_gridview);
		title = (TextView) findViewById(R.id.title_textview);
		sendTextView = (TextView) findViewById(R.id.title_right_tv);
		sendTextView.setText(getResources().getString(R.string.send_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		// The activity must be started with an extras bundle; only the album entry inside it may
		// be missing.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");

		if (aibum != null)
		{
			title.setText(aibum.getName());
		}
		else
		{
			title.setText(getResources().getString(R.string.choose_send_image));
		}
		adapter = new LocalImageAdapter(this, aibum);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(gvItemClickListener);
		backListener(); // 返回按钮
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (mSendFile != null)
				{
					Intent data = new Intent();
					data.putExtra("send_file", mSendFile);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		

	}
	/**
	 * 相册列表的点击处理事件
	 */
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Grid positions map directly to indexes in the album's item list.
			PhotoItem gridItem = aibum.getBitList().get(position);
			// Each tap replaces the previous selection, so only the last tapped image is sent.
			mSendFile = new SendFile();
			if(gridItem != null){
				mSendFile.filePath = gridItem.getPath();
				mSendFile.fileName = gridItem.getName();
				mSendFile.fileSize = gridItem.getSize();
			}
			adapter.setSelectImage(position);
		}
	};

	@Override
	protected void onDestroy()
	{
		// activity销毁时，从应用中移除这个activity
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initView()
	{
		
		

	}

	@Override
	protected void initListener()
	{
		
		
	}
}
