/*
 * Shows a QR code image with an avatar and a name, either for the signed-in user or for the group
 * whose id and name arrive in the intent. initView chooses the title, the avatar URL and the QR
 * code endpoint by whether cust_id is empty, and each image view loads its URL through SetUrl.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

/**
 * 我和群的二维码界面
 */
public class QRCodeActivity extends BaseActivity {

	private MaskImageView imageView;//蒙版二维码
	private RoundImageView user_avatar;//头像
	private TextView user_name;//名字
	/**
	 * The empty default selects the user's own code; it is replaced only when both extras are
	 * present.
	 */
	private String cust_id = "";//群或个人 的 id
	private String cust_name;//群或个人名字
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_qr_layout);
		// Both extras are required; an intent with only one of them falls back to the user's own
		// code.
		if(getIntent()!=null&&getIntent().hasExtra("cust_id")&&getIntent().hasExtra("cust_name")){
			cust_id = getIntent().getStringExtra("cust_id");
			cust_name = getIntent().getStringExtra("cust_name");
		}
		initView();
		initListener();
		backListener();
	}


	/** 初始化 */
	@Override
	protected void initView() {
		imageView = (MaskImageView) findViewById(R.id.imageView);
		user_avatar = (RoundImageView) findViewById(R.id.user_avatar);
		user_name = (TextView) findViewById(R.id.user_name);
		// 设置标题
		String URL = "";
		if(TextUtils.isEmpty(cust_id)){
			((TextView) findViewById(R.id.title_textview)).setText(getResources()
					.getString(R.string.my_qr_code));
			//加载头像
			user_avatar.SetUrl(
					APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(),1));
			user_name.setText(QYXApplication.getCustName());
			//加载二维码
			URL = APIConfiguration.getBaseUrl()+"Cust/Cust/getCustQRCode?"+APIConfiguration.getCustIdAndToken();
		}else{
			((TextView) findViewById(R.id.title_textview)).setText(getResources()
					.getString(R.string.group_qr_code));
			//加载头像
			user_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 2));
			user_name.setText(cust_name);
			//加载二维码
			URL = APIConfiguration.getBaseUrl()+"Chat/Chat/getChatQRCode?chatid="+cust_id+"&"+APIConfiguration.getCustIdAndToken();
		}
		imageView.SetUrl(URL);
	}

	
	
	/**
	 * This screen has no listeners of its own.
	 */
	@Override
	protected void initListener() {
		
	}


	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
		
}
