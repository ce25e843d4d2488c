/*
 * Shows a paged list of the user's dynamic replies, fetched through DynamicHandle and drawn by
 * DynamicHistoryAdapter. onCreate binds views, then listeners, then loads page 1. The load-more
 * footer raises page and fetches again, appending to the replys list that the adapter also holds.
 * Long-pressing an item or tapping the title's clear button opens a confirm dialog whose yes
 * button calls deleteReply, where the reply id "0" means clearing everything. Tapping an item
 * opens DynamicDetailActivity for that reply's dynamicid.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.widget.MyDialog;

import java.util.ArrayList;

public class DynamicHistoryActivity extends BaseActivity {

    private MyListView listview;
    /**
     * One-based page index sent with each history request; the load-more click raises it before
     * fetching and a failed fetch lowers it back.
     */
    private int page = 1;
    private LinearLayout add_more_layout;
    private DynamicHistoryAdapter dynamicHistoryAdapter = null;
    /**
     * After the first page loads this is the same list object the adapter shows, so appending here
     * and calling notifyDataSetChanged updates the rows; it becomes null after a successful
     * clear-all.
     */
    private ArrayList<Reply> replys = new ArrayList<Reply>();
    private DynamicHandle mDynamicHandle = new DynamicHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list_has_footer_layout);
        QYXApplication.getInstance().addActivity(this);
        // initView must run first: the listeners are attached to views it looks up, and
        // getDynamicHistory and deleteReply use the loading view it assigns.
        initView();
        initListener();
        backListener();
        getDynamicHistory();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.main_msg));
        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.clear));
        listview = (MyListView) findViewById(R.id.listview);
        add_more_layout = (LinearLayout) findViewById(R.id.add_more_layout);
        loading = findViewById(R.id.loading);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear-all dialog is only offered when something is listed; replys is null
                // after a clear-all, which the null check covers.
                if (replys != null && replys.size() > 0) {
                    deleteMsgDialog("0");
                }
            }
        });

        add_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = page + 1;
                getDynamicHistory();
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Reply reply = (Reply) parent.getAdapter().getItem(position);
                if (reply != null) {
                    deleteMsgDialog(reply.replyid);
                }

                // Returning true consumes the long press, so the item click that opens the detail
                // page does not also fire.
                return true;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Reply reply = (Reply) parent.getAdapter().getItem(position);
                if (reply != null) {
                    Intent intent = new Intent(DynamicHistoryActivity.this, DynamicDetailActivity.class);
                    intent.putExtra("dynamic_id", reply.dynamicid);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The sentinel "0" selects the clear-all message here and the clear-all branch in deleteReply;
     * any other id is treated as one reply to remove. Nothing is deleted unless the user presses
     * yes.
     */
    private void deleteMsgDialog(final String reply_id) {
        MyDialog.Builder alertDialog = new MyDialog.Builder(this);
        alertDialog.setTitle(R.string.dialog_title);
        String content;
        if (reply_id.equals("0")) {
            content = getResources().getString(R.string.clear_all_dynamic_history);
        } else {
            content = getResources().getString(R.string.clear_one_dynamic_history);
        }
        alertDialog.setMessage(content);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteReply(reply_id);
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    private void getDynamicHistory() {
        loading.setVisibility(View.VISIBLE);
        mDynamicHandle.getDynamicHistoryReplys(page, new DynamicHandle.IGetDynamicHistoryReply() {
            @Override
            public void onGetDynamicHistoryReplyResult(int status, String msg, ArrayList<Reply> replyList, boolean isCache) {
                loading.setVisibility(View.GONE);
                // Status 0 is success; page 1 replaces the whole list and later pages append to
                // it.
                if (status == 0) {
                    if (page == 1) {
                        // Only a fresh, non-cached first page resets the stored unread-message
                        // count to 0.
                        if (!isCache) {
                            QYXApplication.config.setDynamicUnreadMsgCount(0);
                        }

                        if (dynamicHistoryAdapter == null) {
                            dynamicHistoryAdapter = new DynamicHistoryAdapter(DynamicHistoryActivity.this, replyList);
                            listview.setAdapter(dynamicHistoryAdapter);

                        } else {
                            dynamicHistoryAdapter.setData(replyList);
                        }
                        replys = replyList;
                    } else {
                        if (replyList != null) {
                            if (replyList.size() < 1) { // 没有数据,影藏“添加更多”按钮
                                add_more_layout.setVisibility(View.GONE);
                            } else {
                                // the adapter shares this list, so only a refresh is needed
                                replys.addAll(replyList);
                                dynamicHistoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // The clear button in the title bar is revealed only after a non-empty first
                    // page.
                    if (page == 1 && replys != null && replys.size() > 0) {
                        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
                    }

                } else {
                    // On failure the page counter is rolled back, e.g. a failed request for page 3
                    // leaves page at 2, so the next load-more tap asks for page 3 again; page 1 is
                    // never lowered.
                    if (page > 1) {
                        page = page - 1;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });

    }

    private void deleteReply(final String reply_id) {
        loading.setVisibility(View.VISIBLE);
        mDynamicHandle.deleteDynamicReplyHistory(reply_id, new DynamicHandle.IDeleteDynamicReplyHistoryListener() {
            @Override
            public void onDeleteDynamicReplyHisResult(int status, String msg) {
                loading.setVisibility(View.GONE);
                // The server message is shown whatever the status.
                if (!TextUtils.isEmpty(msg)) {
                    QYXApplication.showToast(msg);
                }
                if (status == 0) {
                    if (!reply_id.equals("0")) {
                        // Removes only the first reply with a matching id and returns at once, so
                        // the loop never reads past the shortened list.
                        int size = replys.size();
                        for (int i = 0; i < size; i++) {
                            if (replys.get(i).replyid.equals(reply_id)) {
                                replys.remove(i);
                                dynamicHistoryAdapter.notifyDataSetChanged();
                                return;
                            }
                        }

                    } else {
                        // After a clear-all the list view loses its adapter and the footer is
                        // hidden; replys stays null, which the clear button's check relies on.
                        replys = null;
                        listview.setAdapter(null);
                        add_more_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }
}
