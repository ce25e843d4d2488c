/*
 * Lists purse turnover records page by page, with pull-to-refresh, load-more and a subject filter.
 * getData builds a GetRedPaymentInvokItem for the current selectedType and page and queues it. The
 * success callback replaces the adapter data on page 1 and appends it on later pages, while
 * message 0 stops the list indicators and hides the loading view. onRefresh, onLoadMore and the
 * filter dialog each set page or selectedType before calling getData, and requestSeq lets only the
 * newest request's reply touch the list. Tapping a record opens BillDetailActivity with its trade
 * number.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.widget.listview.RefreshListView;

import java.util.ArrayList;

public class StatementActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {

    private RefreshListView xListView;

    private StatementAdapter mStatementAdapter;

    /**
     * 下拉刷新的页数
     */
    private int page = 1;

    /**
     * Stays null until a subject fetch succeeds; an empty list also makes the next filter tap
     * fetch again.
     */
    private ArrayList<String> types = null;

    /**
     * Sequence number of the latest list request; responses of older requests are dropped.
     */
    private int requestSeq = 0;

    /**
     * The empty string means no filter. It is sent as "subject=" and passed to the dialog as the
     * current selection.
     */
    private String selectedType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist_layout);


        initView();
        backListener();

        initListener();
        // Only the first load and filter changes show the full loading view; refresh and load-more
        // rely on the list's own indicators.
        loading.setVisibility(View.VISIBLE);
        getData();
    }




    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.red_payment));
        loading = findViewById(R.id.loading);
        xListView = (RefreshListView) this.findViewById(R.id.discover_listview);
        xListView.setPullLoadEnable(true);
        xListView.setRefreshListViewListener(this);
        ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.screen);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

    }

    private void getData() {
        final GetRedPaymentInvokItem item = new GetRedPaymentInvokItem(selectedType,page);
        // The counter is raised before the task is queued, so a reply to any earlier call compares
        // unequal and is dropped. Example: a refresh takes seq 3 and a filter pick then takes seq
        // 4; when reply 3 arrives, requestSeq is 4 and it returns at once.
        final int seq = ++requestSeq;
        HttpTextAsyncTask task = new HttpTextAsyncTask(item).SetRequestType(4);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(task,
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnSuccess(HttpInvokeItem result,
                                          boolean IsFromCacheFile, String cacheFilePath) {
                        // The check comes before message 0, so a stale reply cannot stop
                        // indicators that belong to the newer request.
                        if (seq != requestSeq) {
                            return;
                        }
                        // The indicators are stopped for every status, before any data is applied.
                        myHandler.sendEmptyMessage(0);
                        GetRedPaymentInvokItem.GetCustomerPaymentRecordInvokItemResult dailyonce = ((GetRedPaymentInvokItem) result).getOutput();
                        if (dailyonce != null) {
                            if (dailyonce.status == 0) {
                                // Page 1 replaces the list even when it is empty, and turns
                                // load-more back on in case an earlier empty page switched it off.
                                if(page == 1){
                                    if(dailyonce.arrayList == null || dailyonce.arrayList.size() < 1){
                                        // Through the handler, message 1 puts in a fresh adapter
                                        // over an empty list.
                                        myHandler.sendEmptyMessage(1);
                                    }
                                    if (mStatementAdapter == null) {
                                        mStatementAdapter = new StatementAdapter(StatementActivity.this,
                                                dailyonce.arrayList);
                                        xListView.setAdapter(mStatementAdapter);
                                    } else {
                                        mStatementAdapter.setData(dailyonce.arrayList);
                                    }
                                    xListView.setPullLoadEnable(true);
                                }else{
                                    // On later pages a non-empty reply is appended. An empty one
                                    // marks the end: load-more is turned off and page stays at the
                                    // number that came back empty until a refresh resets it to 1.
                                    if(dailyonce.arrayList != null && dailyonce.arrayList.size() > 0){
                                        if (mStatementAdapter == null) {
                                            mStatementAdapter = new StatementAdapter(StatementActivity.this,
                                                    dailyonce.arrayList);
                                            xListView.setAdapter(mStatementAdapter);
                                        } else {
                                            mStatementAdapter.addData(dailyonce.arrayList);
                                        }
                                    }else{
                                        xListView.setPullLoadEnable(false);
                                    }

                                }
                            }else{
                                // A non-zero status also turns off load-more and shows the server
                                // message, if there is one.
                                xListView.setPullLoadEnable(false);
                                if(!TextUtils.isEmpty(dailyonce.msg)){
                                    QYXApplication.showToast(dailyonce.msg);
                                }
                            }

                        } else {
                            // A missing result also turns off load-more.
                            xListView.setPullLoadEnable(false);
                        }
                    }

                    @Override
                    public void OnProgress(long total_bytes,
                                           long downloaded_bytes) {

                    }

                    @Override
                    public void OnFail(boolean IsFromCacheFile, String reason) {
                        // A failure stops the indicators, and a failed load-more steps page back so
                        // the same page is asked for again.
                        if (seq != requestSeq) {
                            return;
                        }
                        // Example: a load-more from page 2 to page 3 fails, page goes back to 2,
                        // and the next load-more asks for page 3 again; a failed page 1 stays at
                        // 1.
                        if (page > 1) {
                            page--;
                        }
                        myHandler.sendEmptyMessage(0);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(this);
    }

    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0){
                onLoad();
                if(loading != null){
                    loading.setVisibility(View.GONE);
                }
            }else if(msg.what == 1){
                // Replaces the adapter so an empty first page clears whatever list was shown.
                mStatementAdapter = new StatementAdapter(StatementActivity.this,new ArrayList<PaymentEntity>());
                xListView.setAdapter(mStatementAdapter);
            }
            return false;
        }
    });
    /**
     * Ends both indicators, whichever one was running.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // selectedType is kept, so a refresh stays within the chosen filter.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; OnFail undoes it on failure, but an empty reply does not.
        page ++;
        getData();
    }




    @Override
    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subjects are fetched on the first tap, and the dialog opens only after they
                // arrive.
                if(types == null || types.size() < 1){
                    getSubjectList();
                }else{
                    showDialog();
                }

            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaymentEntity mRedPaymentEntity= (PaymentEntity) parent.getAdapter().getItem(position);
                // Null items are ignored; the record's tradeno is passed as the "turnoverid"
                // extra.
                if(mRedPaymentEntity != null){
                    Intent intent = new Intent(StatementActivity.this,BillDetailActivity.class);
                    intent.putExtra("turnoverid",mRedPaymentEntity.tradeno);
                    startActivity(intent);
                }
            }
        });
    }
    private void showDialog() {
        // Any pick resets to page 1 and reloads with the full loading view; picking the subject
        // already selected also reloads.
        BottomDialogWalletSubject.showBottomDialog(this, selectedType, types, new BottomDialogWalletSubject.IItemOnClick() {
            @Override
            public void onItemClick(String str) {
                selectedType = str;
                page = 1;
                loading.setVisibility(View.VISIBLE);
                getData();
            }
        });
    }

    private void getSubjectList() {
        WalletHandle.getSubjectList(new WalletHandle.IGetSubjectResultListener() {
            @Override
            public void onSubjectResult(int status, String msg, ArrayList<String> arrayList) {
                // On success the list is kept for later taps and the dialog opens. On failure only
                // the message is shown and types is left as it was, so the next tap tries again.
                if(status == 0){
                    types = arrayList;
                    showDialog();
                }else{
                    if(!TextUtils.isEmpty(msg)){
                        QYXApplication.showToast(msg);
                    }
                }

            }
        });
    }
}
