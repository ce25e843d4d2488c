/*
 * Lists the files in the app's download directory on external storage so the user can pick one and
 * return it to the caller as a "send_file" extra. onCreate scans the directory once and turns each
 * entry into a SendFile with its path, name, formatted size and last-modified time. A tap stores
 * that item and tells the adapter to mark it, and the title button returns it.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.utils.FileUtils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.adapter.DownloadedFileAdapter;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 已经下载的文件列表，选择里面的文件来转发
 */
public class DownloadedFileListActivity extends BaseActivity {

	private ListView mListview;
	/**
	 * One Calendar is reused for every file's timestamp; each loop pass sets it before formatting.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private TextView send_file_btn;
	private SimpleDateFormat formatter = null;
	private SendFile mSendFile;
	private LinearLayout no_download_file_layout;
	private DownloadedFileAdapter adapter;
	private FileUtils fileUtils=new FileUtils("QuaviVia");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_file_list);
		QYXApplication.getInstance().addActivity(this);
		backListener();
		
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		no_download_file_layout=(LinearLayout) findViewById(R.id.no_download_file_layout);
		mListview = (ListView) findViewById(R.id.download_file_list);
		
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_download_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_file_btn= (TextView) findViewById(R.id.title_right_tv);
		send_file_btn.setText(getResources().getString(R.string.send_file));
		send_file_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is returned until an item has been tapped.
				if(mSendFile!=null){
					Intent data = new Intent();
					data.putExtra("send_file", mSendFile);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				mSendFile = (SendFile) mListview.getItemAtPosition(position);
				// Lets the adapter mark the chosen row; mSendFile keeps only the last tap.
				adapter.setSelectFile(position);
			}
		});
		
		
		//读取下载目录中的文件列表
		String SD_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+fileUtils.getFileDownloadPath();
		ArrayList<SendFile> list=new ArrayList<SendFile>();
		try {
			File download_file=new File(SD_PATH);
			File [] files=download_file.listFiles();
			// listFiles gives null when the path is missing or not a directory. In that case, or
			// when it is empty, the empty layout shows, the send button hides, and the method
			// returns before any adapter is set.
			if (files == null || files.length < 1) {
				no_download_file_layout.setVisibility(View.VISIBLE);
				send_file_btn.setVisibility(View.GONE);
				return;
			}
			int lenght = files.length;
			for (int i = 0; i < lenght; i++) {
				SendFile mFile =new SendFile();
				mFile.filePath=files[i].getAbsolutePath();
				mFile.fileName=files[i].getName();
				// The size is passed as text, e.g. 1024 bytes becomes "1024".
				mFile.fileSize=mFile.getFileSize(files[i].length()+"");
				mCalendar.setTimeInMillis(files[i].lastModified());
				// Formatted as yyyy-MM-dd HH:mm:ss in the default locale.
				mFile.fileAddDate=formatter.format(mCalendar.getTime());
				list.add(mFile);
			}
		} catch (Exception e) {
			
		}
		// An exception during the scan still reaches this line, so the adapter gets whatever
		// entries were built before it.
		adapter = new DownloadedFileAdapter(list,this);
		mListview.setAdapter(adapter);
	
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
