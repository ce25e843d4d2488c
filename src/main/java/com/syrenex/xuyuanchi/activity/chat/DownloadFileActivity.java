/*
 * Shows the details of a received file message and lets the user download it or open a local copy.
 * onCreate reads the QyxMsg from the intent and fills in the name, size and type. It sets the
 * button to "download", "open" or "no file", depending on whether a local path or a matching
 * cached file exists. The click handler picks its action by comparing the button text with those
 * strings. downloadFile runs on a worker thread and reports progress, failure and success to the
 * main-thread Handler. On success it writes the local path to the message, the database and a
 * broadcast.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.IDownloadProgress;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.DownloadFileEntity;
import com.syrenex.xuyuanchi.entities.FileType;
import com.syrenex.xuyuanchi.entities.SendFile;
import com.syrenex.xuyuanchi.entities.chatbean.AttachModel;
import com.syrenex.xuyuanchi.entities.chatbean.MsgFileModel;

import java.io.File;
import java.util.Locale;

/**
 * 点击接受文件后，弹出的下载文件框
 * 
 */
public class DownloadFileActivity extends BaseActivity {
	private FileUtils fileUtils=new FileUtils("QuaviVia");
	private TalkMsgManager takeMsgManager=new TalkMsgManager();
	private QyxMsg message=null;
	private SendFile mSendFile=null;
	/**
	 * Extension taken after the first dot of the file name; an empty value blocks both downloading
	 * and opening.
	 */
	private String end="";   //文件类型
	private String fileDownloadPath="";   //文件下载路径
	private TextView file_size,file_name,file_type_name;
	private Button download_btn;
	private ProgressBar download_progressBar;
	/**
	 * Runs on the main thread and receives codes from the download thread: 0 for success, 1 for
	 * progress, 2 for failure.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0){
				if (download_progressBar != null) {
					download_progressBar.setVisibility(View.GONE);
					// Changing the text to "open file" also changes what the next click does.
					download_btn.setText(getResources().getString(R.string.open_file));
					download_btn.setEnabled(true);
				}
			}else if(msg.what==1){
				DownloadFileEntity download_entity=(DownloadFileEntity) msg.obj;
				if(download_entity.total>0){
					// Percentage of bytes received. The long multiplication keeps large sizes from
					// overflowing int, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
					download_progressBar.setProgress((int) (download_entity.download_total*100L/download_entity.total));
				}
			}else if(msg.what==2){
				// After a failure the button keeps its "download" text, so the next click retries.
				download_btn.setEnabled(true);
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_activity);
		QYXApplication.getInstance().addActivity(this);
		mSendFile=new SendFile();
		initView();
		backListener();
		// Expects a "mQyxMsg" parcelable whose content model is cast to MsgFileModel.
		message = (QyxMsg) getIntent().getExtras().getParcelable("mQyxMsg");
		
		AttachModel attachModel=null;
		MsgFileModel msgFileModel = (MsgFileModel)message.baseContentModel;
		if(msgFileModel!=null){
			attachModel=(AttachModel) msgFileModel.getAttachmentModel();
			//接收下来的文件下载路径
			fileDownloadPath=APIConfiguration.getFileDownloadPath(attachModel.getFileId(), attachModel.getFileHash());
			//文件大小
			file_size.setText(mSendFile.getFileSize(msgFileModel.getSize()));
			//文件名字
			file_name.setText(msgFileModel.getName());
			try {
				// Uses the first dot, not the last: "a.tar.gz" gives "tar.gz". A name with no dot
				// gives substring(0), the whole name. An exception leaves end empty.
				end = msgFileModel.getName().substring(msgFileModel.getName().indexOf(".") + 1, msgFileModel.getName().length());
			} catch (Exception e) {
			}
			//文件类型
			file_type_name.setText(FileType.getFileTypeName(msgFileModel.getName()));
		}
		//控制下载按钮的显示状态
		if(TextUtils.isEmpty(msgFileModel.getName())&&TextUtils.isEmpty(msgFileModel.getSize())){
			//没有文件
			download_btn.setText(getResources().getString(R.string.no_file));
			download_progressBar.setVisibility(View.GONE);
			download_btn.setBackgroundResource(R.drawable.button_bg_gray);
			download_btn.setTextColor(getResources().getColor(R.color.CLR8C8C8C));
			download_btn.setEnabled(false);
		}else if(TextUtils.isEmpty(attachModel.getFileLocalPath())){
			//当有文件时，如果文件已经下载过，就显示打开，如果没有下载过，就显示下载
			try {
				// Looks for a cached copy named by the file hash and extension. A non-empty match
				// is recorded as the local path so that "open" can use it.
				File file=fileUtils.getFile(attachModel.getFileHash(), end);
				if(file.exists() && file.length()>0){
					attachModel.setFileLocalPath(file.getAbsolutePath());
					download_btn.setText(getResources().getString(R.string.open_file));
					download_progressBar.setVisibility(View.GONE);
				}else{
					download_btn.setText(getResources().getString(R.string.download_file));
					download_progressBar.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				
			}
		}else{
			//手机上存储着，就可以直接用系统应用打开
			download_btn.setText(getResources().getString(R.string.open_file));
		}
		
		download_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button text holds the state and decides whether a click downloads or opens.
				if(download_btn.getText().equals(getResources().getString(R.string.download_file))){
					//开始下载
					if(!TextUtils.isEmpty(end)&&!TextUtils.isEmpty(fileDownloadPath)){
						// Downloading needs a network; the button stays disabled until the Handler
						// re-enables it.
						boolean is_have_network=Utils.isNetworkConnected(QYXApplication.getAppContext());//网络连接
						if(!is_have_network){
							QYXApplication.showToast(getResources().getString(R.string.no_network));
						}else{
							// Disabling first stops a second click from starting a parallel
							// download.
							download_btn.setEnabled(false);
							downloadFile();
						}
					}
				}else if(download_btn.getText().equals(getResources().getString(R.string.open_file))){
					//用系统应用打开文件
					openFileBySys();
				}
			}
		});
	}

	/**
	 * 开始下载文件并更新进度条
	 */
	private void downloadFile(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String fileName="";
				// Reads the name on the worker thread; if the content model is null, an empty name
				// is passed.
				MsgFileModel msgFileModel=(MsgFileModel) message.baseContentModel;
				if(msgFileModel!=null){
					fileName=msgFileModel.getName();
				}
				// downloadFile1 blocks this thread and reports total and received bytes through
				// onProgress; an empty returned path means failure.
				String localFilePath=fileUtils.downloadFile1(fileDownloadPath, end, fileName,new IDownloadProgress() {

					@Override
					public void onProgress(long total, long down_total) {
						Message msg = myHandler.obtainMessage();
						DownloadFileEntity download_entity=new DownloadFileEntity();
						download_entity.total=total;
						download_entity.download_total=down_total;
						msg.what=1;
						msg.obj=download_entity;
						myHandler.sendMessage(msg);
					}
				});
				if (TextUtils.isEmpty(localFilePath)) {
					Message msg = myHandler.obtainMessage();
					msg.what=2;
					myHandler.sendMessage(msg);
					QYXApplication.showToast(getResources().getString(R.string.download_file_failure));
				} else {
					// Stores the path in the in-memory message so that openFileBySys can find it
					// without reading the database.
					message.baseContentModel.getAttachmentModel().setFileLocalPath(localFilePath);
					Message msg = myHandler.obtainMessage();
					msg.what=0;
					myHandler.sendMessage(msg);
					//下载好了文件,就写入数据库
					takeMsgManager.updateMsgFilePath(message._id,localFilePath);
					
					// Other screens receive the updated message through this broadcast.
					Intent intent = new Intent(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
					Bundle bundle = new Bundle();
					bundle.putParcelable("msg", message);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * 用系统应用打开文件
	 */
	private void openFileBySys(){
		try {
			if(TextUtils.isEmpty(end)){
				QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
				return;
			}
			// Opens the path stored in the message, set either by the cache check or after a
			// download.
			File file=new File(message.baseContentModel.getAttachmentModel().getFileLocalPath());
			Intent intent = new Intent();
			// ACTION_VIEW with NEW_TASK hands the file to another app. Any exception, such as no
			// app for the type, ends in the can-not-open toast.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = getMIMEType(file);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
		}
	}
	
	/**
	 * 根据文件后缀名获得对应的 MIME类型。
	 * 
	 * @param file
	 */
	private String getMIMEType(File file) {
		String type = "*/*";
		String fName =  file.getName();
		// 获取后缀名前的分隔符"."在fName中的位置。
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0) {
			return type;
		}
		/* 获取文件的后缀名 */
		String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
		if (end== "") {
			return type;
		}
		// 在 MIME 和文件类型的匹配表中找到对应的 MIME 类型。
		for (int i = 0; i < FileUtils.MIME_MapTable.length; i++) {
			if (end.equals(FileUtils.MIME_MapTable[i][0])) {
				type = FileUtils.MIME_MapTable[i][1];
			}
		}
		return type;
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.file_detail));
		file_size=(TextView) findViewById(R.id.download_file_size);
		file_name=(TextView) findViewById(R.id.download_file_name);
		file_type_name=(TextView) findViewById(R.id.received_file_type_name);
		download_btn=(Button) findViewById(R.id.download_file_btn);
		download_progressBar=(ProgressBar) findViewById(R.id.download_progressBar);
	}

	@Override
	protected void initListener() {
		
	}


}
