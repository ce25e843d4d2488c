/*
 * Lets the user drill down a region hierarchy, one activity instance per level ("p", then "c",
 * then "a"). Each instance fetches the list for its level and the parent path it was given. A tap
 * either opens a new instance for the next level with the path extended, or returns the
 * hyphen-joined path as the "result" extra. Child results arrive in onActivityResult under request
 * code 100 and are passed straight up with RESULT_OK. The whole stack therefore unwinds with one
 * final path.
 */
package com.syrenex.xuyuanchi.activity.area;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

import java.util.ArrayList;

public class AreaActivity extends BaseActivity {

    private ListView listview;

    private AreaHandle areaHandle = new AreaHandle();

    private AreaAdapter mAreaAdapter = null;

    /**
     * nowLevel is the level this instance lists, and nowPeare is the hyphen-joined chain of
     * choices made so far (empty at the top level).
     */
    private String nowLevel = "p";
    private String nowPeare = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_list_layout);

        // Both extras are null on the first launch, so the level falls back to "p" below.
        nowLevel = getIntent().getStringExtra("level");
        nowPeare = getIntent().getStringExtra("peare");

        if(TextUtils.isEmpty(nowLevel)){
            nowLevel = "p";
        }


        initView();
        initListener();
        backListener();

        // The spinner is shown before the request and hidden in the callback, whether the request
        // succeeded or failed.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.area);

        loading = findViewById(R.id.loading);
        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter; a null item, possible when its list is null,
                // makes the tap do nothing.
                AreaEntity mAreaEntity = (AreaEntity) ((Adapter) parent.getAdapter()).getItem(position);
                if(mAreaEntity != null){
                    Intent intent = new Intent(AreaActivity.this,AreaActivity.class);
                    String level = "";

                    // At the top level every tap goes one level down to "c".
                    if(nowLevel.equals("p")){
                        level = "c";

                    }else if(nowLevel.equals("c")){
                        // A leaf city ends the walk here: with nowPeare "A" and area "B" the
                        // result is "A-B". -1 is Activity.RESULT_OK.
                        if(mAreaEntity.isleaf == 1){
                            Intent intent_ = new Intent();
                            intent_.putExtra("result",nowPeare+"-"+mAreaEntity.area);
                            setResult(-1,intent_);
                            finish();
                            return;
                        }

                        level = "a";

                    }else if(nowLevel.equals("a")){
                        Intent intent_ = new Intent();
                        intent_.putExtra("result",nowPeare+"-"+mAreaEntity.area);
                        setResult(-1,intent_);
                        finish();
                        return;
                    }
                    intent.putExtra("level",level);

                    // The path grows by one segment per level: "" becomes "A", then "A-B".
                    String peare = mAreaEntity.area;
                    if(!TextUtils.isEmpty(nowPeare)){
                        peare = nowPeare+"-"+mAreaEntity.area;
                    }
                    intent.putExtra("peare",peare);

                    // Request code 100 is the one onActivityResult checks.
                    startActivityForResult(intent,100);
                }
            }
        });

    }

    private void getData(){
        areaHandle.getArea(nowLevel, nowPeare, new AreaHandle.IGetAreaResultListener() {
            @Override
            public void onGetAreaResult(int returnCode, String returnMsg, ArrayList<AreaEntity> areaEntities) {
                // areaEntities is null on failure; the adapter then reports zero rows, giving an
                // empty list.
                loading.setVisibility(View.GONE);
                mAreaAdapter = new AreaAdapter(AreaActivity.this,areaEntities);
                listview.setAdapter(mAreaAdapter);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The child's result is passed up unchanged. If the child was cancelled, this instance
        // stays open for another choice.
        if(requestCode == 100 && resultCode == -1 && data != null){
            String result = data.getStringExtra("result");

            Intent intent = new Intent();
            intent.putExtra("result",result);
            setResult(-1,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Balances the addActivity call in onCreate.
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
