/*
 * Shows one favorite that arrives as the serializable intent extra "my_collect". initView reads
 * that object and binds the views, and getData fills in the avatar, the author, either the text or
 * the image, and a formatted time. Tapping the image opens PictureShowActivity for that single
 * picture. onCreate calls initView before initListener and getData, because both of those use the
 * fields initView sets. The activity registers itself with QYXApplication on create and removes
 * itself on destroy.
 */
package com.syrenex.xuyuanchi.activity.mycollect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.utilities.QyxDateUtils;
import com.syrenex.xuyuanchi.views.PictureShowActivity;

import java.sql.Date;
import java.util.ArrayList;

public class CollectContentDetailActivity extends BaseActivity{

	private TextView middleText;
	private MaskImageView from_cust_avatar;
	private TextView from_cust_name;
	private TextView content;
	private Emoji mEmoji;
	private TextView collect_time;
	private MyCollect myCollect;
	private MaskImageView collect_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_content_detail);
		QYXApplication.getInstance().addActivity(this);
		mEmoji = new Emoji();
		
		initView();
		initListener();
		
		backListener();
		getData();
	}
	
	@Override
	protected void initView() {
		// This can be null when the extra is absent, and getData then skips all binding.
		myCollect = (MyCollect)getIntent().getSerializableExtra("my_collect");
		middleText = (TextView) findViewById(R.id.title_textview);
		from_cust_avatar = (MaskImageView) findViewById(R.id.from_cust_avatar);
		from_cust_name = (TextView) findViewById(R.id.from_cust_name);
		content = (TextView) findViewById(R.id.content);
		collect_image = (MaskImageView) findViewById(R.id.collect_image);
		collect_time = (TextView) findViewById(R.id.collect_time);
		middleText.setText(R.string.my_collect_detail);
		
	}
	
	@Override
	protected void initListener() {
		collect_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer opens only when an image URL exists. The same URL is sent both as
				// "content" and as the single entry of "imgList".
				if(!TextUtils.isEmpty(myCollect.imgurl)){
					String bigpath = myCollect.imgurl;
					ArrayList<String> imgs = new ArrayList<String>();
					Intent show = new Intent(CollectContentDetailActivity.this, PictureShowActivity.class);
					show.putExtra("content", bigpath);
					imgs.add(bigpath);		
					show.putStringArrayListExtra("imgList", imgs);
					startActivity(show);
				}	
				
			}
		});
		
	}

	public void getData(){
		if(myCollect != null){
			String avatar_path = APIConfiguration.getAvatarUrlNormal(myCollect.fcustid, 1);
	    	from_cust_avatar.SetUrl(avatar_path);
	    	from_cust_name.setText(myCollect.author);
	    	// Text takes priority, so the image view is shown only when content is empty. An entry
	    	// that has both shows only its text, rendered through Emoji.getSpannedRate.
	    	if(!TextUtils.isEmpty(myCollect.content)){
	    		content.setText(mEmoji.getSpannedRate(myCollect.content,this,3));
	    		content.setVisibility(View.VISIBLE);
	    	}else if(!TextUtils.isEmpty(myCollect.imgurl)){
	    		collect_image.SetUrl(myCollect.imgurl);
	    		collect_image.setVisibility(View.VISIBLE);
	    	}
	    	try {
	    		// createtime is read as seconds and multiplied by 1000 for the millisecond Date
	    		// constructor, so "1500000000" becomes 1500000000000. A value that is not a number
	    		// throws, and the catch then shows the raw string after the same label.
	    		collect_time.setText(getResources().getString(R.string.collect_time) + " " + QyxDateUtils.generateDateTimeString(new Date(Long.parseLong(myCollect.createtime)*1000)));
			} catch (Exception e) {
				collect_time.setText(getResources().getString(R.string.collect_time) + " " + myCollect.createtime);
			}
		}
		
	}		
	
	@Override
	protected void onDestroy() {		
		// Removes the registration made by addActivity in onCreate, before the superclass
		// teardown.
		QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
	}	
}
