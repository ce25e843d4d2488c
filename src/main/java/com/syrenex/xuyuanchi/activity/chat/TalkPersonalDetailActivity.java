/*
 * Settings screen for a one-to-one chat identified by the "to_id" extra, showing the partner's
 * avatar and the "name" extra. It links to the user's details, to reporting and to adding members,
 * and it offers a message-reminder toggle and a history clear. The toggle is read from the
 * partner's FriendDB record and written back on each tap; when there is no such record the toggle
 * row is hidden. Clearing asks for confirmation, removes stored messages and the session-list
 * entry, then sends two broadcasts.
 */
package com.syrenex.xuyuanchi.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.contacts.ReportContactsOrGroupActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.group.AddGroupMemberActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;

/**
 * 单聊详情
 */
public class TalkPersonalDetailActivity extends BaseActivity {

    private String name = "";
    private ImageView add_friends;
    private String chatId;
    private RoundImageView avatar;
    /**
     * Handles the message table; delDBmsg uses it to delete the conversation's messages.
     */
    private TalkMsgManager takeMsgManager = new TalkMsgManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();

    /**
     * Stays null when chatId is not a stored friend, and setFriendMsgPush then writes nothing.
     */
    private FriendEntity friendEntity = null;

    /**
     * 1 means reminders on and 0 means off; initData loads it from the friend record and each tap
     * flips it.
     */
    private int is_remind=0;

    private ImageView remind_msg_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_talk_person_detail_layout);
        // delDBmsg parses chatId with Long.valueOf, so it has to be a numeric id string.
        chatId = getIntent().getStringExtra("to_id");
        name = getIntent().getStringExtra("name");
        initView();
        initListener();
        backListener();
        // initData sets images on remind_msg_iv, so it has to run after initView has found that
        // view.
        initData();
        avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 1));
        ((TextView) findViewById(R.id.name)).setText(name);
    }

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.talk_setting));
        avatar = (RoundImageView)findViewById(R.id.user_avatar);
        add_friends = (ImageView)findViewById(R.id.add_friends);
        remind_msg_iv=(ImageView)findViewById(R.id.remind_msg_iv);
    }

    @Override
    protected void initListener() {
        //点击添加成员按钮事件
        add_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The add-member screen receives the chat id as "talkId", and this screen then
                // closes.
                bundle.putString("talkId", chatId);
                Utils.startActivity(TalkPersonalDetailActivity.this, AddGroupMemberActivity.class, bundle);
                TalkPersonalDetailActivity.this.finish();
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent();
                    // Each target screen uses its own key: "cust_id" for user details and
                    // "to_cust_id" with type 1 for reporting.
                    intent.putExtra("cust_id", chatId);
                    intent.setClass(TalkPersonalDetailActivity.this, UserDetailActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent();
                    intent.putExtra("to_cust_id", chatId);
                    intent.putExtra("type", 1);
                    intent.setClass(TalkPersonalDetailActivity.this, ReportContactsOrGroupActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.clear_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMsgDialog();
            }
        });

        remind_msg_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag between 0 and 1, updates the toggle image, and saves the
                // new value at once.
                if (is_remind  ==0){
                    is_remind =1;
                    remind_msg_iv.setImageResource(R.drawable.img_button_toggle_on);
                }else {
                    is_remind =0;
                    remind_msg_iv.setImageResource(R.drawable.img_button_toggle_off);
                }
                setFriendMsgPush(); 
            }
        });
        
    }

    private void initData() {
        friendEntity = FriendDB.getFriend(chatId); 
        if (friendEntity != null) { 
            is_remind = friendEntity.is_remind;
            if (is_remind  ==1 ){
                remind_msg_iv.setImageResource(R.drawable.img_button_toggle_on);
            }else {
                remind_msg_iv.setImageResource(R.drawable.img_button_toggle_off);
            }
        }else {
            // The toggle row is hidden for non-friends because the setting lives on the friend
            // record.
            findViewById(R.id.is_remind_layout).setVisibility(View.GONE);
        }
    }

    /**
     * 	清空该用户的聊天记录
     */
    private void clearMsgDialog() {
        // name is placed into the localized confirmation text through MessageFormat, and delDBmsg
        // runs only after the user confirms.
        DialogUtility.showDialog(this,  MessageFormat.format(getResources().getString(R.string.delete_messages_log_personal_in_talk), name), R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
            @Override
            public void onClicked() {
                delDBmsg();
            }
        });

    }

    /**
     * 清空数据库信息
     */
    public void delDBmsg() {
        // Deletes the messages between the logged-in user and chatId; both ids are parsed as
        // longs.
        takeMsgManager.deleteMsgByFromCustIdAndToCustId(Long.valueOf(QYXApplication.getCustId()), Long.valueOf(chatId));//删掉消息表中的数据
        // The same type value 1 is passed to both session-list calls. After the entry is deleted,
        // its content field is also set to an empty string.
        topListMsgManager.deleteByMsg(Long.valueOf(chatId),1);//删除会话列表里的数据
        topListMsgManager.updateTopMsgByField(Long.valueOf(chatId),1,"content","");
        Intent intent = new Intent();
        // The first broadcast reports that the messages were cleared, and the second asks for the
        // session list to update.
        intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);// 清空
        sendBroadcast(intent);
        Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);//更新
        sendBroadcast(update_top);
        QYXApplication.showToast(getResources().getString(R.string.delete_completed));
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Matches addActivity in onCreate, so the application's activity list drops this screen.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


    private void setFriendMsgPush() {
        if (friendEntity != null) {
            // The flag is stored as the string "0" or "1".
            FriendDB.updateFriend(chatId, "is_remind", is_remind+"");
        }
    }
}
