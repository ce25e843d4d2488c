/*
 * Shows one user's feed of posts in a pull-to-refresh list, under a header with avatar, nickname
 * and background image. getDynamic asks DynamicHandle for page `page` of cust_id's posts, and the
 * callback hands results to the main-thread handler, which replaces or appends adapter data.
 * Replies start from the adapter callback, which records the target post, and are sent from the
 * emoji panel or the send button through replyDynamic. On the user's own feed, tapping the
 * background leads through a photo dialog and onActivityResult to alterAlbumBg, which uploads the
 * picture. Handler codes are 1 reload from page one, 3 upload background, 5 deliver list and 6
 * hide loading view.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.quavivia.android.http.view.ResizeLayout;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.activity.CameraActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.ImageSize;
import com.syrenex.xuyuanchi.panel.FacePanelByEmojiManager;
import com.syrenex.xuyuanchi.panel.PanelManagerInterface;
import com.syrenex.xuyuanchi.widget.BottomDialog;
import com.syrenex.xuyuanchi.widget.RoundImageView;
import com.syrenex.xuyuanchi.widget.listview.RefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人动态页面
 */
public class PersonalDynamicActivity extends BaseActivity implements
		View.OnClickListener, RefreshListView.IRefreshListViewListener {

	/**
	 * Performs the list, reply and delete requests; each result comes back through a callback
	 * passed per call.
	 */
	private DynamicHandle mDynamicHandle = new DynamicHandle();

	/**
	 * Request code for picking a background from the gallery, matched in onActivityResult.
	 */
	private static final int PIC = 0;

	/**
	 * Request code for shooting a background with CameraActivity.
	 */
	private static final int PAIS = 1;
	/**
	 * Request code whose OK result reloads the feed from page one.
	 */
	private static final int SEND_DYNAMIC = 2;
	private MaskImageView bg_dynamic_iv;
	private TextView nick_tv;
	private RoundImageView photo_iv;
	/**
	 * Owner of the feed; it must be present in the intent, since initView, getDynamic and onClick
	 * call equals on it.
	 */
	private String cust_id;
	private LinearLayout linearLayout1;
	private RefreshListView mListView;
	/**
	 * Latest batch returned by getDynamic; the handler passes this field, not msg.obj, to the
	 * adapter.
	 */
	private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	/**
	 * Next page to request; it starts at 1, is reset to 1 by refresh and reload, and grows only
	 * after a non-empty batch is delivered.
	 */
	private int page = 1;
	private View loading;
	private DynamicAdapter adapter;
	private EditText editText;
	/**
	 * Target of the pending reply, set by the adapter callback and read when sending and when the
	 * reply succeeds.
	 */
	private int replyDynamicId, replySourceCustId;
	protected FileUtils fileUtils = new FileUtils("QuaviVia");
	private ResizeLayout mResizeLayout;// 表情控件的框框
	private View dynamic_pop_reply;
	private FacePanelByEmojiManager mFacePanelByEmojiManager;// 表情控件管理器
	/**
	 * Set when a reply callback has a positive source_cust_id; sending a reply clears it and
	 * blanks the input hint.
	 */
	private boolean is_restore;
	/**
	 * Local path or http URL of the chosen background, consumed by alterAlbumBg.
	 */
	private String picPath;
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	private String personalName = "";

	/**
	 * Runs on the main thread, so list and view updates posted from request callbacks happen
	 * there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:// 发送列表数据
				// Page one replaces the whole list, or builds the adapter if none exists yet, and
				// scrolls to the top; later pages append. Either way the page counter moves on, so
				// 1 becomes 2 after the first batch.
				if (page == 1) {
					if (adapter != null) {
						adapter.setData(dynamics);
					} else {
						initData();
					}

					mListView.setSelection(0);
					page++;
				} else {
					adapter.addData(dynamics);
					page++;
				}
				
				break;

			// Reload from the first page, sent after a post is deleted.
			case 1:
				page = 1;
				getDynamic();
				break;

			case 3:// 修改相册背景
				alterAlbumBg();
				break;

			// The loading view may be null if a request returns before onCreate has found it.
			case 6:
				if(loading!=null){
					loading.setVisibility(View.GONE);
				}
				
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_dynamic);
		QYXApplication.getInstance().addActivity(this);
		// The loading view stays visible until the first list or reply callback posts code 6.
		loading=findViewById(R.id.dynamic_loading);
		loading.setVisibility(View.VISIBLE);
		cust_id = getIntent().getStringExtra("cust_id");
		personalName = getIntent().getStringExtra("cust_name");
		// initView needs cust_id and personalName read first, and initListener needs the views it
		// finds.
		initView();
		initFacePanelView();
		initListener();
		initData();
		getDynamic();
	}

	/**
	 * 回复表情
	 */
	private void initFacePanelView() {
		mFacePanelByEmojiManager = new FacePanelByEmojiManager(this,
				dynamic_pop_reply, mResizeLayout);
		mFacePanelByEmojiManager.initListener();
		mFacePanelByEmojiManager
				.onSendTextListener(new PanelManagerInterface.ISendTextListener() {

					@Override
					public void onSendTextContent(String editContent) {
						// Whitespace-only text gets the empty-reply toast, more than 140
						// characters gets the length toast, and anything else hides the keyboard
						// and the panel and is sent. Both branches send; the is_restore branch
						// also resets the flag and the hint.
						if (!TextUtils.isEmpty(editContent.trim())) {
							if (editContent.length() > 140) {// 超过140个字提示
								QYXApplication.showToast(R.string.more_text_max);
							} else {
								Utils.hideSoftKeyboard(editText);
								dynamic_pop_reply.setVisibility(View.GONE);
								if (is_restore) {
									replyDynamic(editContent);
									is_restore = false;
									editText.setHint("");
								} else {
									replyDynamic(editContent);
								}
							}
						} else {
							QYXApplication
									.showToast(R.string.reply_empty);
						}

					}
				});
	}

	@Override
	protected void initView() {
		findViewById(R.id.title_right_layout).setOnClickListener(this);// 右上角历史消息
		// The title falls back to the generic feed title when no cust_name extra was given.
		if(TextUtils.isEmpty(personalName)){
			((TextView) findViewById(R.id.title_textview)).setText(R.string.friend_circle);
		}else{
			((TextView) findViewById(R.id.title_textview)).setText(personalName);
		}
		// 历史消息
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.main_msg);
		mListView = (RefreshListView) findViewById(R.id.listview_dynamic);
		mListView.setScrollingCacheEnabled(false);
		mListView.setFastScrollEnabled(false);
		editText = (EditText) findViewById(R.id.editText);
		dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
		mResizeLayout = (ResizeLayout) findViewById(R.id.parent);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_friend_dynamic_head, null);
		// The header is added before any adapter is set, so list positions count it as row zero.
		mListView.addHeaderView(view);
		nick_tv = (TextView) view.findViewById(R.id.nick_tv);
		photo_iv = (RoundImageView) view.findViewById(R.id.dynamic_photo_btn);
		bg_dynamic_iv = (MaskImageView) view.findViewById(R.id.bg_dynamic_iv);
		linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		// On the user's own feed the history button shows, and a stored background replaces the
		// placeholder layout. On other feeds both the history button and the background-change
		// hint are hidden.
		if (cust_id.equals(QYXApplication.getCustId())) {
			if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
				linearLayout1.setVisibility(View.GONE);
				bg_dynamic_iv.SetUrl(QYXApplication.config.getDynamicBg());

			}
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
			nick_tv.setText(QYXApplication.getCustName());
		} else {
			findViewById(R.id.title_right_layout).setVisibility(View.GONE);
			findViewById(R.id.update_dynamic_bg_tv).setVisibility(View.GONE);
		}
		photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
	}

	@Override
	protected void initListener() {
		// Pull-to-load starts enabled; getDynamic turns it off when a later page comes back empty
		// or a request fails.
		mListView.setPullLoadEnable(true);
		mListView.setRefreshListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		photo_iv.setOnClickListener(this);
		bg_dynamic_iv.setOnClickListener(this);
		// When a row view goes to the scrap heap while its holder position is outside the visible
		// range, its reply views are removed before the view is reused.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			@Override
			public void onMovedToScrapHeap(View view) {
				
				if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder) {
					DynamicAdapterViewHolder.DynamicBaseViewHolder holder=(DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
					if(holder!=null&&(holder.position<mListView.getFirstVisiblePosition()||holder.position>mListView.getLastVisiblePosition())){
						holder.mReplyLLayout.removeAllViews();
					}
				}
				
			}
		});
		
		// Any touch on the list closes the emoji panel and the reply popup; returning false lets
		// the list still scroll.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mFacePanelByEmojiManager!=null){
					mFacePanelByEmojiManager.hideFacePanelView();
				}
				dynamic_pop_reply.setVisibility(View.GONE);
				return false;
			}
		});
	}

	/**
	 * 设置数据
	 */
	public void initData() {
		// The adapter wraps the current dynamics list and gets the EditText for its reply flow.
		adapter = new DynamicAdapter(editText, this, dynamics, new DynamicAdapter.IDynamicReplyListener() {
			@Override
			public void onDynamicReply(int dynamicId,
					int source_cust_id,int position) {
				replyDynamicId = dynamicId;
				replySourceCustId = source_cust_id;
				// Only a positive source_cust_id sets the flag; a zero or negative one leaves any
				// earlier value as it was.
				if (source_cust_id > 0) {
					is_restore = true;
				}
				dynamic_pop_reply.setVisibility(View.VISIBLE);
				if (mFacePanelByEmojiManager !=  null){
					mFacePanelByEmojiManager.showFacePanelView();
					Utils.showSoftKeyboard(editText);
				}
				// List positions include header views, so with one header an item at adapter
				// position 3 is selected as row 4.
				mListView.setSelection(mListView.getHeaderViewsCount() + position);
			}
		});
		mListView.setAdapter(adapter);
	}

	/**
	 * 删除动态
	 * 
	 * @param dynamicPosition
	 */
	public void delDynamic(int dynamicPosition) {

		// The item's dynamicid must parse as an int or parseInt throws. On status 0 the feed is
		// reloaded through handler code 1; other statuses are ignored.
		mDynamicHandle.deleteDynamic(
				Integer.parseInt(adapter.getItem(dynamicPosition).dynamicid),
				new DynamicHandle.IDynamicResult() {

					@Override
					public void onDynamicResult(int status, String msg) {
						if (status == 0) {
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Passing the EditText's window token hides the keyboard for this window; nothing
			// happens when editText is null.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 回复动态
	 * 
	 * @param content
	 */
	private void replyDynamic(String content) {
		// The loading view is hidden again through code 6 whatever the status, unless the activity
		// is finishing.
		loading.setVisibility(View.VISIBLE);
		mDynamicHandle.replyDynamic(replySourceCustId, replyDynamicId,
				content, new DynamicHandle.IReplyDynamicResultListener() {

					@Override
					public void onReplyDynamicReslut(int status, String msg,
							Reply mReply) {
						if (!isFinishing()) {
							handler.sendEmptyMessage(6);
							// On success the reply is rebuilt from the server fields, with the
							// nickname taken from the current user, and added under the post held
							// in replyDynamicId at callback time.
							if (status == 0) {
								editText.setText("");
								Utils.hideSoftKeyboard(editText);
								Reply r = new Reply();
								r.replyid = mReply.replyid;
								r.nickname = QYXApplication.getCustName();
								r.content = mReply.content;
								r.custid = mReply.custid;
								r.pcustid = mReply.pcustid;
								r.pnickname = mReply.pnickname;
								adapter.updateReply(r, replyDynamicId);
							}
						}
					}
				});
	}

	/**
	 * 修改相册背景
	 */
	public void alterAlbumBg() {
		// Builds the background endpoint URL with the current user's id and token appended.
		String url = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/setBackground?"+APIConfiguration.getCustIdAndToken();
		// A remote picture is replaced by its locally cached file so the upload reads from disk;
		// picPath must be non-null here.
		if(picPath.startsWith("http")) {
			picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
		}
		// Uploads the file under the form field "uploadedFile" with task key "1" through the
		// shared request queue.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpUploadFileAsyncTask("1", picPath, url, "uploadedFile") {
				}, new OnUploadFileListener() {

					@Override
					public void OnSuccess(String key, String response) {
						// {"status":0,"msg":"\u6210\u529f","data":
						// {"dynamicsetting":
						// {"bgfilehash":"...",
						// "bgfileid":"..."}}}

						FileMessage fileMessage = new FileMessage();
						try {
							JSONObject json = new JSONObject(response);
							fileMessage.status = json.optInt("status");
							JSONObject dataJson = json.optJSONObject("data");
							// Only status 0 with a data object is used; other replies change
							// nothing on screen.
							if (fileMessage.status == 0 && dataJson != null) {
								JSONObject dynamicSetting = dataJson
										.optJSONObject("dynamicsetting");
								if (dynamicSetting != null) {
									fileMessage.filehash = dynamicSetting
											.optString("bgfilehash");
									fileMessage.fileid = dynamicSetting
											.optString("bgfileid");
								}

								// The background changes only when both fileid and filehash are
								// present. It is then saved in config, so initView shows it next
								// time, and the placeholder layout is hidden.
								if (!TextUtils.isEmpty(fileMessage.fileid)
										&& !TextUtils.isEmpty(fileMessage.filehash)) {
									QYXApplication.config
											.setDynamicBg(APIConfiguration
													.getFileDownloadPath(
															fileMessage.fileid,
															fileMessage.filehash));
									bg_dynamic_iv
											.SetUrl(APIConfiguration
													.getFileDownloadPath(
															fileMessage.fileid,
															fileMessage.filehash));
									linearLayout1.setVisibility(View.GONE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void OnFail(String key, String reason) {
						// Upload failure only shows the reason as a short toast.
						Toast.makeText(PersonalDynamicActivity.this, reason, Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 获取动态
	 */
	public void getDynamic() {
		mDynamicHandle.getDynamicPersonalList(page, cust_id,new DynamicHandle.IGetDynamicPersonalListResultListener() {
			
			@Override
			public void onGetDynamicPersonalResult(int status, String msg,
					ArrayList<DynamicEntity> ResultDynamics,String dynamicBgFileId, String dynamicBgFileHash) {
				
				// Results that arrive after finish are dropped, so no views of a closing activity
				// are touched.
				if (!isFinishing()) {
					// Stops both the refresh and the load-more indicators, whichever started this
					// request.
					onLoad();
					handler.sendEmptyMessage(6);// 让进度条消失
					if (status == 0) {
						if (ResultDynamics != null) {
							// A non-empty batch is handed to the handler as code 5. An empty or
							// null batch on page 2 or later ends paging, while on page 1 pull-load
							// stays as it was.
							if (ResultDynamics.size() > 0) {
								dynamics = ResultDynamics;
								Message message = handler.obtainMessage();
								message.what = 5;
								message.obj = ResultDynamics;
								handler.sendMessage(message);
							} else {
								if (page != 1) {
									mListView.setPullLoadEnable(false);
								}
							}
						} else {
							if (page != 1) {
								mListView.setPullLoadEnable(false);
							}
						}
						// Other users' backgrounds come from each list response; the user's own
						// background comes from config set in initView and alterAlbumBg.
						if (!cust_id.equals(QYXApplication.getCustId())) {
							bg_dynamic_iv.SetUrl(APIConfiguration
									.getFileDownloadPath(dynamicBgFileId,
											dynamicBgFileHash));
						}
					} else {
						// A failed request turns off pull-load until onRefresh turns it back on.
						mListView.setPullLoadEnable(false);
					}
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the feed owner can open the background dialog; taps on other feeds do nothing.
		case R.id.bg_dynamic_iv:
			if (cust_id.equals(QYXApplication.getCustId())) {
				showBgDialog();
			}
			break;
		case R.id.back_layout:
			hideSoftKeyboard();
			// Finishing waits 300 ms after hiding the keyboard, so it closes before the activity
			// goes.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 300);
			break;
		case R.id.title_right_layout:
			Intent intent = new Intent();
			intent.setClass(this, DynamicHistoryActivity.class);
			startActivity(intent);
			break;
		// Same checks and flow as the emoji panel send listener: an empty trimmed text or more
		// than 140 characters is refused with a toast.
		case R.id.send_btn:
			String reply = editText.getText().toString();
			if (!TextUtils.isEmpty(reply.trim())) {
				if (reply.length() > 140) {// 超过140个字提示
					QYXApplication.showToast(R.string.more_text_max);
				} else {
					Utils.hideSoftKeyboard(editText);
					dynamic_pop_reply.setVisibility(View.GONE);
					if (is_restore) {
						replyDynamic(reply);
						is_restore = false;
						editText.setHint("");
					} else {
						replyDynamic(reply);
					}
				}
			} else {
				QYXApplication.showToast(R.string.reply_empty);
			}
			break;
		}
	}

	/**
	 * 修改相册资料
	 */
	public void showBgDialog() {
		// The first option opens the camera asking for one 720×720 image under PAIS. The second
		// opens the gallery limited to one picture under PIC.
		BottomDialog.showBottomDialog(
				PersonalDynamicActivity.this,
				getResources().getString(R.string.take_photo),
				getResources().getString(R.string.take_image),
				getResources().getString(R.string.cancel), -1,
				new IOnBottomDialogListener() {
					public void onClicked() {
						size.clear();
						Intent getImageByCamera = new Intent(PersonalDynamicActivity.this, CameraActivity.class);
						size.add(new ImageSize(720, 720, ""));
						Bundle bundle = new Bundle();
						bundle.putSerializable("size", size);
						getImageByCamera.putExtras(bundle);
						startActivityForResult(getImageByCamera, PAIS);
					}
				}, new IOnBottomDialogListener() {
					public void onClicked() {
						Intent getImage = new Intent(PersonalDynamicActivity.this, PhotoActivity.class);
						getImage.putExtra("max_select_count", 1);
						startActivityForResult(getImage, PIC);
					}
				});
	}

	/**
	 * 回调方法
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, but super still gets every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PIC:
				try {
					select_gl_arr.clear();
					select_gl_arr = (ArrayList<PhotoItem>) data
							.getSerializableExtra("gl_arr");
					// Each picked photo is compressed with CompressImage, written as JPEG quality
					// 80 into the album folder under the md5 of its path, and uploaded through
					// code 3. With max_select_count 1 this normally runs once.
					if (select_gl_arr.size() > 0) {
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String path = select_gl_arr.get(i).getPath();
							File compressFile = new File(
									fileUtils.getAlbumDir(), Utils.md5(path)
											+ ".jpg");
							Bitmap compressBitmap = ImageUtil.CompressImage(
									path, 90, 720, 720);
							// The stream is closed in finally even if compress or flush throws;
							// the outer catch then only prints the error.
							FileOutputStream fos = new FileOutputStream(compressFile);
							try {
								compressBitmap.compress(
										Bitmap.CompressFormat.JPEG, 80, fos);
								fos.flush();
							} finally {
								fos.close();
							}
							picPath = compressFile.getAbsolutePath();
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PAIS:
				try {
					// The camera screen returns the saved file path under "big_pic_filename".
					picPath = data.getStringExtra("big_pic_filename");
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SEND_DYNAMIC:
				page = 1;
				getDynamic();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Releases the adapter's image views before the activity leaves the application's
			// activity list.
			adapter.RecycleMaskImageView(true);
		}
		
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// A pull-down restarts from page one and re-enables paging that an empty page or failure
		// may have turned off.
		page = 1;
		mListView.setPullLoadEnable(true);
		getDynamic();
	}

	@Override
	public void onLoadMore() {
		// Asks for the current page, which the handler already advanced after the previous batch.
		getDynamic();
	}

}
