/*
 * Lists the device's audio files from the media store and returns the one the user picks. onCreate
 * reads the "is_music" extra (default true), and only when it is true does queryAllMusic fill
 * mlList with SendFile entries and attach the adapter; otherwise only the title differs. Tapping a
 * row stores the adapter's item as mSendFile and highlights it, and the title-bar button returns
 * it with RESULT_OK under "send_file". When the query yields no rows, an empty-state layout
 * replaces the send button.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.adapter.LocalMusicAdapter;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 本地音乐界面
 * 
 */
public class LocalMusicActivity extends BaseActivity {
	private ListView mListView;
	private ArrayList<SendFile> mlList = new ArrayList<SendFile>();
	private LocalMusicAdapter mAdapter;
	private SendFile mSendFile = null; // 发送或分享的文件的对象
	private TextView title;
	private TextView send_file_btn;
	/**
	 * Reused for every row's date conversion together with formatter; both are used only inside
	 * queryAllMusic.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private SimpleDateFormat formatter = null;
	private LinearLayout no_music_layout; //没有音乐显示布局

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_music_list);
		QYXApplication.getInstance().addActivity(this);
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		no_music_layout = (LinearLayout)findViewById(R.id.no_music_layout);
		mListView = (ListView)findViewById(R.id.local_file_list);
		
		title = (TextView)findViewById(R.id.title_textview);
		backListener();
		
		send_file_btn = (TextView)findViewById(R.id.title_right_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_file_btn.setText(getResources().getString(R.string.send_file));
		
		//发送文件
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if(mSendFile != null){
					Intent data = new Intent();
					data.putExtra("send_file", mSendFile);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		
		// With false no query runs, so the list stays empty and the empty-state layout is not
		// shown either.
		boolean is_music = getIntent().getBooleanExtra("is_music", true);
		
		if(is_music){ //扫描音乐
			title.setText(getResources().getString(R.string.choose_music_file));
			queryAllMusic();
		}else{
			
			title.setText(getResources().getString(R.string.choose_image_file));
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				mSendFile = (SendFile)mListView.getItemAtPosition(position);
				
				if(mAdapter != null){
					
					mAdapter.setSelectedItem(position);
				}
				
			}
		});
		
	}
	
	private void queryAllMusic()
	{
		String[] music_info = new String[]{
				MediaStore.Audio.Media.TITLE, 
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.SIZE,
				MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DATE_ADDED
		};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music_info, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row; a continue inside jumps to moveToNext, skipping that row.
                do
                {
                    // 歌曲名称
                    String mName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    // 音乐的文件路径
                    String mData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // 音乐的文件大小
                    String mSize = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    //文件的添加时间(秒)
                    String date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
			        //文件名称
			        String disply_name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			        
			        int dotIndex = disply_name.lastIndexOf(".");
			        
			        // Rows whose display name has no extension are skipped, since the extension is
			        // appended to the title below.
			        if (dotIndex < 0) continue;
			        
			        String end = ".quavivia";
			        try{
			        	 // The extension keeps its dot and is lowercased: "Song.MP3" gives ".mp3",
			        	 // so the file name becomes the title plus ".mp3".
			        	 end = disply_name.substring(dotIndex, disply_name.length()).toLowerCase(Locale.getDefault());
			        	 
			        	 // Rows without a size are dropped as well.
			        	 if(TextUtils.isEmpty(mSize)) continue;
			        	
			        }catch(Exception e){
			        	
			        }
                    // DATE_ADDED is in seconds while Calendar wants milliseconds; for example "60"
                    // becomes 60000.
                    mCalendar.setTimeInMillis(Long.valueOf(date) * 1000);
                    String add_date = formatter.format(mCalendar.getTime());
                    // Local variable that shadows the field; it is only added to the list, not
                    // selected.
                    SendFile mSendFile = new SendFile();
                    mSendFile.filePath = mData;
                    mSendFile.fileSize = mSendFile.getFileSize(mSize);
                    mSendFile.fileName = mName + end;
                    mSendFile.fileAddDate = add_date;
                    mlList.add(mSendFile);
                }
                while (cursor.moveToNext());
            }
            
        }
        // Closed once all rows are read; the adapter works from the copied SendFile list, not the
        // cursor.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        
        if(mlList != null){
        	
        	// On an empty result the empty-state layout is shown, the send button is hidden and no
        	// adapter is set, so mAdapter stays null; the click handler checks for that.
        	if(mlList.size() < 1){//显示暂无音乐
        		no_music_layout.setVisibility(View.VISIBLE);
        		send_file_btn.setVisibility(View.GONE);
        	}else{
        		mAdapter = new LocalMusicAdapter(this, mlList);
				mListView.setAdapter(mAdapter);
        	}
        }
    }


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
