/*
 * Shows a personal red packet's details from the ReceiveRedEntity in the intent: how many opened
 * it, creation time, blessing, amount, and a list built by RedDetailPersonalAdapter. The views are
 * filled once in initView and are never refreshed. The footer link opens the records screen with
 * the type extra set to 1.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

import java.text.MessageFormat;

/**
 * 专属红包详情
 */
public class RedDetailPersonalActivity extends BaseActivity {
    private ReceiveRedEntity receiveRedEntity = null;//上一个页面传递的红包实体对象

    private MyListView listView;//未领红包 领取列表
    private TextView received_total_count_tv;//共领取count个
    private TextView check_my_red_record_tv;//查看我的红包记录
    private RedDetailPersonalAdapter mAdapter;
    private TextView create_time;
    private TextView send_red_content_tv;//发出去的红包 拆分的的祝福语
    private TextView money_tv;//拆分后的金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_red_detail_no_receive_layout);
        // The extra may be missing; initView then leaves every view empty and sets no adapter on
        // the list.
        receiveRedEntity = (ReceiveRedEntity) getIntent().getSerializableExtra("mReceiveRedEntity");
        initView();
        initListener();
        backListener();
    }

    @Override
    protected void initView() {
        check_my_red_record_tv = (TextView) findViewById(R.id.check_my_red_record_tv);
        create_time = (TextView) findViewById(R.id.create_time);
        send_red_content_tv = (TextView) findViewById(R.id.send_red_content_tv);
        received_total_count_tv = (TextView) findViewById(R.id.received_total_count_tv);
        money_tv = (TextView) findViewById(R.id.money_tv);
        listView = (MyListView) findViewById(R.id.listview);
        // With a null entity, no adapter is set and the list stays empty.
        if (receiveRedEntity != null) {
            // The opened count fills the placeholder of many_people_received, and the amount is
            // formatted through no_received_red below.
            received_total_count_tv.setText(MessageFormat.format(getResources().getString(R.string.many_people_received), receiveRedEntity.opennumber));
            create_time.setText(receiveRedEntity.createtime);
            // The blessing is set as given; an empty value leaves the text blank here, since no
            // default text is used.
            send_red_content_tv.setText(receiveRedEntity.blessing);
            money_tv.setText(MessageFormat.format(getResources().getString(R.string.no_received_red), receiveRedEntity.amount));
            mAdapter = new RedDetailPersonalAdapter(this, receiveRedEntity.arrayList);
            listView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void initListener() {
        check_my_red_record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedDetailPersonalActivity.this, ReceviedOrSendRedActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This mirrors the addActivity call in onCreate, removing this screen from the
        // application's activity registry before the base class tears it down.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
