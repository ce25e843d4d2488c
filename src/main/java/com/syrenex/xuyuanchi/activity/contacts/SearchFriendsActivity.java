/*
 * Searches for accounts by phone number and, when any are found, opens FriendsListActivity with
 * them and closes itself. The title-bar button checks the input and calls searchFriendsByPhoneNum,
 * which shows the loading view and hands the query to ContactsHandle.searchAccount. The result
 * listener posts to myHandler: message 0 hides the loading view and message 1 shows the
 * empty-result panel, so both view changes run on the main thread.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;

import java.util.ArrayList;

public class SearchFriendsActivity extends BaseActivity {
    private EditText search_phone_edit;
    private View loading;
    private LinearLayout no_data;


    /**
     * Created on the main thread together with the activity; message codes other than 0 and 1 are
     * ignored, and returning false lets the Handler's own handleMessage run too.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                if (no_data != null) {
                    no_data.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search_friends_layout);
        initView();
        initListener();
        // Keyboard opens on the search field as soon as the screen appears, which needs initView
        // to have looked the field up first.
        Utils.showSoftKeyboard(search_phone_edit);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.add_friends));
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.search));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        search_phone_edit = (EditText) findViewById(R.id.search_phone_edit);
        loading = findViewById(R.id.loading);
        no_data = (LinearLayout) findViewById(R.id.no_data);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(search_phone_edit);
                // Finish is posted 200 ms later on a Handler bound to the main thread, so the
                // hide-keyboard request is issued before the window goes away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200L);
            }
        });
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = search_phone_edit.getText().toString();
                // Empty input shows a prompt and sends no request; non-empty text is sent as
                // typed, with no trimming or format check.
                if (!TextUtils.isEmpty(phoneNum)) {
                    Utils.hideSoftKeyboard(search_phone_edit);
                    searchFriendsByPhoneNum(phoneNum);
                } else {
                    QYXApplication.showToast(getResources().getString(R.string.input_phone_number));
                }
            }
        });
    }

    private void searchFriendsByPhoneNum(String phoneNum) {
        loading.setVisibility(View.VISIBLE);
        // Empty-result panel left over from a previous search is hidden before the new one starts.
        no_data.setVisibility(View.GONE);
        ContactsHandle.searchAccount(phoneNum, new ContactsHandle.ISearchAccountListener() {
            @Override
            public void onSearchAccountResult(int stat, String msg, ArrayList<QYXUserEntity> arrayList) {
                // Loading view is hidden for every outcome, before the status is checked.
                myHandler.sendEmptyMessage(0);
                if (stat == 0) {
                    // Status 0 with a null or empty list counts as no match and shows the no_data
                    // panel through message 1 rather than a toast.
                    if (arrayList != null && arrayList.size() >= 1) {
                        Intent intent = new Intent(SearchFriendsActivity.this, FriendsListActivity.class);
                        // The whole result list is passed under the "result" extra for
                        // FriendsListActivity to display.
                        intent.putExtra("result", arrayList);
                        startActivity(intent);
                        finish();
                        Utils.hideSoftKeyboard(search_phone_edit);
                    } else {
                        myHandler.sendEmptyMessage(1);
                    }
                } else {
                    // A non-zero status shows the server message only when it has text; otherwise
                    // the screen just stops loading.
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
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
