/*
 * Shows the selectable bank names fetched from the server, marks the one passed in by the caller,
 * and returns the tapped name. The list's adapter is created only when the fetch returns status 0
 * with a list, so rows and taps exist only after a successful reply. A tap sets the result under
 * the key bankCard and closes the screen.
 */
package com.syrenex.xuyuanchi.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

import java.util.ArrayList;

public class BankListActivity extends BaseActivity {
    
    private ListView listview;
    private BankCardAdapter mBankCardAdapter;
    private String selectedBankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list_layout);
        // The name chosen earlier on AddBankCardActivity, empty on the first visit. It decides
        // which row gets the check mark.
        selectedBankCard = getIntent().getStringExtra("selectedBankCard");
        initView();
        backListener();
        initListener();
        getBankCardList();
    }

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.title_textview)).setText(R.string.bank_crad);
        listview = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the list's adapter, which is mBankCardAdapter, because rows can be
                // tapped only after it has been set.
                String bankCard = (String) parent.getAdapter().getItem(position);
                if(!TextUtils.isEmpty(bankCard)) {
                    mBankCardAdapter.setSelectedBankCard(bankCard);
                    Intent intent = new Intent();
                    intent.putExtra("bankCard", bankCard);
                    // -1 is Activity.RESULT_OK, the value AddBankCardActivity checks before it
                    // reads bankCard.
                    setResult(-1, intent);
                    finish();
                }
            }
        });
    }
    
    private void getBankCardList() {
        BankCardHandle.getBankCardList(new BankCardHandle.IGetBankCardListListener() {
            @Override
            public void onBankCardList(int status, String msg,ArrayList<String> cards) {
                // On failure the list never gets an adapter, so it stays empty and cannot be
                // tapped. A message is shown only when the server sent one.
                if(status == 0 && cards != null) {
                    mBankCardAdapter = new BankCardAdapter(BankListActivity.this,selectedBankCard,cards);
                    listview.setAdapter(mBankCardAdapter);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        QYXApplication.showToast(msg);
                    }
                }
            }
        });
    }
}
