/*
 * Lets the user report a contact or group: the target id and a type flag arrive as intent extras,
 * the user picks one of six category rows and types a reason, then submits from the title bar.
 * Tapping a category row goes through onClick to updateSelectedType, which stores the category
 * number in spam_type_id and shows only that row's check image. Submitting needs non-empty text
 * and a non-zero category, then shows the loading view and calls ContactsHandle.reportFriends,
 * whose callback posts to myHandler to hide the loading view; a status of 0 shows the server
 * message and closes the screen.
 */
package com.syrenex.xuyuanchi.activity.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.invokeitems.contacts.ReportFriendsInvokItem;

/**
 * 举报联系人
 *
 */
public class ReportContactsOrGroupActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    /**
     * Id of the account being reported. It is read from the "to_cust_id" extra in onCreate and
     * passed unchanged to reportFriends; getStringExtra yields null when the extra is absent,
     * replacing this empty default.
     */
    private String to_cust_id = "";
    /**
     * Forwarded as the type argument of reportFriends; onCreate sets it from the "type" extra,
     * falling back to 1 when the extra is missing.
     */
    private int type = 1;
    private View loading;

    /**
     * Check marks beside the six category rows; updateSelectedType keeps at most one of them
     * visible at a time.
     */
    private ImageView eroticism_iv;
    private ImageView ad_iv;
    private ImageView harassMessage_iv;
    private ImageView reactionary_msg_iv;
    private ImageView falseMessage_iv;
    private ImageView others_iv;

    private RelativeLayout eroticism_layout;
    private RelativeLayout ad_layout;
    private RelativeLayout harassMessage_layout;
    private RelativeLayout falseMessage_layout;
    private RelativeLayout others_layout;
    private RelativeLayout reactionary_message_layout;


    private boolean is_eroticism_selected;
    private boolean is_ad_selected;
    private boolean is_swindle_selected;
    private boolean is_tort_selected;
    private boolean is_others_selected;

    /**
     * Category sent with the report, 1 to 6 as set by updateSelectedType; 0 means nothing has been
     * chosen yet and makes reportContact stop with a prompt.
     */
    private int spam_type_id = 0;


    /**
     * Created on the main thread together with the activity, so a loading-view change requested
     * from the report callback is applied there; returning false lets the Handler's own
     * handleMessage run as well.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application's activity list; onDestroy removes it again.
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_report_contacts_layout);
        to_cust_id = getIntent().getStringExtra("to_cust_id");
        type = getIntent().getIntExtra("type", 1);
        // initView must run first, because initListener attaches listeners to the views it looks
        // up.
        initView();
        initListener();
    }

    @Override
    protected void initView() {
        loading = findViewById(R.id.loading);
        eroticism_iv = (ImageView) findViewById(R.id.eroticism_iv);
        ad_iv = (ImageView) findViewById(R.id.ad_iv);
        harassMessage_iv = (ImageView) findViewById(R.id.harass_message_iv);
        reactionary_msg_iv = (ImageView) findViewById(R.id.reactionary_msg_iv);
        falseMessage_iv = (ImageView) findViewById(R.id.false_message_iv);
        others_iv = (ImageView) findViewById(R.id.others_iv);

        eroticism_layout = (RelativeLayout) findViewById(R.id.eroticism_layout);
        ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
        falseMessage_layout = (RelativeLayout) findViewById(R.id.false_message_layout);
        harassMessage_layout = (RelativeLayout) findViewById(R.id.harass_message_layout);
        reactionary_message_layout = (RelativeLayout) findViewById(R.id.reactionary_message_layout);
        others_layout = (RelativeLayout) findViewById(R.id.others_layout);
        editText = (EditText) findViewById(R.id.editText);

        ((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.submit));
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.report));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(editText);
                finish();
            }
        });

        // Submit button: an empty reason is rejected here with a toast, and reportContact then
        // checks the category.
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    reportContact(content, to_cust_id);
                } else {
                    QYXApplication.showToast(getResources().getString(R.string.input_report_content));
                }
            }
        });

        // All six category rows share this activity's onClick, which maps each row id to a
        // category number.
        eroticism_layout.setOnClickListener(this);
        ad_layout.setOnClickListener(this);
        harassMessage_layout.setOnClickListener(this);
        falseMessage_layout.setOnClickListener(this);
        others_layout.setOnClickListener(this);
        reactionary_message_layout.setOnClickListener(this);
    }

    /**
     * 举报联系人
     *
     * @param content
     */
    private void reportContact(String content, String to_cust_id) {
        // Category is checked before anything else, so no request is sent and the loading view
        // stays hidden when none is picked.
        if (spam_type_id == 0) {
            QYXApplication.showToast(getResources().getString(R.string.choose_report_type));
            return;
        }

        loading.setVisibility(View.VISIBLE);
        ContactsHandle.reportFriends(content, to_cust_id, spam_type_id, type, new OnCommonCallBack() {

            @Override
            public void onSuccess(Object result) {
                // Loading view is hidden before the result is examined, so it also disappears when
                // the status is non-zero and the screen stays open.
                myHandler.sendEmptyMessage(0);
                ReportFriendsInvokItem.ReportFriendsInvokItemResult results = (ReportFriendsInvokItem.ReportFriendsInvokItemResult) result;
                if (result != null) {
                    // Only status 0 counts as success; any other status leaves the typed reason
                    // and chosen category in place for another attempt.
                    if (results.status == 0) {
                        QYXApplication.showToast(results.msg);
                        Utils.hideSoftKeyboard(editText);
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(String reason) {
                // The failure reason is shown and the loading view is hidden.
                myHandler.sendEmptyMessage(0);
                QYXApplication.showToast(reason);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_layout://提交
                String content = editText.getText().toString();
                if (!is_eroticism_selected && !is_ad_selected && !is_swindle_selected && !is_tort_selected && !is_others_selected) {
                    QYXApplication.showToast(getResources().getString(R.string.the_type_not_null));
                    break;
                }
                if (TextUtils.isEmpty(content)) {
                    QYXApplication.showToast(getResources().getString(R.string.the_content_not_null));
                    break;
                }
            // Row ids map to fixed category numbers: reactionary 1, harass 2, eroticism 3, false
            // message 4, ad 5, others 6.
            case R.id.reactionary_message_layout: // 反动消息
                updateSelectedType(1);
                break;
            case R.id.harass_message_layout:// 骚扰消息
                updateSelectedType(2);
                break;
            case R.id.eroticism_layout:// 色情消息
                updateSelectedType(3);
                break;
            case R.id.false_message_layout:// 虚假消息
                updateSelectedType(4);
                break;
            case R.id.ad_layout:// 广告消息
                updateSelectedType(5);
                break;
            case R.id.others_layout:// 其它消息
                updateSelectedType(6);
                break;
            default:
                break;
        }
    }

    /**
     * Records the chosen category and redraws the checks: all six images are hidden first and then
     * only the one matching type is shown, so tapping another row replaces the earlier choice. For
     * example, tapping ad_layout passes 5, leaving spam_type_id at 5 with only ad_iv visible; a
     * value outside 1 to 6 would leave every check hidden. The parameter shadows the type field,
     * which this method does not change.
     */
    private void updateSelectedType(int type) {
        spam_type_id = type;

        reactionary_msg_iv.setVisibility(View.GONE);
        harassMessage_iv.setVisibility(View.GONE);
        eroticism_iv.setVisibility(View.GONE);
        falseMessage_iv.setVisibility(View.GONE);
        ad_iv.setVisibility(View.GONE);
        others_iv.setVisibility(View.GONE);

        if (type == 1) {
            reactionary_msg_iv.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            harassMessage_iv.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            eroticism_iv.setVisibility(View.VISIBLE);
        } else if (type == 4) {
            falseMessage_iv.setVisibility(View.VISIBLE);
        } else if (type == 5) {
            ad_iv.setVisibility(View.VISIBLE);
        } else if (type == 6) {
            others_iv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Keyboard is hidden before the activity closes, as the title-bar back button also does.
        Utils.hideSoftKeyboard(editText);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
