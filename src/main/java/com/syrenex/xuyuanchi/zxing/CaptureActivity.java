/*
 * Runs a QR scanner screen: the camera opens once the preview surface exists, and a decode handler
 * delivers results to handleDecode; an image picked from the album can also be decoded locally.
 * Every decoded text goes through getCaptureResult. Text under the configured API base URL is sent
 * to the server, whose reply names a controller (Cust or Chat) that leads to a user page or a
 * group check. Other text opens a web page if it looks like a URL, or a plain text page if it does
 * not. hasSurface and handler are shared by the surface callbacks and the lifecycle, so the camera
 * opens only when the activity is resumed and the surface is ready.
 */
package com.syrenex.xuyuanchi.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.protocol.SessionModel;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.WebViewActivity;
import com.syrenex.xuyuanchi.activity.chat.ChatActivity;
import com.syrenex.xuyuanchi.activity.contacts.UserDetailActivity;
import com.syrenex.xuyuanchi.activity.group.GroupMangerHandler;
import com.syrenex.xuyuanchi.activity.group.InvitJoinGroupDetailActivity;
import com.syrenex.xuyuanchi.activity.group.NotJoinGroupActivity;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.invokeitems.HttpRequestHandle;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Created in initCamera and torn down in onPause, so it is null between a pause and the next
	 * camera open.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed, which lets onResume open the camera
	 * directly when the surface outlived the pause.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	/**
	 * One player is reused for every sound and released in onDestroy.
	 */
	private MediaPlayer BackgroundMediaPlayer;
	/**
	 * Name of the last loaded sound asset; it starts empty, so the first playSound call always
	 * loads its file.
	 */
	private String soundName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_scanning);
		// Must run before the CameraManager.get() calls in initCamera and onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.sweep);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.album);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent getImage = new Intent(CaptureActivity.this,
								PhotoActivity.class);
						getImage.putExtra("selected_count", 0);
						getImage.putExtra("max_select_count", 1);
						// Request code 100 is matched in onActivityResult; max_select_count 1
						// limits the picker to one image.
						startActivityForResult(getImage, 100);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned data is read only on RESULT_OK, so a cancelled pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
						.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0) {
					// Each chosen image is decoded separately: a hit goes through the same
					// handleDecode path as a camera scan, with no bitmap, and a miss shows a toast
					// for that image.
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						Result mResult = paresQRciseBitmap(path);
						if (mResult != null) {
							handleDecode(mResult, null);
						} else {
							QYXApplication
									.showToast(R.string.sweep_no_result);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	// 二维码识别
	private Result paresQRciseBitmap(String mBitmapStr) {
		Hashtable<EncodeHintType, String> hts = new Hashtable<EncodeHintType, String>();
		hts.put(EncodeHintType.CHARACTER_SET, "utf-8");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, so the sample size can be chosen before any
		// pixels are allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(mBitmapStr, options);
		int hmax = 400;
		// Integer height divided by 400: a 1200 px tall image gives 3, and a 399 px image gives 0,
		// which is raised to 1 below; BitmapFactory rounds non-powers of two down, so 3 acts as 2.
		options.inSampleSize = (int) (options.outHeight / (float) hmax);
		if (options.inSampleSize <= 0)
			options.inSampleSize = 1;
		options.inJustDecodeBounds = false;

		Bitmap mBitmap = BitmapFactory.decodeFile(mBitmapStr, options);
		RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(mBitmap);
		BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(
				rgbLuminanceSource));
		QRCodeReader reader = new QRCodeReader();
		Result reust = null;
		// Any decode failure leaves the result null, which the caller reports as no result.
		try {
			reust = reader.decode(bb);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return reust;
	}

	@Override
	protected void onResume() {// RESUME：复原 ，再继续，重来
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
		// it after the callback is registered.
		if (hasSurface) { // 全局变量设置之后 resume的时候调用
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this); // 管理类 callback的对象
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 废弃的
		}
		// Nothing else in this class sets these fields, so the decode handler is always built with
		// null formats and a null charset.
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Decoding stops before the driver closes, and clearing the handler makes the next
			// initCamera build a fresh one.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (BackgroundMediaPlayer != null) {
			BackgroundMediaPlayer.release();
			BackgroundMediaPlayer = null;
		}
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 二维码解码之后的逻辑处理
	 * 
	 * @param result
	 *            解码之后得到的结果{@link Result}
	 * @param barcode
	 *            创建出来的bitmap
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Resets the inactivity timer and plays a completion sound from assets before the text is
		// routed.
		inactivityTimer.onActivity();
		playSound("play_completed.mp3", false);
		String resultString = result.getText();
		if (!TextUtils.isEmpty(resultString)) {
			getCaptureResult(resultString);
		}
	}

	// 分析异常处理
	private void analysisException(String result) {
		String start_str = result;
		try {
			// Text that fits ISO-8859-1 has its bytes re-read as GBK, so Chinese text first
			// decoded with the wrong charset is recovered; ASCII text stays the same. On any
			// exception the original string is kept.
			CharsetEncoder mCharsetEncoder = Charset.forName("ISO-8859-1")
					.newEncoder();
			boolean canBeEncoded = mCharsetEncoder.canEncode(start_str);
			if (canBeEncoded) {
				start_str = new String(start_str.getBytes("ISO-8859-1"), "GBK");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The lower-cased copy is used only for the URL test and the scheme check; the original
		// casing is what gets passed on.
		String temp_str = start_str.toLowerCase(Locale.getDefault());
		if (Utils.getUrl(temp_str)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			if (!temp_str.startsWith("http")) {
				start_str = "http://" + start_str;
			}
			intent.putExtra("url", start_str);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("content", start_str);
			intent.setClass(this, OtherContentActivity.class);
			startActivity(intent);
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the open fails, the method returns before a handler exists, so no decoding
			// starts.
			CameraManager.get().openDriver(surfaceHolder); // 打开相机,OPEN驱动
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// A handler is created only if none exists, so a repeated call while resumed keeps the
		// running one.
		if (handler == null)
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard opens the camera once per surface; surfaceDestroyed only clears the flag and
		// leaves closing the camera to onPause.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void playSound(String sound_name, boolean loop) {
		if (BackgroundMediaPlayer == null)
			BackgroundMediaPlayer = new MediaPlayer();
		if (BackgroundMediaPlayer != null) {
			// For the same asset name (case-insensitive) as last time, the player is only
			// restarted if it is idle and nothing is reloaded; a new name needs stop and reset
			// first, because MediaPlayer accepts a new data source only after a reset.
			if (sound_name.equalsIgnoreCase(soundName)) {// 判断当前播放音乐是否与要播放的音乐不一致
				if (BackgroundMediaPlayer.isPlaying() == false) {
					// 如果当前没有播放音乐则播放声音
					BackgroundMediaPlayer.start();
				}
				return;
			}
			BackgroundMediaPlayer.stop();
			BackgroundMediaPlayer.reset();// 重置为初始状态
			BackgroundMediaPlayer.setLooping(loop);
			AssetManager am = getAssets();
			try {
				AssetFileDescriptor afd = am.openFd(sound_name);
				try {
					BackgroundMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
				BackgroundMediaPlayer.prepare();
				BackgroundMediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		soundName = sound_name;
	}

	private void checkExitInGroup(final String chatId, final String userName,
			final int custNum, final int chattype) {
		GroupMangerHandler mHandler = new GroupMangerHandler();

		mHandler.checkExitInGroup(chatId,
				new GroupMangerHandler.IAutoJoinListener() {

					@Override
					public void onAutoJoinResult(int status, String msg) {
						// Status 0 leads to a join screen, the invite detail screen for chattype 3
						// and the not-joined screen otherwise; status 1412 opens the chat itself;
						// any other status only toasts a non-empty msg.
						if (status == 0) {
							if(chattype==3){
								Intent intent=new Intent(CaptureActivity.this,InvitJoinGroupDetailActivity.class);
								intent.putExtra("chatid",chatId );
								startActivity(intent);
								finish();
							}else {
							Intent intent = new Intent(CaptureActivity.this,
									NotJoinGroupActivity.class);
							intent.putExtra("chat_id", chatId);
							intent.putExtra("chat_name", userName);
							intent.putExtra("cust_name", custNum);
							startActivity(intent);
							finish();
							}
						} else if (status == 1412) {
							Intent intent = new Intent(CaptureActivity.this,
									ChatActivity.class);
							// CLEAR_TOP brings an existing ChatActivity forward and drops the
							// activities above it.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bu = new Bundle();
							SessionModel sessionModel = new SessionModel();
							// Long.valueOf throws NumberFormatException if chatId is not numeric.
							sessionModel.setSessionId(Long.valueOf(chatId));
							sessionModel
									.setSessionType(2);
							bu.putParcelable("session", sessionModel);
							bu.putString("stranger_name", userName);
							intent.putExtras(bu);
							startActivity(intent);
							finish();
						} else if (!TextUtils.isEmpty(msg)) {
							QYXApplication.showToast(msg);
						}
					}
				});
	}

	// 获取扫描结果
	private void getCaptureResult(String str) {
		if (isBaseUrl(str)) {
			checkCaptureUrl(str);
		} else {
			analysisException(str);
		}
	}

	private boolean isBaseUrl(String str) {
		String baseUrl = APIConfiguration.getBaseUrl();
		if (baseUrl == null || !str.startsWith(baseUrl)) {
			return false;
		}
		try {
			URI base = new URI(baseUrl);
			URI uri = new URI(str);
			return uri.getRawUserInfo() == null
					&& base.getScheme() != null
					&& base.getScheme().equalsIgnoreCase(uri.getScheme())
					&& base.getHost() != null
					&& base.getHost().equalsIgnoreCase(uri.getHost())
					&& base.getPort() == uri.getPort();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private void checkCaptureUrl(String url) {
		CaptureInvokeItem item = new CaptureInvokeItem(url);
		// A null result object produces no message; a reply is acted on only when status is 0 and
		// a data object is present, and otherwise a non-empty msg is toasted.
		HttpRequestHandle.onBaseRequest(item, 0,
				new HttpRequestHandle.IRequestResultListener() {

					@Override
					public void onResult(Object resultObject, boolean isCache,
							String failReason) {
						if (resultObject != null) {
							CaptureInvokeItem.CaptureInvokeItemResult result = ((CaptureInvokeItem) resultObject)
									.getOutPut();
							if (result != null) {
								if (result.status == 0 && result.body != null) {
									handleCaptureResult(result.controller,
											result.body);
								} else if (!TextUtils.isEmpty(result.msg)) {
									QYXApplication.showToast(result.msg);
								}
							}
						}
					}
				});
	}

	public void handleCaptureResult(String controller, JSONObject json) {

		// controller cannot be null here, because it is set with optString whenever body is set,
		// and the caller requires a body.
		if (controller.equals("Cust")) {
			String custId = "";
			if (json.has("custid")) {
				custId = json.optString("custid");
			}
			// An empty custid does nothing, and the scanner stays open.
			if (!TextUtils.isEmpty(custId)) {
				Intent intent = new Intent();
				intent.setClass(this, UserDetailActivity.class);
				intent.putExtra("cust_id", custId);
				startActivity(intent);
				finish();
			}
		} else if (controller.equals("Chat")) {
			String chatid = "";
			String chatName = "";
			int custNum = 0;
			int chattype=0;
			if (json.has("chatid")) {
				chatid = json.optString("chatid");
			}
			if (json.has("chatname")) {
				chatName = json.optString("chatname");
			}
			if (json.has("custnum")) {
				custNum = json.optInt("custnum");
			}
			if (json.has("chattype")) {
				chattype=json.optInt("chattype");
			}
			if (!TextUtils.isEmpty(chatid)) {
				checkExitInGroup(chatid, chatName, custNum,chattype);
			}
		} else {
			// Unknown controllers fall back to the text and URL handling used for other scans,
			// using the JSON text of the data object.
			analysisException(json.toString());
		}
	}

}
