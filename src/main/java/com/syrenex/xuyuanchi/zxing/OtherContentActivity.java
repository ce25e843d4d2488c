/*
 * Shows scanned text that is neither an API link nor a URL, under a dialog title, and keeps the
 * activity in the application's activity list while it exists.
 */
package com.syrenex.xuyuanchi.zxing;

import android.os.Bundle;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

public class OtherContentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_other_content);
        // getExtras() is null if the activity starts with no extras; CaptureActivity always
        // supplies "content".
        String content = getIntent().getExtras().getString("content");
        TextView content_tv = (TextView) findViewById(R.id.content_tv);
        content_tv.setText(content);
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.dialog_title));
        backListener();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDestroy() {
        // Matches the addActivity call in onCreate, so the application's list does not keep this
        // finished activity.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
