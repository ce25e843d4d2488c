/*
 * Edits one text field of a group chat, with the "type" extra (1, 2 or 3) choosing the title
 * strings shown: group name, own name in the group, or group introduction. Input passes an
 * emoji-blocking filter, and for types 1 and 2 it is cut to 16 characters while typing. Save
 * checks the text, sends it with chat_id and type through updateGroupInfo, and on success returns
 * it in the "result" extra with RESULT_OK.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditGroupInfoActivity extends BaseActivity {
	private EditText edit_group_info;
	private TextView intro;
	private View loading;
	private ImageView clear_iv;
	private int type = -1;
	private String oldStr = "";
	private String chat_id = "";
	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	/**
	 * The limit defaults to 26, and onCreate lowers it to 16 for types 1 and 2. Only those two
	 * types are ever truncated.
	 */
	private int maxLeght = 26;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_group_info_layout);
		oldStr = getIntent().getStringExtra("oldStr");
		chat_id = getIntent().getStringExtra("chat_id");
		type = getIntent().getIntExtra("type", -1);
		initView();
		if(type == 1 || type ==2){
			maxLeght = 16;
		}
		initListener();
	}

	protected void initView() {
		clear_iv = (ImageView)findViewById(R.id.clear_iv);
		
		TextView title = (TextView) findViewById(R.id.title_right_tv);
		title.setText(getResources().getString(R.string.save));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		edit_group_info = (EditText) findViewById(R.id.edit_group_info);
		intro = (TextView) findViewById(R.id.intro);
		loading = findViewById(R.id.loading);
		if (type == 1) {
			TextView title2 = (TextView) findViewById(R.id.title_textview);
			title2.setText(getResources().getString(R.string.update_group_name));
			intro.setText(getResources().getString(R.string.group_name));
		} else if (type == 2) {
			TextView title2 = (TextView) findViewById(R.id.title_textview);
			title2.setText(getResources().getString(R.string.my_name_in_group));
		} else if (type == 3) {
			TextView title2 = (TextView) findViewById(R.id.title_textview);
			title2.setText(getResources().getString(R.string.group_introduce));
			intro.setText(getResources().getString(R.string.group_introduce));
		}

		// A non-empty oldStr is prefilled, with the cursor placed at its end.
		if (!TextUtils.isEmpty(oldStr)) {
			edit_group_info.setText(oldStr);
			edit_group_info.setSelection(oldStr.length());
		}
		
		Utils.showSoftKeyboard(edit_group_info);
	}

	protected void initListener() {
		// Installed after the prefill in initView, so it applies to text set or typed from here
		// on.
		edit_group_info.setFilters(new InputFilter[]{emojiFilter});

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(edit_group_info);
				finish();
			}
		});
		
		clear_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_group_info.setText("");
			}
		});
		
		edit_group_info.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Going past the limit cuts the text to its first maxLeght characters and moves
				// the cursor to the end; for example, a 17th character under a limit of 16 is
				// dropped. That setText calls this watcher again, but the length now fits, so the
				// cutting stops there.
				if((type == 1 || type ==2) && s.toString().length() > maxLeght){
					String str = s.toString().substring(0,maxLeght);
					edit_group_info.setText(str);
					edit_group_info.setSelection(edit_group_info.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = edit_group_info.getText().toString();
				// An empty name and a missing chat_id get the same toast.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(chat_id)) {
					QYXApplication.showToast(getResources().getString(R.string.input_group_name));
					return;
				}
				// Text made only of whitespace is refused with its own toast.
				if (TextUtils.isEmpty(name.trim())) {
					QYXApplication.showToast(getResources().getString(R.string.group_name_not_null));
					return;
				}
				// A group name (type 1) is saved only up to 10 characters, although the box
				// accepts 16.
				if(type==1&&name.length()>10){
					QYXApplication.showToast(getResources().getString(R.string.group_name_length));
					return;
				}
				saveGroupName(chat_id, name);
			}
		});
	}

	private Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]"
			,Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	
	private InputFilter emojiFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// If any part of the inserted text matches, returning "" drops the whole insertion,
			// while returning null keeps it unchanged. So pasting plain letters that contain one
			// match inserts nothing.
			Matcher emojiMatcher = emoji.matcher(source);
			if (emojiMatcher.find()) {
				return ""; 
			}
			return null;
		}
	};
	
	private void saveGroupName(String chat_id, final String name) {
		// loading stays visible until the callback, which hides it whatever the status.
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.updateGroupInfo(chat_id,name,type,new GroupMangerHandler.IGroupResultListener() {
			@Override
			public void onGroupResult(int status, String message) {
				
				loading.setVisibility(View.GONE);
				// Only status 0 returns the name and closes. Otherwise a non-empty server message
				// is shown as a toast, and the editor stays open.
				if (status == 0) {
					Intent intent = new  Intent();
					intent.putExtra("result", name);
					setResult(RESULT_OK, intent);
					Utils.hideSoftKeyboard(edit_group_info);
					finish();
				}else if(!TextUtils.isEmpty(message)){
					QYXApplication.showToast(message);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
