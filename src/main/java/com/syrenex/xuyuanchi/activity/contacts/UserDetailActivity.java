/*
 * Shows the profile of the user whose id arrives as the "cust_id" intent extra, and lets the
 * viewer chat with, add, report, transfer to, annotate or delete that user. getInfo fetches the
 * profile through ContactsHandle, and initUserData merges the server's remark fields with a remark
 * JSON stored per user in QYXApplication.config before filling the views. Every async callback
 * sends message 0 to myHandler, which hides the loading view and reveals the scroll view. Editing
 * a remark returns through onActivityResult, which calls getInfo again. A successful delete clears
 * the local friend row, top-list entry and chat history, broadcasts the change and closes the
 * screen.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.SessionModel;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.remark.SetRemarkActivity;
import com.syrenex.xuyuanchi.activity.transfer.TransferActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.contacts.ApplyAddFriendInvokItem;
import com.syrenex.xuyuanchi.invokeitems.contacts.DeleteFriendsInvokItem;
import com.syrenex.xuyuanchi.views.PictureShowActivity;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情页面
 */
public class UserDetailActivity extends BaseActivity {

    private TextView user_detail_name;
    private TextView user_detail_nick_name;
    private TextView user_detail_remark_describe;
    private TextView user_detail_area;
    private TextView user_detail_age;
    private TextView user_detail_email;
    private TextView user_detail_app_name;
    private Button apply_add_friends_btn;
    private View loading;
    private Button send_msg_btn;
    private ImageView user_detail_sex_iv;
    private RoundImageView user_detail_avatar;
    private LinearLayout bottom_layout;
    private LinearLayout nick_name_layout;
    private LinearLayout remark_describe_layout;
    private LinearLayout remark_phone_num_layout;
    private LinearLayout phone_num_layout;
    private RelativeLayout set_notes_layout;
    /**
     * Last user returned by getUserDetail, replaced on every callback even when it is null; the
     * transfer button does nothing while it is null.
     */
    private QYXUserEntity qyxUserEntity;
    /**
     * Both managers work on local message storage: the top-list entry and the single chat history
     * for this user are changed on rename or delete.
     */
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager msgManager = new TalkMsgManager();
    // 设置备注的请求码
    private static final int SET_REMARKS_REQUESTCODE = 100;
    /**
     * Read from the intent in onCreate; getStringExtra yields null when the extra is absent, which
     * the report, delete and chat listeners check for with TextUtils.isEmpty.
     */
    private String cust_id = "";
    /**
     * Name shown as the title, which is the remark name when one exists and otherwise the
     * nickname; it is reused as the chat's stranger_name, sent to SetRemarkActivity and placed in
     * the delete prompt.
     */
    private String userName = "";
    private ScrollView scrollview;
    private Button transfer_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_user_detail_layout);
        cust_id = getIntent().getStringExtra("cust_id");

        // initView must run before initListener, because the listeners are attached to fields that
        // initView assigns, and getInfo needs the loading view.
        initView();
        initListener();
        backListener();
        getInfo(cust_id);
    }

    @Override
    protected void initView() {
        TextView titleTv = (TextView) findViewById(R.id.title_textview);
        titleTv.setText(getResources().getString(R.string.me_detail));
        user_detail_name = (TextView) findViewById(R.id.user_detail_name);
        user_detail_nick_name = (TextView) findViewById(R.id.user_detail_nick_name);
        user_detail_remark_describe = (TextView) findViewById(R.id.user_detail_remark_describe);
        user_detail_area = (TextView) findViewById(R.id.user_detail_area);
        user_detail_age = (TextView) findViewById(R.id.user_detail_age);
        user_detail_email = (TextView) findViewById(R.id.user_detail_email);
        user_detail_app_name = (TextView) findViewById(R.id.user_detail_app_id);
        loading = findViewById(R.id.loading);
        send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
        user_detail_sex_iv = (ImageView) findViewById(R.id.user_detail_sex_iv);
        apply_add_friends_btn = (Button) findViewById(R.id.apply_add_friends_btn);
        user_detail_avatar = (RoundImageView) findViewById(R.id.user_detail_avatar);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        nick_name_layout = (LinearLayout) findViewById(R.id.nick_name_layout);
        remark_describe_layout = (LinearLayout) findViewById(R.id.remark_describe_layout);
        remark_phone_num_layout = (LinearLayout) findViewById(R.id.remark_phone_num_layout);
        phone_num_layout = (LinearLayout) findViewById(R.id.phone_num_layout);
        set_notes_layout = (RelativeLayout) findViewById(R.id.set_notes_layout);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        transfer_btn = (Button) findViewById(R.id.transfer_btn);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.report_friend_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(cust_id)) {
                    Intent intent = new Intent(UserDetailActivity.this, ReportContactsOrGroupActivity.class);
                    intent.putExtra("to_cust_id", cust_id);
                    startActivity(intent);
                }
            }
        });

        // The "set notes" entry is shown only while no memo or phone remark exists; its result
        // comes back under SET_REMARKS_REQUESTCODE so the profile reloads.
        set_notes_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, SetRemarkActivity.class);
                intent.putExtra("to_cust_id", cust_id);
                intent.putExtra("userName", userName);
                startActivityForResult(intent, SET_REMARKS_REQUESTCODE);
            }
        });

        // Tapping an existing memo or phone remark opens the same editor with is_update set to
        // true, without the user name.
        remark_describe_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, SetRemarkActivity.class);
                intent.putExtra("to_cust_id", cust_id);
                intent.putExtra("is_update", true);
                startActivityForResult(intent, SET_REMARKS_REQUESTCODE);
            }
        });
        remark_phone_num_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, SetRemarkActivity.class);
                intent.putExtra("to_cust_id", cust_id);
                intent.putExtra("is_update", true);
                startActivityForResult(intent, SET_REMARKS_REQUESTCODE);
            }
        });
        findViewById(R.id.delete_friend_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(cust_id)) {
                    deleteFriendsDailog();
                }
            }
        });

        user_detail_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-size avatar URL is passed both as the shown picture and as the only
                // entry of the image list.
                String big_path = APIConfiguration.getAvatarUrlBig(cust_id, 1);
                ArrayList<String> imgs = new ArrayList<String>();
                Intent show = new Intent(UserDetailActivity.this, PictureShowActivity.class);
                show.putExtra("content", big_path);
                imgs.add(big_path);
                show.putStringArrayListExtra("imgList", imgs);
                startActivity(show);
            }
        });

        findViewById(R.id.send_msg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(cust_id)) {
                    // 生成聊天的session
                    Intent intent = new Intent(UserDetailActivity.this, ChatActivity.class);
                    // CLEAR_TOP plus finish() means this profile screen does not stay behind the
                    // chat.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bu = new Bundle();
                    SessionModel sessionModel = new SessionModel();
                    // The session id is cust_id parsed as a long, so a non-numeric id throws
                    // NumberFormatException here; session type 1 matches the type used for
                    // top-list updates and deletes in this class.
                    sessionModel.setSessionId(Long.valueOf(cust_id));
                    sessionModel.setSessionType(1);
                    bu.putParcelable("session", sessionModel);
                    bu.putString("stranger_name", userName);
                    intent.putExtras(bu);
                    startActivity(intent);
                    finish();
                }
            }
        });

        apply_add_friends_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAddFriend();
            }
        });
        transfer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a loaded profile, because the nickname and mobile number sent to the
                // transfer screen come from qyxUserEntity.
                if (qyxUserEntity != null) {
                    Intent mIntent = new Intent(UserDetailActivity.this, TransferActivity.class);
                    mIntent.putExtra("cust_id", cust_id);
                    mIntent.putExtra("cust_name", qyxUserEntity.nickname);
                    mIntent.putExtra("cust_account", qyxUserEntity.mobile);
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * 获取个人详情
     *
     * @param cust_id
     */
    private void getInfo(String cust_id) {
        // Shows the spinner; the callback hides it through myHandler whether the request succeeds
        // or fails.
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.getUserDetail(cust_id, new ContactsHandle.IGetUserDetailListener() {
            @Override
            public void onGetUserDetailResult(int status, String msg, QYXUserEntity user, boolean isCache) {
                // The result is stored before the status check, so a failed load leaves
                // qyxUserEntity null and disables transfer.
                myHandler.sendEmptyMessage(0);
                qyxUserEntity = user;
                // Views are filled only for status 0 with a non-null user; otherwise the server
                // message is toasted if there is one.
                if (status == 0 && user != null) {
                    initUserData(user, isCache);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }

                }
            }
        });
    }

    /**
     * 申请加好友
     */
    private void applyAddFriend() {
        loading.setVisibility(View.VISIBLE);
        // Sends an empty string as the second argument; the server's message is toasted whatever
        // status it returns, and the screen is not refreshed.
        ContactsHandle.applyAddFriend(cust_id, "", new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult results = (ApplyAddFriendInvokItem.ApplyAddFriendInvokItemResult) result;
                if (results != null) {
                    QYXApplication.showToast(results.msg);
                    int status = results.status;
                }
            }

            @Override
            public void onFailed(java.lang.String reason) {
                myHandler.sendEmptyMessage(0);
                QYXApplication.showToast(reason);
            }
        });
    }

    /**
     * 删除好友
     */
    private void deleteFriends() {
        // On status 0 the friend is removed locally in three places: the FriendDB row, the type-1
        // top-list entry and the chat messages between this user and the logged-in user from
        // QYXApplication.getCustId().
        loading.setVisibility(View.VISIBLE);
        ContactsHandle.deleteFriends(cust_id, new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                DeleteFriendsInvokItem.DeleteFriendsInvokItemResult results = (DeleteFriendsInvokItem.DeleteFriendsInvokItemResult) result;
                if (result != null) {
                    int status = results.status;
                    if (status == 0) {
                        QYXApplication.showToast(results.msg);
                        FriendDB.deleteFriend(cust_id);
                        topListMsgManager.deleteByMsg(Long.valueOf(cust_id), 1);
                        msgManager.deleteSingleChatMsg(Long.valueOf(cust_id), Long.valueOf(QYXApplication.getCustId()));
                        // Other screens listening for DELETE_FRIEND_ACTION learn which cust_id was
                        // removed; the activity then closes.
                        Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
                        intent.putExtra("cust_id", cust_id);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        QYXApplication.showToast(results.msg);
                    }

                }
            }

            @Override
            public void onFailed(java.lang.String reason) {
                QYXApplication.showToast(reason);
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private void deleteFriendsDailog() {
        // The delete_friend string is formatted with MessageFormat, so its {0} placeholder
        // receives userName; only the confirm button runs deleteFriends.
        DialogUtility.showDialog(UserDetailActivity.this,
                MessageFormat.format(getResources().getString(R.string.delete_friend), userName), R.string.yes,
                R.string.no, true, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        deleteFriends();
                    }
                });
    }

    /**
     * 更改好友数据库信息
     *
     * @param qyxUserEntity
     */
    private void updateFriendInfo(QYXUserEntity qyxUserEntity) {
        // Acts only on users already in FriendDB, and only when the fetched nickname or remark
        // name differs from the stored nick_name or remarks_name.
        FriendEntity friendEntity = FriendDB.getFriend(qyxUserEntity.custid);
        if (friendEntity != null) {
            if (!qyxUserEntity.nickname.equals(friendEntity.nick_name)
                    || !qyxUserEntity.remarkname.equals(friendEntity.remarks_name)) {
                // Set when any column update reports success or any top-list row changes, so the
                // refresh broadcast goes out only if local data actually changed.
                boolean is_send = false;
                if (FriendDB.updateFriend(qyxUserEntity.custid, "pinyin_name", qyxUserEntity.pinyinname)) {
                    is_send = true;
                }
                if (FriendDB.updateFriend(qyxUserEntity.custid, "nick_name", qyxUserEntity.nickname)) {
                    is_send = true;
                }
                // The conversation list title prefers the remark name and falls back to the
                // nickname, matching the name shown on this screen.
                if (!TextUtils.isEmpty(qyxUserEntity.remarkname)) {
                    if (topListMsgManager.updateTopMsgByField(Long.valueOf(qyxUserEntity.custid),
                            1, "chat_name", qyxUserEntity.remarkname) > 0) {
                        is_send = true;
                    }
                } else {
                    if (topListMsgManager.updateTopMsgByField(Long.valueOf(qyxUserEntity.custid),
                            1, "chat_name", qyxUserEntity.nickname) > 0) {
                        is_send = true;
                    }
                }
                if (is_send) {
                    Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
                    sendBroadcast(intent);
                }
            }
        }

    }

    /**
     * Built during field initialisation on the main thread, so it uses the main looper and
     * callbacks from any thread can safely hide the loading view through it. What 0 is the only
     * message handled.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                if (scrollview != null && scrollview.getVisibility() == View.GONE) {
                    scrollview.setVisibility(View.VISIBLE);
                }
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
            return false;
        }
    });

    /**
     * Builds one phone row; is_show_view controls the separator line, which initUserData turns off
     * for the last row. Tapping the number opens the call menu.
     */
    private View getPhoneNumView(String phoneNums, boolean is_show_view) {

        View view = View.inflate(UserDetailActivity.this, R.layout.item_remark_phone_layout, null);
        final TextView phoneNumTv = (TextView) view.findViewById(R.id.phone_num_tv);
        View line_view = view.findViewById(R.id.line_view);
        if (is_show_view) {
            line_view.setVisibility(View.VISIBLE);
        } else {
            line_view.setVisibility(View.GONE);
        }
        phoneNumTv.setText(phoneNums);
        phoneNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Telphone = phoneNumTv.getText().toString();
                deleteDialog(Telphone);
            }
        });

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the remark editor triggers a reload; cancelling leaves the
        // screen as it is.
        if (requestCode == SET_REMARKS_REQUESTCODE && resultCode == RESULT_OK) {
            getInfo(cust_id);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }

    /**
     * Shows a one-item menu (the call_phone text) in a MyDialog; any item tap dismisses the
     * dialog.
     */
    private void deleteDialog(final String phoneNum) {

        String[] call_phone_text = { QYXApplication.getAppContext().getResources().getString(R.string.call_phone) };

        final MyDialog.Builder dlg = new MyDialog.Builder(UserDetailActivity.this);
        final android.widget.ListView menus = new android.widget.ListView(UserDetailActivity.this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        menus.setLayoutParams(params);
        menus.setTag(call_phone_text);

        menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(), R.layout.custom_contenxt_menu_item,
                call_phone_text));
        dlg.setListView(menus);
        dlg.setMessage("");
        dlg.create().show();

        menus.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:
                    // ACTION_CALL dials at once instead of opening the dialer, which Android
                    // allows only when the app holds the CALL_PHONE permission.
                    Uri uri = Uri.parse("tel:" + phoneNum);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(uri);
                    startActivity(intent);
                    break;
                }
                dlg.getDialog().dismiss();
            }
        });
    }

    /**
     * Saves the three remark fields as JSON keyed by cust_id. JSONObject.put with a null value
     * removes the key, so null fields are left out and later reads keep the entity's own value.
     */
    private void setRemarkInfoToLoca(String remarkName, String phoneNum, String memo) {
        JSONObject json = new JSONObject();
        try {
            json.put("remark_name", remarkName);
            json.put("phone_num", phoneNum);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            QYXApplication.config.setStrangerFriendsJson(cust_id, json.toString());
        }

        // The remark name is also saved on its own, and initUserData reads it back when the server
        // sends no remark name.
        if (!TextUtils.isEmpty(remarkName)) {
            QYXApplication.config.setFriendsRemarkName(cust_id, remarkName);
        }
    }

    /**
     * Overwrites the entity's remark fields with any stored keys and returns the same object;
     * missing or unparsable JSON leaves the entity unchanged.
     */
    private QYXUserEntity getRemarkInfoByLoca(QYXUserEntity qyxUserEntity) {
        String content = QYXApplication.config.getStrangerFriendsJson(cust_id);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json != null) {
                    if (json.has("remark_name")) {
                        qyxUserEntity.remarkname = json.optString("remark_name");
                    }
                    if (json.has("phone_num")) {
                        qyxUserEntity.remarkPhonenumber = json.optString("phone_num");
                    }
                    if (json.has("memo")) {
                        qyxUserEntity.remarkMemo = json.optString("memo");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return qyxUserEntity;
    }

    private void initUserData(QYXUserEntity user, boolean isCache) {
        // A server-side empty remark name falls back to the locally saved one, for example a
        // stored "A" becomes the shown name.
        if (TextUtils.isEmpty(user.remarkname)) {
            user.remarkname = QYXApplication.config.getFriendsRemarkName(user.custid);
        }

        // 如果是好友的话,将此备注更新到本地
        if (user.is_friend == 1) {
            setRemarkInfoToLoca(user.remarkname, user.remarkPhonenumber, user.remarkMemo);
        }
        // 最后返回的定然是加上本地数据再次显示到详情上
        QYXUserEntity remarkInfoByLoca = getRemarkInfoByLoca(user);

        String small = APIConfiguration.getAvatarUrlNormal(remarkInfoByLoca.custid, 1);
        // Only fresh network data updates FriendDB and clears the cached normal and big avatar
        // bitmaps so new images load; cached results keep both.
        if (!isCache) {
            // 更新好友数据库信息
            updateFriendInfo(remarkInfoByLoca);
            String big = APIConfiguration.getAvatarUrlBig(remarkInfoByLoca.custid, 1);
            HttpStreamCache.getInstance().ClearCacheBitmap(small);
            HttpStreamCache.getInstance().ClearCacheBitmap(big);
        }

        user_detail_avatar.SetUrl(small);

        // With a remark name, that name is the title and the nickname row is shown underneath;
        // without one, the nickname is the title and the row is hidden.
        if (!TextUtils.isEmpty(remarkInfoByLoca.remarkname)) {
            userName = remarkInfoByLoca.remarkname;
            user_detail_name.setText(remarkInfoByLoca.remarkname);
            user_detail_nick_name.setText(remarkInfoByLoca.nickname);
            nick_name_layout.setVisibility(View.VISIBLE);
        } else {
            userName = remarkInfoByLoca.nickname;
            user_detail_name.setText(remarkInfoByLoca.nickname);
            nick_name_layout.setVisibility(View.GONE);
        }
        user_detail_remark_describe.setText(remarkInfoByLoca.remarkMemo);
        // 备注描述
        if (!TextUtils.isEmpty(remarkInfoByLoca.remarkMemo)) {
            remark_describe_layout.setVisibility(View.VISIBLE);
        } else {
            remark_describe_layout.setVisibility(View.GONE);
        }
        // 备注电话
        if (!TextUtils.isEmpty(remarkInfoByLoca.remarkPhonenumber)) {
            remark_phone_num_layout.setVisibility(View.VISIBLE);
        } else {
            remark_phone_num_layout.setVisibility(View.GONE);
        }
        // Rows are cleared first so a reload after editing does not duplicate numbers.
        phone_num_layout.removeAllViews();
        if (!TextUtils.isEmpty(remarkInfoByLoca.remarkPhonenumber)) {
            // Numbers are comma-separated: "123,456" gives two rows with a separator under the
            // first only. "123," splits to just ["123"], because split drops trailing empty
            // strings, so it shows one row without a separator.
            if (remarkInfoByLoca.remarkPhonenumber.indexOf(",") > -1) {
                String[] phoneNums = remarkInfoByLoca.remarkPhonenumber.split(",");
                int size = phoneNums.length;
                for (int i = 0; i < size; i++) {
                    phone_num_layout.addView(getPhoneNumView(phoneNums[i], i == (size - 1) ? false : true));
                }
            } else {
                phone_num_layout.addView(getPhoneNumView(remarkInfoByLoca.remarkPhonenumber, false));
            }
        }

        // Either remark field shows the remark block and hides the "set notes" entry; with both
        // empty the reverse happens.
        if (!TextUtils.isEmpty(remarkInfoByLoca.remarkMemo) || !TextUtils.isEmpty(remarkInfoByLoca.remarkPhonenumber)) {
            set_notes_layout.setVisibility(View.GONE);
            findViewById(R.id.remark_layout).setVisibility(View.VISIBLE);
        } else {
            set_notes_layout.setVisibility(View.VISIBLE);
            findViewById(R.id.remark_layout).setVisibility(View.GONE);
        }

        user_detail_area.setText(remarkInfoByLoca.area);
        // Sex 1 shows the male icon; every other value, including unset, shows the female icon.
        if (remarkInfoByLoca.sex == 1) {
            user_detail_sex_iv.setImageResource(R.drawable.icon_man);
        } else {
            user_detail_sex_iv.setImageResource(R.drawable.icon_woman);
        }
        // Converted to a String because setText(int) would look the number up as a string resource
        // id.
        user_detail_age.setText(remarkInfoByLoca.age + "");
        user_detail_email.setText(remarkInfoByLoca.email);
        user_detail_app_name.setText(remarkInfoByLoca.idenum);

        // 是否好友
        if (remarkInfoByLoca.is_friend == 0) {
            apply_add_friends_btn.setVisibility(View.VISIBLE);
            send_msg_btn.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
        } else {
            apply_add_friends_btn.setVisibility(View.GONE);
            send_msg_btn.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
        }
        // On one's own profile every action is hidden, including transfer, which is otherwise
        // never hidden here.
        if (remarkInfoByLoca.custid.equals(QYXApplication.getCustId())) {
            bottom_layout.setVisibility(View.GONE);
            send_msg_btn.setVisibility(View.GONE);
            apply_add_friends_btn.setVisibility(View.GONE);
            transfer_btn.setVisibility(View.GONE);
        }
    }
}
