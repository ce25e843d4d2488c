/*
 * Offers four sources for a file to send: one picture from the photo picker, a music picker,
 * previously downloaded files and a folder browser. Whatever the user picks is passed back to this
 * screen's own caller as a "send_file" extra with RESULT_OK. Each row starts its picker for a
 * result, and onActivityResult then copies or builds the SendFile and finishes this screen.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择发送什么文件，图片，音频或者其他文件
 * 
 */
public class ChooseSendFileActivity extends BaseActivity {

	/**
	 * Request code shared by the music, downloaded-file and folder pickers, so all three results
	 * go through the same branch of onActivityResult.
	 */
	private final int CHOOSE_MUSIC_CODE=100;  //从本地文件中选取音频
	/**
	 * Request code for the photo picker, whose result carries PhotoItem paths rather than a ready
	 * SendFile.
	 */
	private final int CHOOSE_PIC_CODE=110;		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_send_file_type);
		QYXApplication.getInstance().addActivity(this);
		
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.local_file));
		
		backListener();
		findViewById(R.id.choose_image_file_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent getImage=new Intent(ChooseSendFileActivity.this,PhotoActivity.class);
				// Starts the picker with nothing chosen and a limit of one picture, so the
				// returned list holds at most one item.
				getImage.putExtra("selected_count", 0);
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, CHOOSE_PIC_CODE);
			}
		});
		findViewById(R.id.choose_music_file_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent();
				mIntent.putExtra("is_music", true);
				mIntent.setClass(ChooseSendFileActivity.this, LocalMusicActivity.class);
				startActivityForResult(mIntent, CHOOSE_MUSIC_CODE);
			}
		});
		findViewById(R.id.choose_download_file_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ChooseSendFileActivity.this, DownloadedFileListActivity.class);
				// Uses the literal 100, which equals CHOOSE_MUSIC_CODE, so the chosen SendFile is
				// handled exactly like a music pick.
				startActivityForResult(intent,100);
			}
		});
		findViewById(R.id.choose_other_file_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ChooseSendFileActivity.this, FolderListActivity.class);
				startActivityForResult(intent,100);
			}
		});
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initListener() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==CHOOSE_MUSIC_CODE){
				// That picker already returns a SendFile, so the same Intent is handed on as this
				// screen's result.
				SendFile mSendFile=data.getParcelableExtra("send_file");
				data.putExtra("send_file", mSendFile);
				setResult(Activity.RESULT_OK, data);
				finish();
			}else if(requestCode==CHOOSE_PIC_CODE){
				ArrayList <PhotoItem>select_gl_arr = (ArrayList <PhotoItem>) data.getSerializableExtra("gl_arr");
				// An empty list skips the loop and leaves this screen open.
				if(select_gl_arr.size()>0){
					for (int i = 0; i < select_gl_arr.size(); i++) {
			    		String path = select_gl_arr.get(i).getPath();
			    		File file = new File(path);
				        long mSize = file.length();
				        // Only a non-empty file is set as the result, but the screen finishes
				        // after the first item either way.
				        if (mSize > 0) {
				        	String mName=file.getName();
				        	SendFile  mSendFile=new SendFile();
				        	mSendFile.filePath=path;
				        	// The size is passed to SendFile.getFileSize as text, e.g. 2048 bytes
				        	// becomes the string "2048" before formatting.
				        	mSendFile.fileSize=mSendFile.getFileSize(mSize+"");
				        	mSendFile.fileName=mName;
				        	data.putExtra("send_file", mSendFile);
				        	setResult(Activity.RESULT_OK, data);
				        }
				        finish();
			    	}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Matches the addActivity call in onCreate, so the application's activity registry drops
		// this screen.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
}
