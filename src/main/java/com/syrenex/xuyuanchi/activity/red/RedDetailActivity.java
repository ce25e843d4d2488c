/*
 * Shows the details of one red packet that arrives in the intent as a ReceiveRedEntity: a header
 * with the sender, amounts and time taken, a list of recipients, a footer link, and a reply bar
 * for sending thanks. onCreate reads the entity, and initView builds the header and footer and
 * calls setData to fill them and set the adapter. initListener then wires clicks, and
 * initFacePanelView creates the emoji reply panel. Tapping the thank prompt in a row calls
 * showFace, and sending text runs thanksRed. On success, getRedDeatil fetches the packet again,
 * replaces the shared receiveRedEntity field and reruns setData.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.quavivia.android.http.utils.Utils;
import com.quavivia.android.http.view.ResizeLayout;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.wallet.MyRedPagerActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.panel.FacePanelByEmojiManager;
import com.syrenex.xuyuanchi.panel.PanelManagerInterface;

import java.text.MessageFormat;
import java.util.ArrayList;

public class RedDetailActivity extends BaseActivity {

    private ReceiveRedEntity receiveRedEntity = null;//上一个页面传递的红包实体对象
    private ListView listView;//普通红包、拼手气红包、专属红包的抢红包的同学列表
    private RedDetailAdapter mAdapter;
    private LinearLayout wait_layout;//含有红包金额的布局
    private TextView red_total_money_tv;//显示红包总金额的布局
    private TextView spendtime_tv;//红包耗时布局
    private RoundedImageView imageView;
    private TextView send_red_name_tv;//发送红包者的昵称
    private TextView send_red_content_tv;//发送红包者的祝福语
    private TextView send_red_money_tv;//点开后看到的红包金额
    private TextView check_my_red_record_tv;//查看我的红包记录
    private LinearLayout money_layout;//点开后看到的红包布局
    private TextView is_save_tv;
    private View dynamic_pop_reply;
    private EditText editText;//回复窗口
    private ResizeLayout mResizeLayout;
    private FacePanelByEmojiManager mFacePanelByEmojiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_red_detail_layout);
        // The extra may be absent, leaving this null; setData then fills nothing and no adapter is
        // set.
        receiveRedEntity = (ReceiveRedEntity) getIntent().getSerializableExtra("mReceiveRedEntity");
        // initView must run first, because initListener attaches listeners to views that initView
        // looks up.
        initView();
        initListener();
        backListener();
        // The panel manager is created last, so the list's touch handler checks it for null before
        // using it.
        initFacePanelView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.pic_switch_btn).setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.editText);
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        mResizeLayout = (ResizeLayout) findViewById(R.id.parent);
        listView = (ListView) findViewById(R.id.listview);
        // The header is inflated without a parent, so its child views must be looked up inside
        // convertView rather than through the activity.
        View convertView = View.inflate(this, R.layout.red_detail_header_layout, null);
        is_save_tv = (TextView) convertView.findViewById(R.id.is_save_tv);
        wait_layout = (LinearLayout) convertView.findViewById(R.id.wait_layout);
        red_total_money_tv = (TextView) convertView.findViewById(R.id.red_total_money_tv);
        spendtime_tv = (TextView) convertView.findViewById(R.id.spendtime_tv);
        send_red_money_tv = (TextView) convertView.findViewById(R.id.send_red_money_tv);
        money_layout = (LinearLayout) convertView.findViewById(R.id.money_layout);
        imageView = (RoundedImageView) convertView.findViewById(R.id.user_iv);
        send_red_name_tv = (TextView) convertView.findViewById(R.id.send_red_name_tv);
        send_red_content_tv = (TextView) convertView.findViewById(R.id.send_red_content_tv);
        listView.addHeaderView(convertView);
        View footer = View.inflate(this, R.layout.red_detail_footer_layout, null);
        check_my_red_record_tv = (TextView) footer.findViewById(R.id.check_my_red_record_tv);
        // check_my_red_record_tv must already be looked up here, because setData sets its
        // visibility, text and colour.
        setData();
        listView.addFooterView(footer);
    }

    @Override
    protected void initListener() {
        check_my_red_record_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RedDetailActivity.this, ReceviedOrSendRedActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText from inside this callback fires it again, but the second pass
                // sees 25 characters, so the length check fails and the recursion stops.
                String content = editText.getText().toString();
                int textLength = Utils.String_length(content);
                // Both limits must be exceeded; for example, pasting 30 characters whose measured
                // length exceeds 50 cuts the text to its first 25 characters. The cursor then
                // moves to the end.
                if (textLength > 50 && content.length() > 25) {
                    editText.setText(content.substring(0, 25));
                    editText.setSelection(editText.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        is_save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RedDetailActivity.this, MyRedPagerActivity.class);
                startActivity(intent);
            }
        });
        // Touching the list hides the emoji panel and the reply bar; returning false lets the
        // ListView still scroll and handle row clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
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

    /**
     * 赋值
     */
    private void setData() {
        // Runs from initView and again after every successful refresh, so each call sets every
        // view again from the current entity and installs a new adapter.
        if (receiveRedEntity != null) {
            // MessageFormat puts the sender's nickname into the placeholder of the red_who_send
            // string.
            send_red_name_tv.setText(MessageFormat.format(getResources().getString(R.string.red_who_send), receiveRedEntity.nickName));
            if (TextUtils.isEmpty(receiveRedEntity.blessing)) {
                send_red_content_tv.setText(R.string.red_default_content);
            } else {
                send_red_content_tv.setText(receiveRedEntity.blessing);
            }
            // Shows the packet's total amount at first; the pickAmount check further down may
            // replace it with the amount this user picked.
            send_red_money_tv.setText(receiveRedEntity.amount);
            imageView.SetUrl(APIConfiguration.getAvatarUrlNormal(receiveRedEntity.custId, 1));
            // Zero opened packets shows the total amount through red_my_send. Both branches make
            // wait_layout visible.
            if (receiveRedEntity.opennumber == 0) {
                red_total_money_tv.setText(MessageFormat.format(getResources().getString(R.string.red_my_send), receiveRedEntity.amount));
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                // For example, with number 5, opennumber 5 shows red_total_count(5, amount), while
                // opennumber 2 shows red_received_count(2, 5).
                if (receiveRedEntity.opennumber == receiveRedEntity.number) {
                    red_total_money_tv.setText(MessageFormat.format(getResources().getString(R.string.red_total_count), receiveRedEntity.number, receiveRedEntity.amount));
                } else {
                    red_total_money_tv.setText(MessageFormat.format(getResources().getString(R.string.red_received_count), receiveRedEntity.opennumber, receiveRedEntity.number));
                }
                wait_layout.setVisibility(View.VISIBLE);
            }
            //我发的红包
            if (receiveRedEntity.custId.equals(QYXApplication.getCustId())) {
                check_my_red_record_tv.setVisibility(View.VISIBLE);
                check_my_red_record_tv.setText(R.string.return_red_envelope);
                check_my_red_record_tv.setTextColor(getResources().getColor(R.color.the_color_pale_gray));
            } else {
                check_my_red_record_tv.setVisibility(View.VISIBLE);
            }

            //如果pickamount字段不为空，并且不为0.0
            if (!TextUtils.isEmpty(receiveRedEntity.pickAmount) && Double.valueOf(receiveRedEntity.pickAmount) > 0) {
                send_red_money_tv.setText(receiveRedEntity.pickAmount);
                money_layout.setVisibility(View.VISIBLE);
                is_save_tv.setVisibility(View.VISIBLE);
            }
            //如果没有可抢数目了 并且 spendtime > 0 说明已经全部抢完
            if (receiveRedEntity.leftPacketsNum == 0 && receiveRedEntity.spendtime > 0) {
                int hour = 0, minute = 0, second = 0;
                // temp is the remainder within the last hour. For example, spendtime 3725 gives
                // temp 125, so hour 1, minute 2 and second 5.
                int temp = (int) (receiveRedEntity.spendtime % 3600);
                if (receiveRedEntity.spendtime >= 3600) {
                    hour = (int) (receiveRedEntity.spendtime / 3600);
                    if (temp != 0) {
                        if (temp >= 60) {
                            minute = temp / 60;
                            if (temp % 60 != 0) {
                                second = temp % 60;
                            }
                        } else {
                            second = temp;
                        }
                    }
                } else {
                    // Below one hour: for example, 125 gives minute 2 and second 5, and 45 gives
                    // minute 0 and second 45.
                    minute = (int) (receiveRedEntity.spendtime / 60);
                    if (receiveRedEntity.spendtime % 60 != 0) {
                        second = (int) (receiveRedEntity.spendtime % 60);
                    }
                }
                if (minute == 0 && hour == 0) {
                    // Under a minute, the raw spendtime is shown; it equals the seconds in this
                    // case, for example 45.
                    spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.spendtime_second), receiveRedEntity.spendtime));
                } else if (minute > 0 && hour == 0) {
                    spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.spendtime_minute), minute, second));
                } else if (hour > 0) {
                    spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.spendtime_hour), hour, minute, second));
                }

            } else {
                // When packets remain, or no time was reported, this shows the opened amount
                // against the total amount instead.
                spendtime_tv.setText(MessageFormat.format(getResources().getString(R.string.open_amount), receiveRedEntity.openamount, receiveRedEntity.amount));
            }
            // Only with at least one opened packet does the adapter get a callback that opens the
            // reply bar. Otherwise it gets an empty list, so no row exists whose thank prompt
            // could call the null callback.
            if (receiveRedEntity.opennumber > 0) {
                mAdapter = new RedDetailAdapter(this, receiveRedEntity.arrayList, new RedDetailAdapter.ITanksRed() {
                    @Override
                    public void onTanksRed() {
                        showFace();
                    }
                });
                listView.setAdapter(mAdapter);
            } else {
                listView.setAdapter(new RedDetailAdapter(this, new ArrayList<RedRecordEntity>(), null));
            }
        }
    }

    /**
     * 回复红包
     *
     * @param packetsid
     * @param thankswords
     */
    private void thanksRed(String packetsid, String thankswords) {
        // On retCode 0 the details are fetched again, so the new thankswords show up in the list.
        // On any other code, the server message is toasted only when it is non-empty.
        RedHandler.returnTanksRed(packetsid, thankswords, new RedHandler.ITanksRedListener() {
            @Override
            public void onResult(int retCode, String retErrMsg) {
                if (retCode == 0) {
                    getRedDeatil();
                } else {
                    if (!TextUtils.isEmpty(retErrMsg)) {
                        QYXApplication.showToast(retErrMsg);
                    }
                }
            }
        });
    }

    private void initFacePanelView() {
        // The manager is given the reply bar and the resizing root layout; initListener runs
        // before the send listener is registered.
        mFacePanelByEmojiManager = new FacePanelByEmojiManager(this, dynamic_pop_reply, mResizeLayout);
        mFacePanelByEmojiManager.initListener();
        mFacePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener() {
            @Override
            public void onSendTextContent(String editContent) {
                // Whitespace-only input triggers reply_empty. The 140-character limit is checked
                // on the untrimmed text, and that untrimmed text is what is sent.
                if (!TextUtils.isEmpty(editContent.trim())) {
                    if (editContent.length() <= 140) {
                        Utils.hideSoftKeyboard(editText);
                        // The keyboard and the reply bar are hidden before the network call, so
                        // the screen closes the bar whatever the result.
                        dynamic_pop_reply.setVisibility(View.GONE);
                        thanksRed(receiveRedEntity.packetsid, editContent);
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
    protected void onDestroy() {
        // This mirrors the addActivity call in onCreate, so the application's activity registry no
        // longer holds this screen.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 显示表情
     */
    private void showFace() {
        // The reply bar is shown even if the manager is missing; the emoji panel and the keyboard
        // open only when it exists.
        dynamic_pop_reply.setVisibility(View.VISIBLE);
        if (mFacePanelByEmojiManager != null) {
            mFacePanelByEmojiManager.showFacePanelView();
            Utils.showSoftKeyboard(editText);
        }
    }

    /**
     * 重新获取红包详情
     */
    private void getRedDeatil() {
        // pickRed is reused to reload the packet. On success the returned entity replaces the
        // shared field and the whole screen is redrawn; a failure is ignored with no message.
        RedHandler.pickRed(receiveRedEntity.packetsid, new RedHandler.IPickRedListener() {
            @Override
            public void onPickRed(int retCode, String retErrMsg, ReceiveRedEntity pickEntity) {
                if (retCode == 0) {
                    receiveRedEntity = pickEntity;
                    setData();
                }
            }
        });
    }
}
