/*
 * Shows a group the user has not joined, built from intent extras, and lets them ask to join it.
 * onCreate reads the id, name and member count before initView, because initView needs all three
 * to fill the avatar, name and count views. The join button calls joinGroup, which hands the id to
 * a GroupMangerHandler. On success this screen is replaced by the group's chat; otherwise any
 * server message is shown as a toast.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;

/***
 * 未加入的群
 *
 */
public class NotJoinGroupActivity extends BaseActivity {
    private RoundImageView avatarIv;
    private TextView nameTv, sizeTv;
    private String chatId;
    private String chatName;
    private int custNum;
    private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_not_join_group);
        chatId = this.getIntent().getStringExtra("chat_id");
        chatName = getIntent().getStringExtra("chat_name");
        // Defaults to 0 when the extra is absent, so the count line is then filled with 0.
        custNum = getIntent().getIntExtra("cust_name", 0);
        initView();
        initListener();
        backListener();
    }


    @Override
    protected void initView() {
        loading = findViewById(R.id.loading);
        avatarIv = (RoundImageView) findViewById(R.id.avatar_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        sizeTv = (TextView) findViewById(R.id.group_size_tv);
        ((TextView) findViewById(R.id.title_textview)).setText("");
        String imageUrl = APIConfiguration.getAvatarUrlNormal(chatId, 2);
        avatarIv.SetUrl(imageUrl);
        nameTv.setText(chatName);
        // MessageFormat formats the int as a number in the default locale, so 1234 members would
        // appear as 1,234 in an English locale.
        sizeTv.setText(MessageFormat.format(
                getResources().getString(R.string.total_count), custNum));
    }


    @Override
    protected void initListener() {
        findViewById(R.id.apply_join_group_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // With no group id there is nothing to join, so the tap is ignored.
                        if (!TextUtils.isEmpty(chatId)) {
                            joinGroup();
                        }
                    }
                });
    }


    private void joinGroup() {
        mGroupMangerHandler.autoJoinGroup(chatId,
                new GroupMangerHandler.IAutoJoinListener() {
                    @Override
                    public void onAutoJoinResult(int status, String msg) {
                        // Status 0 is the only success case; any other status keeps the user on
                        // this screen.
                        if (status == 0) {
                            Intent intent = new Intent(NotJoinGroupActivity.this,
                                    ChatActivity.class);
                            // If a ChatActivity is already in the task, the screens above it are
                            // closed rather than a second chat being stacked on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bu = new Bundle();
                            SessionModel sessionModel = new SessionModel();
                            // chatId is parsed as a long here, so it must be all digits by the
                            // time a join succeeds.
                            sessionModel.setSessionId(Long.valueOf(
                                    chatId));
                            sessionModel.setSessionType(2);
                            bu.putParcelable("session", sessionModel);
                            bu.putString("stranger_name", chatName);
                            intent.putExtras(bu);
                            startActivity(intent);
                            // Finishing removes this screen, so going back from the chat does not
                            // return to the join prompt.
                            NotJoinGroupActivity.this.finish();
                        } else if (!TextUtils.isEmpty(msg)) {
                            QYXApplication.showToast(msg);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the application's activity list that onCreate added it to.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
