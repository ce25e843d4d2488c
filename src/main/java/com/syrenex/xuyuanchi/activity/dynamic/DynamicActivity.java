/*
 * Shows the user's friend-circle feed in a pull-to-refresh list whose header holds the user's
 * name, avatar, album background and an unread-message notice. It also lets the user reply to
 * posts, send new posts and change the background. Feed pages are fetched through DynamicHandle by
 * page number, and each non-empty result is posted to the handler as message 5, which replaces the
 * list on page 1 or appends to it otherwise, then advances page. Replies share one pop-up editor
 * with an emoji panel: the adapter's reply callback stores the target post and person in fields
 * that the send callback later reads. A new background comes back from the camera or photo picker
 * as a path in picPath, and message 3 uploads it.
 */
package com.syrenex.xuyuanchi.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.syrenex.xuyuanchi.BroadcastAction;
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
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈
 */
@SuppressLint("HandlerLeak") public class DynamicActivity extends BaseActivity implements View.OnClickListener, RefreshListView.IRefreshListViewListener
{
	private RefreshListView mListView;
	private TextView notReadMessageNoticeTv;
	private RoundImageView last_dynamic_avatar;
	private View dynamic_pop_reply;
	private EditText editText;
	private ResizeLayout mResizeLayout;
	/**
	 * Set when a reply targets a specific person (source customer id above 0), and cleared
	 * together with the editor hint once that reply is sent.
	 */
	private boolean is_restore;
	private updatemsgcountBroadcastReceiver mBroadcastReceiver = null;
	/**
	 * Target of the next reply, written by the adapter's reply callback before the editor opens
	 * and read by replyDynamic when the text is sent.
	 */
	private int replyDynamicId;
	private int replySourceCustId;
	
	private FacePanelByEmojiManager mFacePanelByEmojiManager;
	
	private DynamicHandle mDynamicHandle = new DynamicHandle();
	
	/**
	 * Replaced by each non-empty page result; handler case 5 hands this field to the adapter only
	 * when page is 1.
	 */
	private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	private DynamicAdapter adapter;
	private LinearLayout not_read_messages_layout;
	private View bottom_view;
	
	private View loading;
	/**
	 * Next page to request, starting at 1; reset to 1 on refresh or after a post is sent, and
	 * incremented only after a page with items is shown.
	 */
	private int page = 1;
	
	private TextView nick_tv;
	private RoundImageView photo_iv;
	private MaskImageView bg_dynamic_iv;
	private LinearLayout linearLayout1;
	
	// ---------------------拍照------------------------
	protected FileUtils fileUtils = new FileUtils("QuaviVia");
	/** 亲友圈相册背景 */
	private static final int PIC = 0;
	/** 拍照 */
	private static final int PAIS = 1;
	
	/** 发送动态 */
	private static final int SEND_DYNAMIC = 2;
	
	/** 选择照片后生成的选择图 */
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Either a local file path or an http URL for the chosen background; set in onActivityResult
	 * and consumed by alterAlbumBg.
	 */
	private String picPath;
	
	/**
	 * Target sizes passed to CameraActivity; cleared and refilled with a single entry before each
	 * camera launch.
	 */
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_dynamic);
		QYXApplication.getInstance().addActivity(this);
		// The loading view stays visible until the first fetch returns and handler message 6 hides
		// it.
		loading = findViewById(R.id.dynamic_loading);
		loading.setVisibility(View.VISIBLE);
		// Order matters: initView finds the views that initListener and initFacePanelView use, and
		// initData sets the adapter before getDynamic fills it.
		initView();
		initListener();
		initFacePanelView();
		initData();
		getDynamic();
	}
	
	// 初始化表情控件
	private void initFacePanelView()
	{
		mFacePanelByEmojiManager = new FacePanelByEmojiManager(this, dynamic_pop_reply, mResizeLayout);
		mFacePanelByEmojiManager.initListener();
		
		mFacePanelByEmojiManager.onSendTextListener(new PanelManagerInterface.ISendTextListener()
		{
			@Override
			public void onSendTextContent(String editContent)
			{
				// 消息不为空且不能为空格并且在规定长度之内
				if (!TextUtils.isEmpty(editContent.trim()))
				{
					if (editContent.length() <= 140)
					{
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						
						// Both branches send the reply; a reply aimed at a person also resets
						// is_restore and clears the hint.
						if (is_restore == true)
						{
							replyDynamic(editContent);
							is_restore = false;
							editText.setHint("");
						}
						else
						{
							replyDynamic(editContent);
						}
					}
					else
					{
						QYXApplication.showToast(R.string.more_text_max);
					}
				}
				else
				{
					QYXApplication.showToast(R.string.reply_empty);
				}
			}
		});
	}
	
	@Override
	protected void initView()
	{
		findViewById(R.id.title_right_layout).setOnClickListener(this);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.friend_circle);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send);
		mListView = (RefreshListView) findViewById(R.id.listview_dynamic);
		mListView.setScrollingCacheEnabled(false);
		mListView.setFastScrollEnabled(false);
		editText = (EditText) findViewById(R.id.editText);
		dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
		mResizeLayout = (ResizeLayout) findViewById(R.id.parent);
		
		// The header is added before initData calls setAdapter, which older Android list views
		// require.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_friend_dynamic_head, null);
		mListView.addHeaderView(view);
		
		not_read_messages_layout = (LinearLayout) view.findViewById(R.id.not_read_messages_layout);
		bottom_view = view.findViewById(R.id.bottom_view);
		notReadMessageNoticeTv = (TextView) findViewById(R.id.not_read_message_tv);
		last_dynamic_avatar = (RoundImageView) findViewById(R.id.last_dynamic_avatar);
		nick_tv = (TextView) view.findViewById(R.id.nick_tv);
		photo_iv = (RoundImageView) view.findViewById(R.id.dynamic_photo_btn);
		bg_dynamic_iv = (MaskImageView) view.findViewById(R.id.bg_dynamic_iv);
		linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		nick_tv.setText(QYXApplication.getCustName());
		photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
		
		// Defaults to the user's big avatar; a stored custom background replaces it and hides
		// linearLayout1.
		bg_dynamic_iv.SetUrl(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
		
		if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg()))
		{
			linearLayout1.setVisibility(View.GONE);
			bg_dynamic_iv.SetUrl(QYXApplication.config.getDynamicBg());
		}
	}
	
	@Override
	protected void initListener()
	{
		mListView.setPullLoadEnable(true);
		mListView.setRefreshListViewListener(this);
		
		findViewById(R.id.back_layout).setOnClickListener(this);
		photo_iv.setOnClickListener(this);
		bg_dynamic_iv.setOnClickListener(this);
		
		mListView.setRecyclerListener(new AbsListView.RecyclerListener()
		{
			@Override
			public void onMovedToScrapHeap(View view)
			{
				// Only feed rows carry a DynamicBaseViewHolder tag; rows whose stored position
				// falls outside the visible range have their reply views removed when recycled.
				if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder)
				{
					DynamicAdapterViewHolder.DynamicBaseViewHolder holder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
					if (holder != null)
					{
						if (holder.position < mListView.getFirstVisiblePosition() || holder.position > mListView.getLastVisiblePosition())
						{
							holder.mReplyLLayout.removeAllViews();
						}
					}
				}
			}
		});
		
		// Any touch on the list hides the emoji panel and reply bar; returning false leaves
		// scrolling and clicks working.
		mListView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (mFacePanelByEmojiManager != null)
				{
					mFacePanelByEmojiManager.hideFacePanelView();
				}
				dynamic_pop_reply.setVisibility(View.GONE);
				return false;
			}
		});
		
		not_read_messages_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(DynamicActivity.this, DynamicHistoryActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	private void initData()
	{
		adapter = new DynamicAdapter(editText, this, dynamics, new DynamicAdapter.IDynamicReplyListener()
		{
			@Override
			public void onDynamicReply(int dynamicId, int source_cust_id, int position)
			{
				replyDynamicId = dynamicId;
				replySourceCustId = source_cust_id;
				
				// A positive source customer id means the reply answers a person rather than the
				// post itself.
				if (source_cust_id > 0)
				{
					is_restore = true;
				}
				
				dynamic_pop_reply.setVisibility(View.VISIBLE);
				
				if (mFacePanelByEmojiManager != null)
				{
					mFacePanelByEmojiManager.showFacePanelView();
					Utils.showSoftKeyboard(editText);
				}
				
				// List positions include header rows, so with one header, item 3 is selected at
				// list position 4 and stays visible above the editor.
				mListView.setSelection(mListView.getHeaderViewsCount() + position);
			}
		});
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume()
	{
		// The unread notice is refreshed on every resume, as well as when the broadcast arrives.
		showNotReadDynamicLayout();
		// Registered once and unregistered only in onDestroy, so unread updates keep arriving
		// while the activity is paused.
		if (mBroadcastReceiver == null)
		{
			mBroadcastReceiver = new updatemsgcountBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
			registerReceiver(mBroadcastReceiver, mFilter);
		}
		super.onResume();
	}
	
	private void replyDynamic(String content)
	{
		loading.setVisibility(View.VISIBLE);
		
		mDynamicHandle.replyDynamic(replySourceCustId, replyDynamicId, content, new DynamicHandle.IReplyDynamicResultListener()
		{
			@Override
			public void onReplyDynamicReslut(int status, String msg, Reply mReply)
			{
				// Results that arrive after the activity starts finishing are dropped.
				if (isFinishing())
				{
					return;
				}
				
				handler.sendEmptyMessage(6);
				
				if (status == 0)
				{
					editText.setText("");
					Utils.hideSoftKeyboard(editText);
					
					// The new reply copies the server's fields but shows the current user's own
					// name as nickname.
					Reply newReply = new Reply();
					
					newReply.replyid = mReply.replyid;
					newReply.nickname = QYXApplication.getCustName();
					newReply.content = mReply.content;
					newReply.custid = mReply.custid;
					
					newReply.pcustid = mReply.pcustid;
					newReply.pnickname = mReply.pnickname;
					
					// The adapter attaches the reply to the post whose id was stored when the
					// editor opened.
					adapter.updateReply(newReply, replyDynamicId);
				}
			}
		});
	}
	
	/** 修改亲友圈相册背景 */
	public void alterAlbumBg()
	{
		// Endpoint URL is the base URL plus the background path, followed by the customer id and
		// token query.
		String url = new StringBuilder(String.valueOf(APIConfiguration.getBaseUrl())).append("Dynamic/Dynamic/setBackground?").append(APIConfiguration.getCustIdAndToken()).toString();
		
		// An http URL is swapped for the local file that HttpStreamCache holds for it, because the
		// upload needs a file path.
		if (picPath.startsWith("http"))
		{
			picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
		}
		
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpUploadFileAsyncTask("1", picPath, url, "uploadedFile")
		{
		}, new OnUploadFileListener()
		{
			@Override
			public void OnSuccess(String key, String response)
			{
				FileMessage fileMessage = new FileMessage();
				try
				{
					JSONObject json = new JSONObject(response);
					JSONObject dataJson;
					fileMessage.status = json.optInt("status");
					dataJson = json.optJSONObject("data");
					
					// Only status 0 with a data object is handled; other responses are ignored
					// without a message.
					if (fileMessage.status == 0 && dataJson != null)
					{
						JSONObject dynamicSetting = dataJson.optJSONObject("dynamicsetting");
						if (dynamicSetting != null)
						{
							fileMessage.filehash = dynamicSetting.optString("bgfilehash");
							fileMessage.fileid = dynamicSetting.optString("bgfileid");
						}
						
						// Both file id and hash are required; the resulting download URL is also
						// saved to config so that initView shows it next time.
						if (!TextUtils.isEmpty(fileMessage.fileid) && !TextUtils.isEmpty(fileMessage.filehash))
						{
							QYXApplication.config.setDynamicBg(APIConfiguration.getFileDownloadPath(fileMessage.fileid, fileMessage.filehash));
							
							bg_dynamic_iv.SetUrl(APIConfiguration.getFileDownloadPath(fileMessage.fileid, fileMessage.filehash));
							linearLayout1.setVisibility(View.GONE);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void OnFail(String key, String reason)
			{
				QYXApplication.showToast(reason);
			}
		});
	}
	
	/** 获取朋友圈动态 */
	public void getDynamic()
	{
		// The callback stops both refresh and load-more animations and hides the loading view
		// before the finishing check, so the UI settles even if the result is dropped.
		mDynamicHandle.getDynamicList(page, new DynamicHandle.IGetDynamicListResultListener()
		{
			@Override
			public void onGetDynamicResult(int status, String msg, ArrayList<DynamicEntity> ResultDynamics)
			{
				onLoad();
				handler.sendEmptyMessage(6);
				
				if (isFinishing())
				{
					return;
				}
				
				if (status == 0)
				{
					if (ResultDynamics != null)
					{
						if (ResultDynamics.size() > 0)
						{
							// The list goes to the handler as the message object, which uses it
							// when appending later pages.
							dynamics = ResultDynamics;
							Message message = handler.obtainMessage();
							message.what = 5;
							message.obj = ResultDynamics;
							handler.sendMessage(message);
						}
						else
						{
							// An empty page beyond the first disables pull-to-load; an empty first
							// page leaves the list and its load setting unchanged.
							if (page != 1)
							{
								mListView.setPullLoadEnable(false);
							}
						}
					}
					else
					{
						if (page != 1)
						{
							mListView.setPullLoadEnable(false);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bg_dynamic_iv:
				showBgDialog();
				break;
			
			case R.id.back_layout:
				Utils.hideSoftKeyboard(editText);
				// Finishing waits 300 ms after the keyboard is hidden.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						DynamicActivity.this.finish();
					}
				}, 300);
				break;
			
			case R.id.title_right_layout:
				Intent intent = new Intent();
				intent.setClass(this, SendDynamicActivity.class);
				// A RESULT_OK return under SEND_DYNAMIC reloads the feed from page 1.
				startActivityForResult(intent, SEND_DYNAMIC);
				break;
		}
	}
	
	public void showBgDialog()
	{
		// The first listener opens the camera and the second opens the photo picker.
		BottomDialog.showBottomDialog(DynamicActivity.this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image),
				getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener()
				{
					@Override
					public void onClicked()
					{
						size.clear();
						Intent getImageByCamera = new Intent(DynamicActivity.this, CameraActivity.class);
						size.add(new ImageSize(720, 720, ""));
						Bundle bundle = new Bundle();
						bundle.putSerializable("size", size);
						getImageByCamera.putExtras(bundle);
						startActivityForResult(getImageByCamera, PAIS);
					}
				}, new IOnBottomDialogListener()
				{
					@Override
					public void onClicked()
					{
						Intent getImage = new Intent(DynamicActivity.this, PhotoActivity.class);
						// The picker is asked to allow one photo.
						getImage.putExtra("max_select_count", 1);
						startActivityForResult(getImage, PIC);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed returns are ignored for all three request codes.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case PIC:
					try
					{
						select_gl_arr.clear();
						// The list returned by the picker replaces the previous selection.
						select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
						if (select_gl_arr.size() > 0)
						{
							for (int i = 0; i < select_gl_arr.size(); i++)
							{
								String path = select_gl_arr.get(i).getPath();
								// The compressed copy is named by the MD5 of the source path, so
								// picking the same photo again overwrites the same file.
								File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
								Bitmap compressBitmap = ImageUtil.CompressImage(path, 90, 720, 720);
								FileOutputStream fos = new FileOutputStream(compressFile);
								// The image is written as JPEG at quality 80.
								compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
								fos.close();
								picPath = compressFile.getAbsolutePath();
								// Each selected photo posts message 3, which runs alterAlbumBg on
								// the handler with the latest picPath.
								handler.sendEmptyMessage(3);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case PAIS://相机返回
					try
					{
						// The camera returns its file path under "big_pic_filename".
						picPath = data.getStringExtra("big_pic_filename");
						handler.sendEmptyMessage(3);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				
				case SEND_DYNAMIC://发消息，刷新列表
					page = 1;
					getDynamic();
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open reply bar and emoji panel and consumes the press.
		if (dynamic_pop_reply != null && dynamic_pop_reply.getVisibility() == View.VISIBLE)
		{
			if (mFacePanelByEmojiManager != null)
			{
				mFacePanelByEmojiManager.hideFacePanelView();
			}
			dynamic_pop_reply.setVisibility(View.GONE);
			return;
		}
		else
		{
			finish();
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy()
	{
		if (adapter != null)
		{
			// The adapter is asked to recycle its image views.
			adapter.RecycleMaskImageView(true);
		}
		
		if (mBroadcastReceiver != null)
		{
			// Matches the single registration made in onResume.
			unregisterReceiver(mBroadcastReceiver);
		}
		
		QYXApplication.getInstance().removeActivity(this);
		
		super.onDestroy();
	}
	
	/**
	 * Created during construction on the main thread, so callbacks from the network layer reach
	 * the views there. Messages: 5 shows a loaded page, 6 hides the loading view, 3 uploads the
	 * background.
	 */
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 5:
					// Example: refresh sets page to 1, the result replaces the list and page
					// becomes 2; the next load-more requests page 2, appends it and page becomes
					// 3.
					if (page == 1)
					{
						if (adapter != null)
						{
							adapter.setData(dynamics);
						}
						else
						{
							initData();
						}
						mListView.setSelection(0);
						page++;
						
						// Re-enabled because an earlier empty page may have turned pull-to-load
						// off.
						mListView.setPullLoadEnable(true);
					}
					else
					{
						ArrayList<DynamicEntity> newDynamics = (ArrayList<DynamicEntity>) msg.obj;
						if (newDynamics != null && newDynamics.size() > 0)
						{
							adapter.addData(newDynamics);
							page++;
						}
						else
						{
							mListView.setPullLoadEnable(false);
						}
					}
					break;
				
				case 6:
					if (loading != null)
					{
						loading.setVisibility(View.GONE);
					}
					break;
				
				case 3:
					alterAlbumBg();
					break;
			}
			return false;
		}
	});
	
	private void onLoad()
	{
		// Both animations are stopped, because the callback does not know whether a refresh or a
		// load-more started the request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh()
	{
		page = 1;
		getDynamic();
	}
	
	@Override
	public void onLoadMore()
	{
		// Requests the current page, which already points past the last page shown.
		getDynamic();
	}
	
	
	private void showNotReadDynamicLayout()
	{
		// The count and the sender's customer id are read from config.
		int count = QYXApplication.config.getDynamicUnreadMsgCount();
		if (count > 0)
		{
			not_read_messages_layout.setVisibility(View.VISIBLE);
			bottom_view.setVisibility(View.VISIBLE);
			notReadMessageNoticeTv.setText(MessageFormat.format(getResources().getString(R.string.unread_msg_tip), QYXApplication.config.getDynamicUnreadMsgCount()));
			last_dynamic_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.config.getDynamicUnreadMsgCustId(), 1));
		}
		else
		{
			not_read_messages_layout.setVisibility(View.GONE);
			bottom_view.setVisibility(View.GONE);
		}
	}
	
	public class updatemsgcountBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The action is checked again, even though the filter registers only this action.
			if (intent.getAction().equals(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION))
			{
				showNotReadDynamicLayout();
			}
		}
	}
}
