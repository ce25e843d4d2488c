/*
 * Screen for writing a text post with up to nine pictures and sending it. Pictures come from the
 * camera, the gallery picker, or a shared image path in the launching intent. Their paths live in
 * showPics, which setPicLayout redraws into the grid. On send, each picture is uploaded as its own
 * task on a shared queue. Once every upload has either succeeded or failed, the handler calls
 * sendDynamic with the text and the file ids gathered in fileMessages. UI work that follows
 * background events goes through the handler's message codes.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.CameraActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.ImageSize;
import com.syrenex.xuyuanchi.views.PictureShowActivity;
import com.syrenex.xuyuanchi.widget.BottomDialog;
import com.syrenex.xuyuanchi.widget.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDynamicActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes for onActivityResult: PIC is the gallery picker and PAIS is the camera.
	 */
	private final static int PIC = 4;
	private final static int PAIS = 3;
	public GridLayout mPicGLayout;
	/**
	 * Count of pictures in showPics, passed to the gallery picker as already selected; it rises on
	 * each add and falls on each delete.
	 */
	private int mIntSelectPicCount;
	private TextView textCount;
	private View loading;
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private LayoutInflater inflater;
	/**
	 * Paths of the pictures to post, in grid order; paths that start with http are resolved
	 * through the HTTP stream cache before upload.
	 */
	private ArrayList<String> showPics = new ArrayList<String>();
	/**
	 * Filled by the upload callbacks during each upload round; their combined size reaching
	 * showPics.size() is the signal that the round is over.
	 */
	private ArrayList<String> sendSuccessPics = new ArrayList<String>();
	private ArrayList<String> sendFailedPics = new ArrayList<String>();
	/**
	 * Server file ids for uploads that answered with status 0; sendDynamic posts these together
	 * with the text.
	 */
	private ArrayList<FileMessage> fileMessages = new ArrayList<FileMessage>();
	private EditText send_text_et;
	private String mStrContent = "";
	private String mStrShareImgPath ="";//分享图片路径
	private String mStrShareTextContent ="";//分享文字内容
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Number of cells in the picture grid as laid out in XML, read once in initView; setPicLayout
	 * clears exactly this many.
	 */
	private int mIntPicLayoutChildCount = 0;//图片布局的子项数
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_friend_dynamic);
		QYXApplication.getInstance().addActivity(this);

		if(fileMessages != null){
			fileMessages.clear();
		}
		//第三方分享内容
		Intent intent = getIntent();  
		if (intent.getExtras() != null) {
			// Shared text takes precedence: the image path extra is read only when no text extra
			// is present.
			if(!TextUtils.isEmpty( intent.getStringExtra("textContent"))){
				mStrShareTextContent =intent.getStringExtra("textContent");
			}else if(!TextUtils.isEmpty(intent.getStringExtra("imagePath"))){
				mStrShareImgPath = intent.getStringExtra("imagePath");
			}
		}
		initView();
		initListener();

		if(!TextUtils.isEmpty(mStrShareTextContent)){
			send_text_et.setText(mStrShareTextContent);
		}else{
			if(!TextUtils.isEmpty(mStrShareImgPath)){
				showPics.add(mStrShareImgPath);
				// The shared image counts as one picture already selected, so the picker's limit
				// includes it.
				mIntSelectPicCount ++;
			}
		}
		// Runs even with no pictures, so that the add tile appears in the first cell.
		setPicLayout();
	}
	@Override
	protected void initView() {
		inflater = LayoutInflater.from(getBaseContext());
		((TextView)findViewById(R.id.title_textview)).setText(R.string.send_dynamic);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.send);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_text_et = (EditText) findViewById(R.id.send_text_et);
		textCount = (TextView) findViewById(R.id.textCount);
		mPicGLayout = (GridLayout)findViewById(R.id.pic_layout);
		loading =  findViewById(R.id.loading);

		mIntPicLayoutChildCount = mPicGLayout.getChildCount();
	}
	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.title_right_layout).setOnClickListener(this);

		send_text_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Shows how many of 400 characters are left. Past 400 the label stops updating and
				// keeps its last non-negative value.
				int number = 400 - s.length();
				if (number >= 0) {
					textCount.setText("" + number);
				} 
			}
		});
	}

	@SuppressLint("NewApi")
	private void setPicLayout() {
		// Every cell is emptied and hidden first, so removed pictures leave no stale views behind.
		for (int i = 0;i < mIntPicLayoutChildCount ; i ++){
			RelativeLayout RelLayout = (RelativeLayout) mPicGLayout.getChildAt(i);
			if(RelLayout != null){
				RelLayout.removeAllViews();
				RelLayout.setVisibility(View.GONE);
			}
		}
		int picSize = showPics.size();
		// Picture i goes into cell i, so the grid needs one cell for each picture.
		for (int i = 0;i < picSize ; i ++){
			final int pos = i;
			final String img = showPics.get(i);
			RelativeLayout RelLayout = (RelativeLayout) mPicGLayout.getChildAt(i);
			RelLayout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(img, pos);
			if (view != null) {
				RelLayout.addView(view);
			}
		}

		// With 8 or fewer pictures, the next free cell gets the add tile; at 9, the picker's
		// maximum, no add tile is shown. For example, 3 pictures fill cells 0 to 2 and the add
		// tile goes into cell 3.
		if (picSize <= 8){
			RelativeLayout RelLayout = (RelativeLayout) mPicGLayout.getChildAt(picSize );
			RelLayout.setVisibility(View.VISIBLE);
			View view = getPicLayoutChild(null, 0);
			if (view != null) {
				RelLayout.addView(view);
			}
		}
	}
	/**
	 * Inflates one grid tile. A non-empty path gives a picture that previews on tap and has a
	 * delete button. A null or empty path gives the add tile, which opens the source dialog. pos
	 * is the picture's index in showPics at the time the tile was built.
	 */
	private View getPicLayoutChild(final String img,final int pos) {
		View view = inflater.inflate(R.layout.item_send_dynamic_img, null);
		MaskImageView imageView = (MaskImageView) view.findViewById(R.id.send_img);
		ImageView delImgs = (ImageView) view.findViewById(R.id.del_img);
		delImgs.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		//本地图片
		if (!TextUtils.isEmpty(img)) {
			imageView.SetUrl(img);
			delImgs.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			//大图预览
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent show = new Intent(SendDynamicActivity.this,PictureShowActivity.class);
					show.putExtra("content", img);
					// The preview gets the same list as both its full-size and its small image
					// list.
					show.putStringArrayListExtra("imgList", showPics);
					show.putStringArrayListExtra("imgListSmall", showPics);
					SendDynamicActivity.this.startActivity(show);
				}
			});
			delImgs.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The path is looked up at tap time from the position captured when the tile
					// was built. setPicLayout rebuilds all tiles after each delete, which keeps
					// those positions in step.
					delImg(showPics.get(pos), pos);
				}
			});
			//添加图片 
		}else{
			delImgs.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.icon_add);
			imageView.setOnClickListener(showPicDialogListener);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			back();
			break;
		case R.id.title_right_layout:
			// The text is read at tap time and kept in mStrContent, which sendDynamic posts.
			mStrContent = send_text_et.getText().toString();
			Utils.hideSoftKeyboard(send_text_et);
			//有图
			if (showPics.size() > 0) {//有图片发图片显示loading
				loading.setVisibility(View.VISIBLE);
				findViewById(R.id.title_right_layout).setEnabled(false);
				uploadPic(showPics);
			}else{//无图  无图无文字显示无内容提示   有文字发文字
				// With no pictures, empty text only shows a toast and nothing is sent.
				if(TextUtils.isEmpty(mStrContent)){
					QYXApplication.showToast(R.string.no_content);
				}else{
					loading.setVisibility(View.VISIBLE);
					findViewById(R.id.title_right_layout).setEnabled(false);
					sendDynamic();			
				}
			}
			break;
		}
	}

	View.OnClickListener showPicDialogListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPicDialog();
		}
	};

	protected void showPicDialog(){
		BottomDialog.showBottomDialog(SendDynamicActivity.this, getResources().getString(R.string.take_photo), 
				getResources().getString(R.string.take_image), getResources().getString(R.string.cancel), -1, 
				new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				// size is cleared first, so each camera launch passes a single 720 by 720 entry.
				size.clear();
				Intent getImageByCamera = new Intent(SendDynamicActivity.this, CameraActivity.class); 
				//拍照参数为720 * 720  
				size.add(new ImageSize(720, 720 , ""));
				Bundle bundle = new Bundle();
				bundle.putSerializable("size", size);
				getImageByCamera.putExtras(bundle);
				startActivityForResult(getImageByCamera, PAIS);
			}
		},
		new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				Intent getImage = new Intent(SendDynamicActivity.this, PhotoActivity.class);
				// The picker gets the number already chosen and a total cap of 9, which matches
				// the nine pictures the grid can show.
				getImage.putExtra("selected_count", mIntSelectPicCount);
				getImage.putExtra("max_select_count", 9);
				startActivityForResult(getImage, PIC);
			}
		});
	}

	/**
	 * Runs on the main thread: 0 redraws the grid, 1 sends the post once uploads finish, and 4
	 * hides the loading view. The upload callbacks use it to reach sendDynamic.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setPicLayout();
				break;
			case 1:
				sendDynamic();
				break;
			case 4:
				if(loading != null){
					loading.setVisibility(View.GONE);
				}
				break;
			}
			return false;
		}
	});

	public void uploadPic(final ArrayList<String> list) {
		//重新发送时清空上一次的上传结果
		sendSuccessPics.clear();
		sendFailedPics.clear();
		fileMessages.clear();
		String url = APIConfiguration.getBaseUrl() +  "Dynamic/Dynamic/sendFile?"+APIConfiguration.getCustIdAndToken();
		for (int i = 0; i < list.size(); i++) {
			String imgUrl = list.get(i);
			// A remote path is swapped for the locally cached file, so the uploader always gets a
			// file path.
			if (imgUrl.startsWith("http")) {
				imgUrl = HttpStreamCache.getInstance().GetFilePath(imgUrl);
			}
			// The tag is the index into list; the callbacks turn it back into the path with
			// Integer.valueOf.
			HttpUploadFileAsyncTask task = new HttpUploadFileAsyncTask(i + "",  imgUrl, url, "uploadedFile"){};
			OnUploadFileListener onUploadFileListener = new OnUploadFileListener() {
				@Override
				public void OnSuccess(String tag, String outPut) {
					// A completed request counts as a success even when the server status is not
					// 0; only status 0 with a data object adds to fileMessages.
					sendSuccessPics.add(list.get(Integer.valueOf(tag)));
					FileMessage fileMessage = new FileMessage();
					JSONObject json = null;
					try {
						json = new JSONObject(outPut);
						fileMessage.status = json.optInt("status");
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null){
							fileMessage.fileid = dataJson.optString("fileid");
							fileMessage.filehash = dataJson.optString("filehash");
							if (fileMessage != null && fileMessage.status == 0) {
								fileMessages.add(fileMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// When successes and failures together equal the picture count, every upload
					// has answered, so the post is sent with whatever ids were gathered, possibly
					// none. For example, with 3 pictures, 2 successes and 1 failure give 2+1 == 3,
					// which sends message 1.
					if(sendSuccessPics.size()+sendFailedPics.size() == showPics.size()) {
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void OnFail(String tag, String reason) {
					sendFailedPics.add(list.get(Integer.valueOf(tag)));
					if(sendSuccessPics.size()+sendFailedPics.size() == showPics.size()) {
						handler.sendEmptyMessage(1);
					}
				}
			};
			//上传图片
			HttpRequestAsyncTaskQueue.getInstance().AddTask(task, onUploadFileListener);
		}
	}	


	/**
	 * Posts mStrContent with fileMessages through DynamicHandle. On any answer the loading view is
	 * hidden, a non-empty msg is toasted and the send button is re-enabled; only status 0 sets
	 * RESULT_OK and closes the screen.
	 */
	public void sendDynamic(){
		DynamicHandle mDynamicHandle = new DynamicHandle();
		mDynamicHandle.sendDynamic(mStrContent, fileMessages, new DynamicHandle.IDynamicResult() {
			@Override
			public void onDynamicResult(int status, String msg) {
				handler.sendEmptyMessage(4);
				if(!TextUtils.isEmpty(msg)){
					QYXApplication.showToast(msg);
				}
				findViewById(R.id.title_right_layout).setEnabled(true);
				if (status == 0) {
					setResult(RESULT_OK);
					finish();
				} 
			}
		});
	}


	/**
	 * pos holds the picture's path, not an index, so remove drops the first entry equal to that
	 * path. The grid is redrawn through the handler after the count is lowered.
	 */
	public void delImg(final String pos,final int position){
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.confirm_delete_image)); 
		alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				showPics.remove(pos);
				mIntSelectPicCount --;
				handler.sendEmptyMessage(0);
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other result code, or null data, is ignored.
		if (resultCode ==-1) {
			if (null == data) {
				return;
			}
			switch (requestCode) {
			case PAIS://拍照返回
				try {
					//截取图片之后 返回压缩好的 图片路径
					String strPicPath = data.getStringExtra("big_pic_filename");
					showPics.add(strPicPath);
					mIntSelectPicCount ++;
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PIC://图片选择器
				try {
					select_gl_arr.clear();  
					select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr") ;
					if (select_gl_arr.size() > 0) {
						// The count rises by one for each picture that is actually added.
						for (int i = 0; i < select_gl_arr.size(); i++) {
							try {
								String path = select_gl_arr.get(i).getPath();
								// Each picked picture is compressed into the album directory,
								// named after Utils.md5 of its source path, so picking the same
								// source again reuses that file name.
								File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
								//选择的图片压缩
								Bitmap compressBitmap = ImageUtil.CompressImage(path,960,960);
								FileOutputStream fos = new FileOutputStream(compressFile);
								try {
									// Written as JPEG at quality 90; the stream is closed even if
									// compress throws.
									compressBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
								} finally {
									fos.close();
								}
								String strPicPath = compressFile.getAbsolutePath();
								showPics.add(strPicPath);
								mIntSelectPicCount ++;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The grid is redrawn once, after the whole batch.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back() {
		Utils.hideSoftKeyboard(send_text_et);
		Handler mHandler = new Handler();
		// Waits 300 ms after hiding the keyboard. It then closes at once if the trimmed text is
		// empty and there are no pictures; otherwise it asks before discarding.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if(TextUtils.isEmpty(send_text_et.getText().toString().trim()) &&  showPics.size() <= 0){
					finish();
				}else{
					showDialog();	
				}
			}
		}, 300);		
	}

	/**
	 * Confirmation for abandoning the draft; choosing sure finishes the screen without saving
	 * anything.
	 */
	public void showDialog(){
		MyDialog.Builder alertDialog = new MyDialog.Builder(this);
		alertDialog.setTitle(R.string.students_dynamic);
		alertDialog.setMessage(getResources().getString(R.string.giveup_edit)); 
		alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				finish();
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the application's activity list it joined in onCreate.
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
