/*
 * Edits the remark that the user keeps for another account, given by the "to_cust_id" extra: a
 * display name, up to five phone numbers and a memo of at most 200 characters. onCreate fills the
 * fields from the "userName" extra, from the server through RemarkHandle.getRemark when
 * "is_update" is passed, and from the JSON stored in QYXApplication.config. The server reply
 * arrives asynchronously and can overwrite local values when it lands. Saving sends friends'
 * remarks to the server first, then updates the friend and conversation tables and broadcasts;
 * non-friends are saved only locally. Both save paths end in setRemarkInfoToLoca, which returns
 * RESULT_OK and finishes.
 */
package com.syrenex.xuyuanchi.activity.remark;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SetRemarkActivity 
 * @Description: 设置备注信息
 */
public class SetRemarkActivity extends BaseActivity {
	private String custid;
	private EditText remark_describe_edit;
	private TextView remark_describe_count;
	private EditText remark_name;
	private EditText phone_edit1;
	private EditText phone_edit2;
	private EditText phone_edit3;
	private EditText phone_edit4;
	private EditText phone_edit5;
	
	private TopListMsgManager topListMsgManager=new TopListMsgManager();
	/**
	 * Only when the caller passes "is_update" is the remark fetched from the server.
	 */
	private boolean is_update = false;
	
	private RemarkHandle mRemarkHandle = new RemarkHandle();
	/**
	 * Starts true and is cleared in onCreate when FriendDB has no entry with a non-empty cust_id;
	 * it decides whether saving goes through the server.
	 */
	private boolean is_friend = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set_remark_layout);

		if (getIntent() != null && getIntent().hasExtra("to_cust_id")) {
			custid = getIntent().getStringExtra("to_cust_id");
		}
		if(getIntent() != null && getIntent().hasExtra("is_update")) {
			is_update = getIntent().getBooleanExtra("is_update", true);
		}
		initView();
		initListener();
		backListener();
		// getRemark returns at once, so getRemarkInfoByLoca below fills the fields first and the
		// server callback may replace them afterwards.
		if(is_update) {
			getRemark();
		}
		FriendEntity mFriendEntity = FriendDB.getFriend(custid);
		if(mFriendEntity==null || TextUtils.isEmpty(mFriendEntity.cust_id)) {
			is_friend = false;
		}
		getRemarkInfoByLoca();
	}
	
	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.remark_info);
		loading = findViewById(R.id.loading);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		
		remark_describe_edit = (EditText)findViewById(R.id.remark_describe_edit);
		remark_describe_count = (TextView)findViewById(R.id.remark_describe_count);
		
		remark_name = (EditText)findViewById(R.id.remark_name);
		phone_edit1 = (EditText)findViewById(R.id.phone_edit1);
		phone_edit2 = (EditText)findViewById(R.id.phone_edit2);
		phone_edit3 = (EditText)findViewById(R.id.phone_edit3);
		phone_edit4 = (EditText)findViewById(R.id.phone_edit4);
		phone_edit5 = (EditText)findViewById(R.id.phone_edit5);
		// Only a default: a non-empty remark name from the server or local JSON replaces it.
		if(getIntent()!=null && getIntent().hasExtra("userName")) {
			remark_name.setText(getIntent().getStringExtra("userName"));
		}
	}
	
	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String remarkName = remark_name.getText().toString();
				final String remarkDescribe = remark_describe_edit.getText().toString();
				// Non-empty fields are joined with commas in field order, skipping blanks. For
				// example "111", "", "333" gives "111,333", so on reload 333 appears in the second
				// field, not the third.
				String phoneNum = "";
				String phoneNum1 = phone_edit1.getText().toString();
				String phoneNum2 = phone_edit2.getText().toString();
				String phoneNum3 = phone_edit3.getText().toString();
				String phoneNum4 = phone_edit4.getText().toString();
				String phoneNum5 = phone_edit5.getText().toString();
				if(!TextUtils.isEmpty(phoneNum1)) {
					phoneNum = phoneNum1;
				}
				if(!TextUtils.isEmpty(phoneNum2)) {
					if(TextUtils.isEmpty(phoneNum)) {
						phoneNum = phoneNum2;
					} else {
						phoneNum += "," + phoneNum2;
					}
				}
				if(!TextUtils.isEmpty(phoneNum3)) {
					if(TextUtils.isEmpty(phoneNum)) {
						phoneNum = phoneNum3;
					} else {
						phoneNum += "," + phoneNum3;
					}
				}
				if(!TextUtils.isEmpty(phoneNum4)) {
					if(TextUtils.isEmpty(phoneNum)) {
						phoneNum = phoneNum4;
					} else {
						phoneNum += "," + phoneNum4;
					}
				}
				if(!TextUtils.isEmpty(phoneNum5)) {
					if(TextUtils.isEmpty(phoneNum)) {
						phoneNum = phoneNum5;
					} else {
						phoneNum += "," + phoneNum5;
					}
				}
				if(is_friend) {
					setRemark(remarkName, phoneNum, remarkDescribe);
				} else {
					setRemarkInfoToLoca(remarkName, phoneNum, remarkDescribe);
				}
			}
		});
		
		
		// Keeps the memo within 200 characters and shows how many remain.
		remark_describe_edit.addTextChangedListener(new TextWatcher() {  
	        
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) { 
	        	String remark_describe = remark_describe_edit.getText().toString();
	        	// A paste of 205 characters keeps the first 200. The setText call re-enters this
	        	// watcher, but at length 200 it trims nothing more. The cursor goes to index 199,
	        	// just before the last character.
	        	if(!TextUtils.isEmpty(remark_describe) && remark_describe.length()>200) {
	        		remark_describe = remark_describe.substring(0, 200);
	        		remark_describe_edit.setText(remark_describe);
	        		remark_describe_edit.setSelection(remark_describe.length()-1);
	        	}
	        }  
	          
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	              
	        }  
	          
	        @Override  
	        public void afterTextChanged(Editable s) {          
	        	// Negative counts are never shown, so while the text is briefly over 200 the
	        	// counter keeps its previous value until the trim above brings it to 0.
	        	int number = 200 - s.length();
	        	if(number >= 0) {
	        		remark_describe_count.setText(number + "");
	        	}
	        }  
	    });
	}
	
	private void setRemark(final String nickName, final String phoneNums, final String memo) {
		loading.setVisibility(View.VISIBLE);
		mRemarkHandle.setRemark(custid, nickName, phoneNums, memo, new RemarkHandle.ISetRemarkResultListener() {
			@Override
			public void setRemarkResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				if(status==0) {
					// The database and broadcast update runs before setRemarkInfoToLoca, because
					// that call finishes the activity.
					udpateDBAndSendBroadCast(nickName);
					setRemarkInfoToLoca(nickName, phoneNums, memo);
				} 
			}
		});
	}
	
	private void getRemark() {
		loading.setVisibility(View.VISIBLE);
		mRemarkHandle.getRemark(custid, new RemarkHandle.IGetRemarkResultListener() {
			@Override
			public void onGetRemarkResult(int status, String msg, QYXUserEntity mQyxUserEntity) {
				loading.setVisibility(View.GONE);
				if(status != 0) {
					if(!TextUtils.isEmpty(msg)) {
						QYXApplication.showToast(msg);
					}
				} else {
					// A status of 0 is taken to come with a non-null entity.
					if(!TextUtils.isEmpty(mQyxUserEntity.remarkname)) {
						remark_name.setText(mQyxUserEntity.remarkname);
					}
					if(!TextUtils.isEmpty(mQyxUserEntity.remarkMemo)) {
						remark_describe_edit.setText(mQyxUserEntity.remarkMemo);
					}
					if(!TextUtils.isEmpty(mQyxUserEntity.remarkPhonenumber)) {
						// split with limit -1 keeps trailing empty pieces, so "555," yields two
						// entries and phoneNums[1] exists whenever a comma is present. Entries
						// beyond the fifth are ignored.
						if(mQyxUserEntity.remarkPhonenumber.indexOf(",")>-1) {
							String[] phoneNums = mQyxUserEntity.remarkPhonenumber.split(",", -1);
							phone_edit1.setText(phoneNums[0]);
							phone_edit2.setText(phoneNums[1]);
							if(phoneNums.length>2) {
								phone_edit3.setText(phoneNums[2]);
							}
							if(phoneNums.length>3) {
								phone_edit4.setText(phoneNums[3]);
							}
							if(phoneNums.length>4) {
								phone_edit5.setText(phoneNums[4]);
							}
						} else {
							phone_edit1.setText(mQyxUserEntity.remarkPhonenumber);
						}
					}
				} 
			}
		});
	}
	
	private void udpateDBAndSendBroadCast(final String remark_name){
		// Read before the update so the friend's nick_name can serve as a fallback conversation
		// title.
		FriendEntity friendEntity = FriendDB.getFriend(custid);
		boolean is_success = FriendDB.updateFriend(custid, "remarks_name", remark_name);
		// Only a successful update tells the friend list to refresh.
		if(is_success){
			Intent intent2 = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND);
			sendBroadcast(intent2);
		}
		
		///-----------刷新会话列表------------------
		boolean is_send=false;
		String chat_name="";
		// An empty remark name makes the conversation title fall back to the friend's nick_name,
		// or to "" when there is no friend entry.
		if(!TextUtils.isEmpty(remark_name)) {
				chat_name=remark_name;
		}else if(friendEntity!=null){
			chat_name=friendEntity.nick_name;
		}
		// custid must be numeric here, as Long.valueOf throws NumberFormatException otherwise.
		// Only when at least one row changed is the rename broadcast sent.
		if(topListMsgManager.updateTopMsgByField(Long.valueOf(custid), 1, "chat_name", chat_name) > 0){
			 is_send=true;
		}
		if(is_send){
			Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
			sendBroadcast(intent);
		}
		
	}

	/**
	 * Also used for friends after a successful server save, so the local copy mirrors what was
	 * sent.
	 */
	private void setRemarkInfoToLoca(final String remarkName, final String phoneNum, final String memo) {
		JSONObject json = new JSONObject();
		try {
			json.put("remark_name", remarkName);
			json.put("phone_num", phoneNum);
			json.put("memo", memo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json != null) {
			// Stored under custid so getRemarkInfoByLoca can restore all three fields for this
			// account.
			QYXApplication.config.setStrangerFriendsJson(custid, json.toString());
		}
		
		//设置备注名称
		QYXApplication.config.setFriendsRemarkName(custid, remarkName);
		// Tells the caller the remark changed; the activity closes right after.
		setResult(RESULT_OK);
		finish();
	}
	
	private void getRemarkInfoByLoca() {
		String content = QYXApplication.config.getStrangerFriendsJson(custid);
		// With nothing stored the fields keep their extra or server values. Malformed JSON is only
		// logged, leaving the fields as they were.
		if(!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				if(json!=null) {
					if(json.has("remark_name")) {
						String remarkName = json.optString("remark_name");
						if(!TextUtils.isEmpty(remarkName)) {
							remark_name.setText(remarkName);
						}
					}
					if(json.has("memo")) {
						String memo = json.optString("memo");
						if(!TextUtils.isEmpty(memo)) {
							remark_describe_edit.setText(memo);
						}
					}
					if(json.has("phone_num")) {
						String phone_num = json.optString("phone_num");
						if(!TextUtils.isEmpty(phone_num)) {
							// Parsed the same way as the server's phone string: comma-separated,
							// up to five entries, trailing empties kept.
							if(phone_num.indexOf(",")>-1) {
								String[] phoneNums = phone_num.split(",", -1);
								phone_edit1.setText(phoneNums[0]);
								phone_edit2.setText(phoneNums[1]);
								if(phoneNums.length>2) {
									phone_edit3.setText(phoneNums[2]);
								}
								if(phoneNums.length>3) {
									phone_edit4.setText(phoneNums[3]);
								}
								if(phoneNums.length>4) {
									phone_edit5.setText(phoneNums[4]);
								}
							} else {
								phone_edit1.setText(phone_num);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes without saving, so unsaved edits are discarded.
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Balances the addActivity call made in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
