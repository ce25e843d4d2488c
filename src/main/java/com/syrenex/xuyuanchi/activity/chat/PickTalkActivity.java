/*
 * Lets the user choose a conversation to forward a message to. The message arrives as the
 * "forwardMsg" parcelable. Recent chats load from the database in QueryDataFromDBTask, and a
 * header row opens AddGroupMemberActivity with request code 100 to pick another target. Both paths
 * end in forwardDialog; after confirmation it either sends a type-32 message through
 * RedHandler.sendRed first or goes straight to startChat, which sends through SendMsgHandle and
 * finishes with RESULT_OK.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.BaseContentModel;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.group.AddGroupMemberActivity;
import com.syrenex.xuyuanchi.activity.red.RedHandler;
import com.syrenex.xuyuanchi.adapter.SelectedTalkListAdapter;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.entities.chatbean.MsgRedModel;
import com.syrenex.xuyuanchi.widget.DialogUtility;

import java.text.MessageFormat;
import java.util.ArrayList;

public class PickTalkActivity extends BaseActivity{
	
	private ListView listView;
	private SelectedTalkListAdapter adapter;
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	private TextView title;
	private BaseContentModel forwardMsg ;
	private RedHandler mRedHandler = new RedHandler();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_talk_view);
		QYXApplication.getInstance().addActivity(this);
		// initView runs first because the adapter setup and initListener need listView and its
		// header already in place.
		initView();
		// The header click reads this field only when clicked, so assigning it after initView
		// still works.
		forwardMsg = (BaseContentModel) getIntent().getExtras().getParcelable("forwardMsg");
		backListener();
		adapter = new SelectedTalkListAdapter(this);
		listView.setAdapter(adapter);
		initListener();
		new QueryDataFromDBTask().execute();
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
		loading = findViewById(R.id.loading);
		title = (TextView) findViewById(R.id.title_textview);
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.pick_talk_list);
		View headerView = View.inflate(this, R.layout.pick_talk_header, null);
		// The header takes list position 0, shifting every chat row by one; see initListener.
		listView.addHeaderView(headerView);
		title.setText(R.string.select);
		//点击添加群
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Bundle bu = new Bundle();
				bu.putParcelable("forwardMsg", forwardMsg);
				// Request code 100 is matched in onActivityResult.
				Utils.startActivityForResult(PickTalkActivity.this, AddGroupMemberActivity.class, bu, 100);
			}
		});
	}

	@Override
	protected void initListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// 第0项为列表头
				if(position != 0){
					// Subtracting one converts the ListView position, which counts the header,
					// into the adapter's index.
					adapter.setSelectedItem(position - 1);
				}
			}
		});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if(adapter.getSelectedItem() != null){
					QyxTopMsg msg = adapter.getSelectedItem();
					// Without a forwarded message the button does nothing.
					if(forwardMsg != null){
						forwardDialog(msg.chat_name, msg.sessionModel);
					}
				}
			}
		});
	}
	
	/**
	 * 转发确认dialog 
	 */
	private void forwardDialog(final String chatName, final SessionModel sessionModel)
	{
		DialogUtility.showDialog(this, MessageFormat.format(
				getResources().getString(R.string.forward_dialog), chatName),
				R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
					@Override
					public void onClicked()
					{
						//红包转发走一张红包流程
						if(forwardMsg.getType() == 32){
							sendRed(chatName, sessionModel);
						}else{
							startChat(chatName, sessionModel);
						}
						
					}
				});
	}
	
	//后台请求数据库数据
	class QueryDataFromDBTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Starts empty, so a failed query in doInBackground leaves the adapter with an empty list
		 * rather than null.
		 */
		ArrayList<QyxTopMsg> _list = new ArrayList<QyxTopMsg>();
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try{
				_list = topListMsgManager.queryChat();
			}catch(Exception e){
				Log.e("e", String.valueOf(e.getMessage()), e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			 // Runs on the UI thread, so the adapter can be updated here.
			 adapter.setData(_list);
			 super.onPostExecute(aVoid);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result of the header's picker: it returns a session and a display name, which go through
		// the same confirmation as a chat picked from the list.
		if(requestCode == 100 && resultCode == RESULT_OK){
			SessionModel sessionModel = (SessionModel) data.getParcelableExtra("session");
			String stranger_name = data.getStringExtra("stranger_name");
			if(sessionModel != null){
				forwardDialog(stranger_name, sessionModel);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void sendRed(final String chatName, final SessionModel sessionModel)
	{
		loading.setVisibility(View.VISIBLE);
		String red_packet_id = "";
		// The cast expects type-32 messages to be MsgRedModel instances, and sendRed is reached
		// only for that type.
		MsgRedModel msgRedModel = (MsgRedModel)forwardMsg;
		if(msgRedModel != null){
			red_packet_id = msgRedModel.getPacketsid();
		}
		// The loading view shown above stays until the callback. On a non-zero status it is hidden
		// and the activity stays open without forwarding.
		mRedHandler.sendRed(red_packet_id, sessionModel.getSessionId() + "", sessionModel.getSessionType(), new RedHandler.ISendRedResult() {
			
			@Override
			public void onSendResult(int status, String reason)
			{
				loading.setVisibility(View.GONE);
				// 0 为成功
				if (status == 0)
				{
					startChat(chatName, sessionModel);
					
				}
			}
		});
	}
	
	private void startChat(String chat_name, SessionModel sessionModel){
		// The chosen chat name is written into the forwarded message before sending.
		forwardMsg.setToCustName(chat_name);
		SendMsgHandle.sendMsg(forwardMsg, sessionModel, new SendMsgHandle.ISendMsgCallBack() {
			@Override
			public void onSendMsgResult(int sendMsgResult, QyxMsg qyxMsg)
			{
			}
		}, new SendMsgHandle.IUploadAttachFaild(){

			@Override
			public void onUploadFailed(String msg_no)
			{
			}
		});
		// Finishes right after handing the message to SendMsgHandle; both callbacks are empty, so
		// the send outcome is not passed back to the caller.
		setResult(RESULT_OK);
		finish();
	}
	
}
