/*
 * Shows the signed-in user's profile details and lets the user change them through child screens,
 * a date dialog and an avatar upload. onCreate reads is_from_talk and binds the views, then
 * getPersonInfo fetches the profile into the text views. Each edit row starts an activity with a
 * request code, and onActivityResult maps that code back to the view it updates. Area and birthday
 * changes go to the server through updateInfo, which fetches the profile again on success. A new
 * avatar goes from camera or gallery to a crop screen, is compressed, then uploaded. Every network
 * callback sends message 0 to myHandler, which hides the loading view.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.area.AreaActivity;
import com.syrenex.xuyuanchi.activity.photo.TakePhotoActivity;
import com.syrenex.xuyuanchi.callback.IDateDailogListener;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.OnCommonCallBack;
import com.syrenex.xuyuanchi.callback.OnUploadFile2Listener;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.ImageSize;
import com.syrenex.xuyuanchi.entities.QYXUserEntity;
import com.syrenex.xuyuanchi.invokeitems.UploadFile;
import com.syrenex.xuyuanchi.invokeitems.person.GetPersonInfoInvokeItem;
import com.syrenex.xuyuanchi.invokeitems.person.UpdateInfoInvokItem;
import com.syrenex.xuyuanchi.views.PictureShowActivity;
import com.syrenex.xuyuanchi.widget.BottomDialog;
import com.syrenex.xuyuanchi.widget.MyDateDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的详细资料页
 */
public class MeDetailActivity extends BaseActivity {

	private View loading;// 加载框
	private RoundImageView me_detail_my_avatar;// 我的头像
	private TextView me_detail_my_name;// 修改名称
	private TextView me_detail_my_sex;// 修改性别
	private TextView me_detail_my_email;// 修改邮箱
	/**
	 * Request codes for the camera, gallery and crop screens; onActivityResult matches these,
	 * apart from the crop code, which it tests as the literal 112, so the two must stay equal.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;
	/**
	 * Filled from user.idenum; no row edits it here.
	 */
	private TextView me_detail_my_app_num;
	private TextView me_detail_my_area;// 所在地区
	/**
	 * Set from the profile and from the sex editor's result, and passed to UpdateSexActivity as
	 * the current value.
	 */
	private int sex_type = 0;// 性别
	private TextView me_detail_age_tv;// 年龄
	private TextView me_detail_brithday_tv;// 生日
	private TextView me_detail_my_signature;// 个人签名
	/**
	 * When true, onActionMeDetail ignores every edit row, but the avatar, area and QR code
	 * listeners in initListener are not gated by it.
	 */
	private boolean is_from_talk = false;// 是否来自聊天界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_me_detail_layout);
		if (getIntent() != null) {
			is_from_talk = getIntent()
					.getBooleanExtra("is_from_talk", false);
		}
		// initView must run first: initListener attaches a listener to me_detail_my_avatar, and
		// getPersonInfo shows the loading view, both of which are null before binding.
		initView();
		initListener();
		backListener();
		getPersonInfo();
	}

	/** 初始化 */
	@Override
	protected void initView() {
		// 设置标题
		((TextView) findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.me_detail));

		loading = findViewById(R.id.loading);
		me_detail_my_avatar = (RoundImageView) findViewById(R.id.me_detail_my_avatar);
		me_detail_my_name = (TextView) findViewById(R.id.me_detail_my_name);
		me_detail_my_sex = (TextView) findViewById(R.id.me_detail_my_sex);
		me_detail_my_email = (TextView) findViewById(R.id.me_detail_my_email);
		me_detail_my_app_num = (TextView) findViewById(R.id.me_detail_my_app_num);
		me_detail_age_tv = (TextView) findViewById(R.id.me_detail_age_tv);
		me_detail_brithday_tv = (TextView) findViewById(R.id.me_detail_brithday_tv);
		me_detail_my_area = (TextView) findViewById(R.id.me_detail_my_area);
		me_detail_my_signature = (TextView) findViewById(R.id.me_detail_my_signature);
	}

	/** 注册监听 */
	@Override
	protected void initListener() {
		// 个人头像
		findViewById(R.id.me_detail_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateAvatarDialog();
					}
				});
		// 选择区域
		findViewById(R.id.me_detail_my_area_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MeDetailActivity.this,
								AreaActivity.class);
						// Request code 4; the chosen area is shown and also sent to the server in
						// onActivityResult.
						startActivityForResult(intent, 4);
					}
				});
		// 查看二维码
		findViewById(R.id.me_detail_my_qrcode_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MeDetailActivity.this,
								QRCodeActivity.class);
						startActivity(intent);
					}
				});
		// 放大个人头像
		me_detail_my_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The viewer opens only when the big avatar URL is non-empty, and that URL is
				// passed both as the single image and as the one-entry list.
				if (!TextUtils.isEmpty(APIConfiguration.getAvatarUrlBig(
						QYXApplication.getCustId(), 1))) {
					String bigpath = APIConfiguration.getAvatarUrlBig(
							QYXApplication.getCustId(), 1);
					ArrayList<String> imgs = new ArrayList<String>();
					Intent show = new Intent(MeDetailActivity.this,
							PictureShowActivity.class);
					show.putExtra("content", bigpath);// 要显示的单张图路径
					imgs.add(bigpath);
					show.putStringArrayListExtra("imgList", imgs);
					startActivity(show);
				}
			}
		});
	}

	/**
	 * 我的个人界面操作
	 * 
	 * @param v
	 */
	public void onActionMeDetail(View v) {
		// Each editor row passes update_type equal to its request code (name 1, email 2, signature
		// 5, age 6), so onActivityResult knows which view takes the "result" extra. The sex row
		// sends the current sex_type under code 3, and the birthday row opens a date dialog.
		switch (v.getId()) {
		case R.id.me_detail_my_name_layout:// 修改名称
			if (!is_from_talk) {
				Intent intent = new Intent(this, EditInfoActivity.class);
				intent.putExtra("oldStr", me_detail_my_name.getText()
						.toString());
				intent.putExtra("update_type", (short) 1);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.me_detail_my_sex_layout:// 修改性别
			if (!is_from_talk) {
				Intent sexIntent = new Intent(this, UpdateSexActivity.class);
				sexIntent.putExtra("sex_type", sex_type);
				startActivityForResult(sexIntent, 3);
			}
			break;
		case R.id.me_detail_brithday_layout:// 生日
			if (!is_from_talk) {
				setBrithday();
			}
			break;
		case R.id.age_layout:// 年龄
			if (!is_from_talk) {
				Intent ageIntent = new Intent(this, EditInfoActivity.class);
				ageIntent.putExtra("oldStr", me_detail_age_tv.getText()
						.toString());
				ageIntent.putExtra("update_type", (short) 6);
				startActivityForResult(ageIntent, 6);
			}
			break;
		case R.id.me_detail_my_signature_layout:// 个人签名
			if (!is_from_talk) {
				Intent signatureIntent = new Intent(this,
						EditInfoActivity.class);
				signatureIntent.putExtra("update_type", (short) 5);
				signatureIntent.putExtra("oldStr", me_detail_my_signature
						.getText().toString());
				startActivityForResult(signatureIntent, 5);
			}
			break;
		case R.id.me_detail_my_email_layout:// 修改邮箱
			if (!is_from_talk) {
				Intent emailIntent = new Intent(this, EditInfoActivity.class);
				emailIntent.putExtra("update_type", (short) 2);
				emailIntent.putExtra("oldStr", me_detail_my_email.getText()
						.toString());
				startActivityForResult(emailIntent, 2);
			}
			break;
		}
	}

	/**
	 * 获取个人信息
	 */
	private void getPersonInfo() {
		// Shown here and hidden through myHandler on both success and failure.
		loading.setVisibility(View.VISIBLE);
		GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(2),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean bFromCache, String szFilePath) {
						// The loader is hidden before the result is read, so it also disappears
						// when the status is not 0.
						Message msg = myHandler.obtainMessage();
						msg.what = 0;
						myHandler.sendMessage(msg);
						GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = ((GetPersonInfoInvokeItem) item)
								.getOutput();
						// Only status 0 updates the views; any other status leaves the current
						// text as it is.
						if (result != null && result.status == 0) {
							QYXUserEntity user = result.user;
							sex_type = user.sex;
							me_detail_my_avatar.SetUrl(APIConfiguration
									.getAvatarUrlNormal(user.custid, 1));
							me_detail_my_name.setText(user.nickname);
							me_detail_my_area.setText(user.area);
							// Any sex value other than 1 is shown as woman here, unlike
							// onActivityResult, which only maps 1 and 0.
							if (user.sex == 1) {
								me_detail_my_sex.setText(getResources()
										.getString(R.string.man));
							} else {
								me_detail_my_sex.setText(getResources()
										.getString(R.string.woman));
							}
							me_detail_my_email.setText(user.email);
							me_detail_my_app_num.setText(user.idenum);
							// Appending "" turns the age value into text for setText.
							me_detail_age_tv.setText(user.age + "");
							me_detail_brithday_tv.setText(user.birthday);
							me_detail_my_signature.setText(user.signature);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean is_cache, String msg) {
						Message msg1 = myHandler.obtainMessage();
						msg1.what = 0;
						myHandler.sendMessage(msg1);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child screens change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
						.getSerializableExtra("gl_arr");
				// A crop screen is started for each selected photo; pickImage allows at most one,
				// so normally only one starts.
				if (select_gl_arr.size() > 0) {
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						Intent intent = new Intent(this, ClipImageActivity.class);
						intent.putExtra("picPath", path);
						startActivityForResult(intent,
								CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
					}

				}
			} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
				// The camera screen returns its file path under big_pic_filename, and it goes
				// through the same crop step as gallery picks.
				String path = data.getStringExtra("big_pic_filename");

				Intent intent = new Intent(this, ClipImageActivity.class);
				intent.putExtra("picPath", path);
				startActivityForResult(intent,
						CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
			} else if (requestCode == 3) {
				// sex_type always takes the returned value, but the label changes only for 1 (man)
				// or 0 (woman).
				int sex = data.getIntExtra("sex", 0);
				sex_type = sex;
				if (me_detail_my_sex != null) {
					if (sex == 1) {
						me_detail_my_sex.setText(getResources().getString(
								R.string.man));
					} else if (sex == 0) {
						me_detail_my_sex.setText(getResources().getString(
								R.string.woman));
					}
				}
			} else if (requestCode == 1) {
				// Name, email, signature and age results only update the displayed text; nothing
				// is sent to the server from here.
				if (me_detail_my_name != null) {
					me_detail_my_name.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 2) {
				if (me_detail_my_email != null) {
					me_detail_my_email.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 4) {
				if (me_detail_my_area != null) {
					me_detail_my_area.setText(data.getStringExtra("result"));
				}
				// The area is the one edit result that is pushed to the server here, under the key
				// "area".
				updateInfo("area", data.getStringExtra("result"));
			} else if (requestCode == 5) {
				if (me_detail_my_signature != null) {
					me_detail_my_signature.setText(data
							.getStringExtra("result"));
				}
			} else if (requestCode == 6) {
				if (me_detail_age_tv != null) {
					me_detail_age_tv.setText(data.getStringExtra("result"));
				}
			} else if (requestCode == 112) {// 到操作裁剪页
				if (data != null) {
					String pic_path = data.getStringExtra("pic_path");
					if (!TextUtils.isEmpty(pic_path)) {
						// Decoded through ImageUtil with 720 by 720 arguments, the same size
						// takePhoto requests. A null bitmap returns before the loader is shown, so
						// no upload happens.
						Bitmap photo = ImageUtil.CompressImageSameRadioScale(
								pic_path, 100, 720, 720);
						if (photo == null) {
							return;
						}
						// 生成jpeg图片
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Encoded as JPEG at quality 80 into memory; the byte array is what gets
						// uploaded.
						photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						byte[] bytes = baos.toByteArray();

						loading.setVisibility(View.VISIBLE);
						String url = APIConfiguration.getBaseUrl()
								+ "Cust/Cust/setCustAvatar?"
								+ APIConfiguration.getCustIdAndToken();
						uploadAvatar(bytes, url);
						// Safe to recycle after uploadAvatar is called, because the upload works
						// from the encoded byte copy, not the bitmap.
						if (photo != null && !photo.isRecycled()) {
							photo.recycle();
						}

					}
				}
			}
		}
	}

	/**
	 * 更换头像呼出的dialog
	 */
	private void updateAvatarDialog() {
		// The first option opens the camera and the second the gallery; the cancel label is the
		// third text.
		BottomDialog.showBottomDialog(MeDetailActivity.this,
				getResources().getString(R.string.take_photo),
				getResources().getString(R.string.take_image),
				getResources().getString(R.string.cancel), -1,
				new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						takePhoto();
					}
				}, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						pickImage();
					}
				});
	}

	/**
	 * 上传本地图片到服务器
	 * 
	 * @param bytes
	 * @param urlString
	 */
	private void uploadAvatar(byte[] bytes, String urlString) {
		loading.setVisibility(View.VISIBLE);
		new UploadFile(bytes, new OnUploadFile2Listener() {

			@Override
			public void OnUploadFileSuccess(String result) {

				try {
					JSONObject json = new JSONObject(result);
					try {
						// The server's msg is toasted whatever the status is.
						int status = json.optInt("status");
						String msg = json.optString("msg");
						QYXApplication.showToast(msg);
						// On status 0, the cached normal and big avatar bitmaps are cleared before
						// SetUrl(small, true), so both this view and the zoom viewer reload the
						// new image rather than the cached one.
						if (status == 0) {
							String small = APIConfiguration.getAvatarUrlNormal(
									QYXApplication.getCustId(), 1);
							HttpStreamCache.getInstance().ClearCacheBitmap(
									small);
							HttpStreamCache.getInstance().ClearCacheBitmap(
									APIConfiguration.getAvatarUrlBig(
											QYXApplication.getCustId(), 1));
							me_detail_my_avatar.SetUrl(small, true);
						}
					} catch (Exception e) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The cached image of the user's own QR code is cleared after any upload response
				// that reaches this callback, even one that failed to parse or returned a non-zero
				// status. QRCodeActivity therefore loads that URL fresh.
				String patern = APIConfiguration.getBaseUrl()
						+ "Cust/Cust/getCustQRCode?"
						+ APIConfiguration.getCustIdAndToken();
				HttpStreamCache.getInstance().ClearCacheBitmap(patern);
				myHandler.sendEmptyMessage(0);

			}

			@Override
			public void OnUploadFileFail(String msg) {
				myHandler.sendEmptyMessage(0);
			}
		}, urlString);
	}

	/**
	 * 照相
	 */
	private void takePhoto() {
		Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		// Asks the camera screen for a single 720 by 720 size.
		size.add(new ImageSize(720, 720, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera,
				CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * 选择本地图片
	 */
	private void pickImage() {
		Intent getImage = new Intent(this, PhotoActivity.class);
		// The gallery opens with nothing preselected and a limit of one image.
		getImage.putExtra("selected_count", 0);
		getImage.putExtra("max_select_count", 1);
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}

	/**
	 * 设置生日
	 */
	private void setBrithday() {
		// Stay -1 when the birthday reads "0000-00-00" or fails to parse, and are handed to
		// MyDateDialog that way.
		int selectY = -1;
		int selectM = -1;
		int selectD = -1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		try {
			if (!me_detail_brithday_tv.getText().toString()
					.equals("0000-00-00")) {
				Calendar calendar = Calendar.getInstance();
				// The text is parsed to a Date and its millis go into a Calendar. MONTH is
				// zero-based, so "1990-05-17" gives 1990, 4 and 17.
				String str = String.valueOf(sdf.parse(
						me_detail_brithday_tv.getText().toString()).getTime());
				calendar.setTimeInMillis(Long.valueOf(str));
				selectY = calendar.get(Calendar.YEAR);
				selectM = calendar.get(Calendar.MONTH);
				selectD = calendar.get(Calendar.DAY_OF_MONTH);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		MyDateDialog dateDialog2 = new MyDateDialog(selectY, selectM, selectD,
				-1, -1, this, false, true, new IDateDailogListener() {

					@Override
					public void OnDailogChick(String y, String m, String d,
							String h, String M) {
						// The picked parts are joined with hyphens and saved as "birthday". The
						// birthday view changes only through the profile refetch after a
						// successful update.
						updateInfo("birthday", y + "-" + m + "-" + d);
					}
				});
		dateDialog2.showDialog();
	}

	/** 修改个人信息 */
	private void updateInfo(String key, String val) {
		// On status 0 the server message is toasted and the profile is fetched again, so the views
		// show what the server stored. A failure toasts the failure message.
		loading.setVisibility(View.VISIBLE);
		UpdatePersonInfoCommonHandle.udpatePersonInfo(key, val,
				new OnCommonCallBack() {

					@Override
					public void onSuccess(Object t) {
						myHandler.sendEmptyMessage(0);
						UpdateInfoInvokItem.UpdateInfoInvokItemResult results = (UpdateInfoInvokItem.UpdateInfoInvokItemResult) t;
						if (results != null && results.status == 0) {
							QYXApplication.showToast(results.msg);
							getPersonInfo();
						}
					}

					@Override
					public void onFailed(String meg) {
						myHandler.sendEmptyMessage(0);
						QYXApplication.showToast(meg);
					}
				});

	}

	/**
	 * Created with no explicit Looper, so it uses the looper of the thread that builds the
	 * activity. Network callbacks send message 0 to hide the loading view. Returning false lets
	 * the Handler's own handleMessage run too.
	 */
	public Handler myHandler = new Handler(new Handler.Callback() {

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
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
