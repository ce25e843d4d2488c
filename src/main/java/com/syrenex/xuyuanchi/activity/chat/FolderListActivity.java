/*
 * Lets the user browse external storage folder by folder and pick one file to return to the caller
 * as a SendFile. onCreate lists the storage root, tapping a folder replaces currentFiles with its
 * non-hidden children, and tapping a file records the selection; back walks up through goBack
 * until the root, then closes. inflateListView keeps currentFiles and the adapter's list in the
 * same order, so one list position indexes both. The title-bar button returns the selection with
 * RESULT_OK under the extra "send_file".
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.adapter.FolderAdapter;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件夹列表
 * 
 */
public class FolderListActivity extends BaseActivity {
	private ListView lvFiles; // 显示的列表
	/**
	 * Set only by tapping a file and null until then, so the send button does nothing before a
	 * file is chosen.
	 */
	private SendFile mSendFile; // 列表返回的数据项
	private FolderAdapter adapter = null; // 适配器
	private String storage_directory_path = ""; // 根目录
	private ArrayList<File> currentFiles = new ArrayList<File>(); // 当前显示的文件列表
	/**
	 * Folder whose children are shown; goBack compares it with the root to decide between going up
	 * and finishing.
	 */
	private File currentParent;// 当前文件夹路径
	private TextView send_file_btn; // 发送按钮

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_list);
		QYXApplication.getInstance().addActivity(this);
		lvFiles = (ListView) findViewById(R.id.files);
		send_file_btn = (TextView) findViewById(R.id.title_textview);
		send_file_btn.setText(getResources().getString(R.string.send_file));
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.send_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);// 显示右面的button
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_file));
		backListener();

		// 发送文件
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (mSendFile != null)
				{
					Intent intent = new Intent();
					intent.putExtra("send_file", mSendFile);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// 获取手机的外置目录
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			storage_directory_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		try
		{
			File root = new File(storage_directory_path);
			if (root.exists())
			{
				File[] tem = root.listFiles();
				// listFiles returns null when the directory can't be read, so this falls back to
				// an empty listing.
				if (tem == null)
					tem = new File[0];
				int len = tem.length;
				for (int i = 0; i < len; i++)
				{
					// 去除部分隐藏文件
					if (!tem[i].getName().startsWith("."))
						currentFiles.add(tem[i]);
				}

				currentParent = root;
				inflateListView(currentFiles);
			}

		}
		catch (Exception e)
		{
		}

		lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (currentFiles.get(position).isFile())
				{// 点击的为文件
					// Works only because the adapter list is in the same order as currentFiles,
					// which inflateListView maintains.
					mSendFile = (SendFile) lvFiles.getItemAtPosition(position);
					adapter.setSelectedItem(position);
				}
				else
				{// 文件夹
					File[] tem = currentFiles.get(position).listFiles();

					// Empty or unreadable folders are not entered: the current listing stays and a
					// toast is shown instead.
					if (tem != null && tem.length != 0)
					{
						currentParent = currentFiles.get(position);

						currentFiles.clear();
						int len = tem.length;
						for (int i = 0; i < len; i++)
						{
							// 去除部分隐藏文件
							if (!tem[i].getName().startsWith("."))
								currentFiles.add(tem[i]);
						}
						inflateListView(currentFiles);

					}
					else
					{
						// 未扫到文件
						QYXApplication.showToast(getResources().getString(R.string.the_path_no_file));
					}
				}
			}
		});
	}

	private void goBack()
	{
		try
		{
			// Going up stops at the storage root: once currentParent is the root path, back closes
			// the activity instead.
			if (currentParent != null && !currentParent.getCanonicalPath().equals(storage_directory_path))
			{
				currentParent = currentParent.getParentFile();
				File[] tem = currentParent.listFiles();
				currentFiles.clear();
				int len = tem.length;
				for (int i = 0; i < len; i++)
				{
					// 去除部分隐藏文件
					if (!tem[i].getName().startsWith("."))
						currentFiles.add(tem[i]);
				}
				inflateListView(currentFiles);
			}
			else
			{
				finish();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 刷新列表，文件夹排在前面
	 * 
	 * @param files
	 */
	private void inflateListView(ArrayList<File> files)
	{

		ArrayList<SendFile> list = new ArrayList<SendFile>();
		// Directories are moved to the front of both lists as they are met, keeping the two lists
		// in step. Example: [a.txt, D1, b.txt, D2] becomes [D2, D1, a.txt, b.txt]. After each
		// remove-then-add-at-0, the entries before i shift by one, so index i+1 still points at
		// the next unvisited entry.
		for (int i = 0; i < files.size(); i++)
		{
			SendFile sendFile = new SendFile();
			sendFile.fileName = files.get(i).getName();
			sendFile.filePath = files.get(i).getAbsolutePath();
			sendFile.fileSize = sendFile.getFileSize(files.get(i).length() + "");
			if (files.get(i).isDirectory())
			{
				sendFile.is_file = 0;
				list.add(0, sendFile);
				File file = files.get(i);
				files.remove(i);
				files.add(0, file);
			}
			else
			{
				sendFile.is_file = 1;
				list.add(sendFile);
			}
		}
		// The adapter field is replaced on every refresh, and the item click handler always uses
		// whichever one is current.
		adapter = new FolderAdapter(list, this);
		lvFiles.setAdapter(adapter);

	}

	@Override
	public void onBackPressed()
	{
		goBack();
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
