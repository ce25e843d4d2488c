/*
 * Shows a group's members in a searchable list and acts on a tap according to the "type" extra: 1
 * picks a new group manager, 2 returns the tapped member's nickname to the caller, and any other
 * value opens that member's profile. Members are first read from the local GroupMemberManager
 * store, then fetched from the server, and a successful reply rewrites the store on a background
 * thread and replaces the shown list. mArrayList holds the current full list that search filters,
 * and the adapter is rebuilt each time the shown list changes. A GET_TALKDETAIL_ACTION broadcast
 * with status "success" reloads the list from the store.
 */
package com.syrenex.xuyuanchi.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.adapter.GroupMemberAdapter;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.IRemoveGroupMemberListener;
import com.syrenex.xuyuanchi.invokeitems.group.GetGroupMembersListInvokeItem;
import com.syrenex.xuyuanchi.widget.DialogUtility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GroupMemberActivity extends BaseActivity {
    private ListView mListView;
    private GroupMemberAdapter mGroupMemberAdapter;
    /**
     * Full member list last passed to showMembers; search filters from it, so text typed before
     * the server replies filters the stored rows.
     */
    private ArrayList<GroupMemberEntity> mArrayList = new ArrayList<GroupMemberEntity>();
    private TextView no_data_text, title_TextView, right_TextView;
    private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
    private String group_id, creator_cust_id;
    /**
     * Mode read from the intent: 1 chooses a new manager, 2 returns a nickname, and the default -1
     * opens profiles.
     */
    private int type = -1;
    private EditText search_et;

    /**
     * Read only from the intent and passed unchanged to setGroupNewManager.
     */
    private boolean isFundsGroup = false;// 是否是资金群类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        QYXApplication.getInstance().addActivity(this);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", -1);
        }

        if (getIntent().hasExtra("isFundsGroup")) {
            isFundsGroup = getIntent().getBooleanExtra("isFundsGroup", false);
        }

        group_id = getIntent().getStringExtra("group_id");
        creator_cust_id = getIntent().getStringExtra("creator_cust_id");
        initView();
        initListener();
        backListener();
        // The stored list is shown at once, and getGroupMembers later replaces it when the server
        // answers; both need the views that initView looks up first.
        showMembers();
        getGroupMembers();
    }

    @Override
    protected void initView() {
        right_TextView = (TextView) findViewById(R.id.title_right_tv);
        title_TextView = (TextView) findViewById(R.id.title_textview);
        right_TextView.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.listView);
        no_data_text = (TextView) findViewById(R.id.no_data_text);
        search_et = (EditText) findViewById(R.id.search_et);
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from whichever adapter is set, which may hold a filtered list, so
                // position indexes the filtered members rather than mArrayList.
                GroupMemberEntity mGroupMemberEntity = (GroupMemberEntity) parent.getAdapter().getItem(position);
                if (mGroupMemberEntity != null) {
                    if (type == 1) {// 设置新的管理员
                        // Tapping the member whose id matches creator_cust_id closes the screen
                        // with no result set; the long cust_id is compared as a string.
                        if (!TextUtils.isEmpty(creator_cust_id) &&
                                creator_cust_id.equals(mGroupMemberEntity.cust_id + "")) {
                            GroupMemberActivity.this.finish();
                        } else {
                            setNewManagerDialog(mGroupMemberEntity.cust_id + "",
                                    mGroupMemberEntity.nick_name);
                        }
                    } else if (type == 2) {// 返回所选择的群成员的名称
                        Intent intent = new Intent();
                        intent.putExtra("cust_name", mGroupMemberEntity.nick_name);
                        setResult(RESULT_OK, intent);
                        GroupMemberActivity.this.finish();
                    } else {
                        Intent intent = new Intent();
                        // The signed-in user's own row opens MeDetailActivity; any other member
                        // opens UserDetailActivity with that member's id as a string.
                        if (mGroupMemberEntity.cust_id != Long.valueOf(QYXApplication.getCustId())) {
                            intent.setClass(GroupMemberActivity.this, UserDetailActivity.class);
                            intent.putExtra("cust_id", mGroupMemberEntity.cust_id + "");
                        } else {
                            intent.setClass(GroupMemberActivity.this, MeDetailActivity.class);
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters the full list from scratch.
                searchTextInUsers(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps members whose nick_name contains the text, ignoring case under the default locale, so
     * typing "An" matches "anna" and "DAN". A non-empty match is shown in a new adapter, no match
     * hides the list and shows no_data_text, and empty text restores the full list.
     */
    private void searchTextInUsers(CharSequence text) {
        String nickName;
        ArrayList<GroupMemberEntity> tempMembers;

        if ((text != null && text.length() > 0)) {
            if (!TextUtils.isEmpty(text)) {
                tempMembers = new ArrayList<GroupMemberEntity>();
                for (GroupMemberEntity mGroupMemberEntity : mArrayList) {
                    nickName = mGroupMemberEntity.nick_name;
                    if (mGroupMemberEntity.nick_name.toLowerCase(Locale.getDefault()).contains(
                            text.toString().toLowerCase(Locale.getDefault()))) {
                        tempMembers.add(mGroupMemberEntity);
                    } else if (nickName.contains(text.toString().toLowerCase(Locale.getDefault()))) {
                        tempMembers.add(mGroupMemberEntity);
                    }
                }
                if (tempMembers.size() > 0) {
                    no_data_text.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mGroupMemberAdapter = new GroupMemberAdapter(this, tempMembers);
                    mListView.setAdapter(mGroupMemberAdapter);
                } else {
                    mListView.setVisibility(View.GONE);
                    no_data_text.setVisibility(View.VISIBLE);
                }
            } else {
                no_data_text.setVisibility(View.GONE);
            }
        } else {
            mListView.setVisibility(View.VISIBLE);
            // The adapter is rebuilt over mArrayList itself, so the full list returns without a
            // new query.
            mGroupMemberAdapter = new GroupMemberAdapter(this, mArrayList);
            mListView.setAdapter(mGroupMemberAdapter);
            no_data_text.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myBroadcastReceiver != null) {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(BroadcastAction.GET_TALKDETAIL_ACTION);
            registerReceiver(myBroadcastReceiver, mIntentFilter);
        }
    }

    /**
     * Forwards the broadcast's "status" string to myHandler as a message with what 0, where the
     * reload runs on the handler's thread.
     */
    public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.GET_TALKDETAIL_ACTION)) {
                String status = intent.getStringExtra("status");
                Message msg = myHandler.obtainMessage();
                msg.obj = status;
                msg.what = 0;
                myHandler.sendMessage(msg);
            }
        }
    };

    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Only the exact status "success" reloads from the store; any other status is
                // ignored.
                if (msg.obj.equals("success")) {
                    showMembers();
                }
            }
            return false;
        }
    });

    private void showMembers() {
        showMembers(queryMember());
    }

    /**
     * Replaces mArrayList with the given list by reference. In manager mode the signed-in user's
     * row is removed so they are not offered as the new manager. Otherwise the title fills the
     * group_member pattern with the count, so a list of 12 gives 12 in the {0} slot.
     */
    private void showMembers(ArrayList<GroupMemberEntity> members) {
        mArrayList = members;
        if (type == 1) {
            for (int i = 0; i < mArrayList.size(); i++) {
                if ((mArrayList.get(i).cust_id + "").equals(QYXApplication.getCustId())) {
                    // Breaking right after the removal keeps the index loop valid; only the first
                    // row with the user's id is dropped.
                    mArrayList.remove(i);
                    break;
                }
            }
        }
        mGroupMemberAdapter = new GroupMemberAdapter(this, mArrayList);
        mListView.setAdapter(mGroupMemberAdapter);
        if (type == 1) {
            title_TextView.setText(getResources().getString(
                    R.string.choose_group_new_manager));
        } else {
            title_TextView.setText(MessageFormat.format(
                    getResources().getString(R.string.group_member), mArrayList.size()));
        }
    }

    /**
     * Reads every stored member of group_id while holding the manager's lock, so it waits while
     * updateGroupMembers is rewriting rows. An empty result asks GroupMangerHandler to fetch the
     * group with a null callback, and the empty list is still returned and shown. Long.valueOf
     * throws NumberFormatException if group_id is null or not numeric.
     */
    private ArrayList<GroupMemberEntity> queryMember() {
        ArrayList<GroupMemberEntity> mArrayList = new ArrayList<GroupMemberEntity>();
        synchronized (mGroupMemberManager) {
            mArrayList = mGroupMemberManager.queryAll(Long.valueOf(group_id));
        }
        if (mArrayList.size() == 0) {
            GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
            mGroupMangerHandler.getNewGroup(group_id, null);
        }
        return mArrayList;
    }

    @Override
    protected void onDestroy() {
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        // Balances the addActivity call made in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Fills the member's nickname into the set_new_group_manager text; setGroupNewManager runs
     * only when the user confirms.
     */
    private void setNewManagerDialog(final String cust_id, String cust_name) {
        DialogUtility.showDialog(GroupMemberActivity.this, MessageFormat.format(
                getResources().getString(R.string.set_new_group_manager), cust_name),
                R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        setGroupNewManager(cust_id);
                    }
                });
    }

    /**
     * Status 0 sets RESULT_OK and closes the screen; any other status leaves it open with no
     * result set.
     */
    private void setGroupNewManager(String cust_id) {
        GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
        mGroupMangerHandler.setGroupNewManager(group_id, cust_id, isFundsGroup, new IRemoveGroupMemberListener() {
            @Override
            public void onRemoveGroupMemberResult(int status) {
                if (status == 0) {
                    setResult(RESULT_OK);
                    GroupMemberActivity.this.finish();
                }
            }
        });
    }

    /**
     * Queues a request for the group's member list with request type 0; a failure shows its reason
     * as a toast. On success with status 0 the participants are written to the store and shown
     * from a new ArrayList, so removing the user's row in manager mode does not shrink the list
     * being stored.
     */
    private void getGroupMembers() {
        GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(group_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item).SetRequestType(0),
                new OnHttpRequestTextListener() {
                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        QYXApplication.showToast(reason);
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache,
                                          String cacheFilePath) {
                        GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result =
                                ((GetGroupMembersListInvokeItem) item).getOutput();
                        if (result != null && result.status == 0) {
                            updateGroupMembers(result.participants);
                            showMembers(new ArrayList<GroupMemberEntity>(result.participants));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * Returns early when creator_cust_id is empty, because every row's role is derived from it,
     * and when the reply has no members, so an empty reply never wipes stored rows. Otherwise a
     * new thread replaces the group's stored rows.
     */
    private void updateGroupMembers(final ArrayList<GroupMemberEntity> members) {
        if (TextUtils.isEmpty(creator_cust_id)) {
            return;
        }

        if (members == null || members.size() <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mGroupMemberManager) {
                    if (!TextUtils.isEmpty(group_id)) {
                        // The old rows are deleted and the new rows inserted on a background
                        // thread while holding the manager's lock, so a read waits for both.
                        mGroupMemberManager.deleteGroupAllMembers(Long.valueOf(group_id));
                    }
                    // Each member is stamped with group_id and a role: "1" for the creator and "0"
                    // for others, so with creator 42, member 42 gets "1".
                    for (GroupMemberEntity p : members) {
                        p.group_id = Long.valueOf(group_id);
                        if (p.cust_id == Long.valueOf(creator_cust_id)) {
                            p.role = "1";
                        } else {
                            p.role = "0";
                        }
                        mGroupMemberManager.insertOrUpdateGroupMember(p);
                    }
                }
            }
        }).start();
    }
}
