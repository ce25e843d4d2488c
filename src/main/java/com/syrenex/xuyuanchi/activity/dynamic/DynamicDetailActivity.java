/*
 * Shows one dynamic post and its replies, fetched by the "dynamic_id" intent extra, and lets the
 * user reply through a bottom input bar with an emoji panel. onCreate finds the views, attaches
 * the listeners and the face panel, builds the adapter and then starts getDynamicDetail. The fetch
 * result is passed to the handler, which loads it into the adapter. Tapping reply in a row stores
 * the target post and person in fields and opens the bar. The panel's send callback checks the
 * text and posts it with replyDynamic, and the returned reply is added to that post's row in the
 * adapter.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.quavivia.android.http.view.ResizeLayout;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.panel.FacePanelByEmojiManager;
import com.syrenex.xuyuanchi.panel.PanelManagerInterface;

import java.util.ArrayList;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private EditText editText;
    private DynamicAdapter adapter;
    private ResizeLayout mResizeLayout;
    private View dynamic_pop_reply;
    /**
     * True once the adapter asks for a reply aimed at a person (source id above 0); cleared, along
     * with the hint, when that reply is sent.
     */
    private boolean is_restore;// 答复恢复
    /**
     * Person being replied to, as given by the adapter; read by replyDynamic together with
     * replyDynamicId.
     */
    private int replySourceCustId;

    private DynamicHandle mDynamicHandle = new DynamicHandle();
    private int replyDynamicId;
    private String dynamicid;

    /**
     * Handed to the adapter when it is built; getDynamic later points this field at the fetched
     * list before message 5 passes it to setData.
     */
    private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
    private View loading;
    /**
     * Starts at 1; the first message 5 replaces the adapter data and moves it to 2, and any later
     * one appends instead.
     */
    private int page = 1;
    protected FileUtils fileUtils = new FileUtils("QuaviVia");
    private FacePanelByEmojiManager mFacePanelByEmojiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_dynamic_detail);
        QYXApplication.getInstance().addActivity(this);

        // getStringExtra gives null when the extra is absent; the value goes to getDynamicDetail
        // unchanged.
        dynamicid = this.getIntent().getStringExtra("dynamic_id");

        loading = findViewById(R.id.dynamic_loading);
        // Stays visible until the detail result arrives, and the callback hides it whatever the
        // status.
        loading.setVisibility(View.VISIBLE);

        // initView must come first because the listener, face panel and adapter setup all use the
        // views it finds; the adapter exists before the fetch starts.
        initView();
        initListener();
        initFacePanelView();
        initData();
        getDynamic(dynamicid);
    }

    private void initFacePanelView() {
        mFacePanelByEmojiManager = new FacePanelByEmojiManager(this, dynamic_pop_reply, mResizeLayout);
        mFacePanelByEmojiManager.initListener();
        mFacePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {

            @Override
            public void onSendTextContent(String editContent) {
                // Example: "   " trims to empty and shows reply_empty; 141 characters (counted
                // untrimmed) shows more_text_max; 1 to 140 hides the keyboard and bar and sends.
                if (!(TextUtils.isEmpty(editContent.trim()))) {
                    if (editContent.length() <= 140) {
                        Utils.hideSoftKeyboard(editText);
                        dynamic_pop_reply.setVisibility(View.GONE);
                        // Both branches send the same way; the person-reply branch also clears the
                        // flag and sets the hint to empty for the next reply.
                        if (is_restore) {
                            replyDynamic(editContent);
                            is_restore = false;
                            editText.setHint("");
                        } else {
                            replyDynamic(editContent);
                        }
                    } else {
                        QYXApplication.showToast(R.string.more_text_max);
                    }

                } else {
                    QYXApplication.showToast(R.string.reply_empty);
                }
            }
        });
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.dynamic_detail);
        editText = (EditText) findViewById(R.id.editText);
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        mResizeLayout = (ResizeLayout) findViewById(R.id.parent);
        mListView = (ListView) findViewById(R.id.listview_dynamic);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        // Touching the list closes the emoji panel and reply bar; returning false lets the
        // ListView still scroll and take clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mFacePanelByEmojiManager != null) {
                    mFacePanelByEmojiManager.hideFacePanelView();
                }
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });
    }

    public void initData() {
        adapter = new DynamicAdapter(editText, DynamicDetailActivity.this, dynamics, new DynamicAdapter.IDynamicReplyListener() {

            @Override
            public void onDynamicReply(int dynamicId, int source_cust_id, int position) {
                // Kept in fields so the send callback, which runs later, can hand replyDynamic the
                // right post and person.
                replyDynamicId = dynamicId;
                replySourceCustId = source_cust_id;

                if (source_cust_id > 0) {
                    is_restore = true;
                }

                dynamic_pop_reply.setVisibility(View.VISIBLE);
                if (mFacePanelByEmojiManager != null) { // 显示输入法
                    mFacePanelByEmojiManager.showFacePanelView();
                    Utils.showSoftKeyboard(editText);
                }
                // ListView positions include header views, so the adapter row is offset by their
                // count; one header and row 2 selects 3.
                mListView.setSelection(mListView.getHeaderViewsCount() + position);
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * Hides the keyboard through InputMethodManager using editText's window token; used by the
     * back button.
     */
    private void hideSoftKeyboard() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void getDynamic(String dynamicid) {
        mDynamicHandle.getDynamicDetail(dynamicid, new DynamicHandle.IGetDynamicListResultListener() {
            @Override
            public void onGetDynamicResult(int status, String msg, ArrayList<DynamicEntity> resultDynamics) {
                // Loading is hidden on every result; on failure or an empty list nothing else
                // happens and the list stays empty.
                loading.setVisibility(View.GONE);
                if ((status == 0) && resultDynamics != null && resultDynamics.size() > 0) {
                    dynamics = resultDynamics;
                    // The handler was built during construction on the main thread, so the adapter
                    // update runs there whatever thread this callback came on.
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    message.obj = resultDynamics;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Message 5 loads fetched posts into the adapter, message 6 hides the loading view; returning
     * false ends handling here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 5:
                    // First page: setData uses the field, already set to the fetched list; with no
                    // adapter yet, initData builds one around it.
                    if (page == 1) {
                        if (adapter != null) {
                            adapter.setData(dynamics);
                        } else {
                            initData();
                        }
                        mListView.setSelection(0);
                        page++;
                    } else {
                        // Later pages append the list carried in msg.obj and advance page only
                        // when it is non-empty.
                        @SuppressWarnings("unchecked")
                        ArrayList<DynamicEntity> dynamics = (ArrayList<DynamicEntity>) msg.obj;
                        if (dynamics != null && dynamics.size() > 0) {
                            adapter.addData(dynamics);
                            page++;
                        }
                    }

                    break;
                case 6:
                    // Message 6 comes from the reply callback.
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // The keyboard is hidden first and the activity finishes 300 ms later through a
                // new main-thread handler.
                hideSoftKeyboard();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DynamicDetailActivity.this.finish();
                    }
                }, 300);
                break;
        }
    }

    private void replyDynamic(String content) {
        // Shown until the reply callback sends message 6.
        loading.setVisibility(View.VISIBLE);
        mDynamicHandle.replyDynamic(replySourceCustId, replyDynamicId, content, new DynamicHandle.IReplyDynamicResultListener() {
            @Override
            public void onReplyDynamicReslut(int status, String msg, Reply mReply) {
                // Once the activity is finishing, no views are touched.
                if (DynamicDetailActivity.this.isFinishing()) {
                    return;
                }
                // Loading is hidden through the handler for any status.
                handler.sendEmptyMessage(6);
                if (status == 0) {
                    editText.setText("");
                    Utils.hideSoftKeyboard(editText);
                    // The reply is labelled with the current user's name from QYXApplication
                    // before the adapter adds it under the post with replyDynamicId.
                    mReply.nickname = QYXApplication.getCustName();
                    adapter.updateReply(mReply, replyDynamicId);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Pairs with addActivity in onCreate: the adapter is asked to recycle first, then the
            // activity leaves the application's list.
            adapter.RecycleMaskImageView(true);
        }
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

}
