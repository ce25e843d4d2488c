/*
 * Turns a picked image into a custom sticker: it uploads the image, registers the uploaded file as
 * a favorite on the server, and records it locally. The path arrives as the "path" intent extra.
 * Tapping the title's right button shows the progress HUD and starts uploadFace; its upload
 * listener calls addCustomFace, whose success callback calls saveCustomFaceToLocal and finishes
 * with RESULT_OK. Images that are not GIF are shrunk, saved as JPEG and re-encoded as a one-frame
 * GIF before upload, and both branches declare the upload as gif. A file over 1 MiB ends the page
 * with result -2, and one that fileUtils.compareFileIden matches to a saved sticker's cached file
 * ends it with a toast and no upload.
 */
package com.syrenex.xuyuanchi.stickers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aswife.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.pelvalor.android.weight.jpg2gif.QyxAnimatedGifEncoder;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.entities.SendFileResult;
import com.syrenex.xuyuanchi.invokeitems.talk.OnAttachedListener;
import com.syrenex.xuyuanchi.invokeitems.talk.UploadMessageAttachment;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 自定义表情生成页面
public class CreateStickerActivity extends BaseActivity {
	/**
	 * 自定义表情
	 */
	private MaskImageView custom_iv;
	/**
	 * 图片地址
	 */
	private String file_path;
	/**
	 * 文件操作类
	 */
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	/**
	 * Shown when the upload starts; dismissed when the upload fails, the file is too large, or the
	 * add-sticker call answers.
	 */
	private ZProgressHUD zProgressHUD = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_custom_face_layout);
		file_path = getIntent().getStringExtra("path");
		initView();
		backListener();
		initListener();

	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText("");
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText(R.string.use_face);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		// 初始化自定义表情
		custom_iv = (MaskImageView) findViewById(R.id.custom_iv);
		custom_iv.SetUrl(file_path);

	}

	@Override
	protected void initListener() {
		// 使用表情
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// An activity started without a path ignores the tap, so nothing is
						// uploaded.
						if(!TextUtils.isEmpty(file_path)){
							zProgressHUD.show();
							uploadFace();
						}
					}
				});
	}

	/**
	 * 上传表情
	 */
	private void uploadFace() {

		OnAttachedListener mOnAttachedListener = new OnAttachedListener() {

			@Override
			public void onAttached(SendFileResult sendResult, boolean isFailed) {

				// A failed upload or an empty hash or id only dismisses the HUD and leaves the
				// page open, so the user can tap again.
				if (!isFailed
						&& !TextUtils.isEmpty(sendResult.getFileHash())
						&& !TextUtils.isEmpty(sendResult.getFileId())) {
					addCustomFace(sendResult.getFileId(),sendResult.getFileHash());
				} else {
					zProgressHUD.dismiss();
				}
			}
		};
		UploadMessageAttachment(file_path, mOnAttachedListener);
	}

	/**
	 * 保存添加表情
	 */
	private void addCustomFace(final String fileId,final String fileHash) {

		// The same JSON object is sent to the server and later extended with favoriteid and
		// customefaceurl before it is stored. The local record therefore keeps the fileid and
		// filehash keys that isExiste and StickerActivity read.
		final JSONObject customFaceJson = new JSONObject();
		try {
			customFaceJson.put("fileid", fileId);
			customFaceJson.put("filehash", fileHash);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StickersHandle.addSticker(customFaceJson.toString(),
				new StickersHandle.IAddStickerListener() {

					@Override
					public void onAddStrickerResult(int status, String msg,
							String favoriteid) {
						zProgressHUD.dismiss();
						// A non-zero status leaves the activity open with the HUD gone; only
						// success stores the sticker, reports RESULT_OK to StickerActivity and
						// closes.
						if (status == 0) {
							try {
								customFaceJson.put("favoriteid", favoriteid);
								customFaceJson.put("customefaceurl",APIConfiguration.getFileDownloadPath(fileId, fileHash));
								saveCustomFaceToLocal(customFaceJson);
								setResult(RESULT_OK);
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}
				});
	}

	/**
	 * 上传文件
	 * 
	 * @param file_path
	 * @param mOnAttachedListener
	 */
	private void UploadMessageAttachment(String file_path,
			OnAttachedListener mOnAttachedListener) {
		if (!TextUtils.isEmpty(file_path)) {
			String[] arrs = null;
			try {
				// The extension is the text after the last dot; a path with no dot is split on
				// slashes instead, so its last segment is the bare file name. Example:
				// /sdcard/a.GIF gives GIF and takes the GIF branch, while /sdcard/photo.jpg gives
				// jpg and takes the conversion branch.
				arrs = file_path.split("\\.");
				if (arrs.length < 2) {
					arrs = file_path.split("\\/");
				}
			} catch (Exception e) {
				arrs[0] = "log";
				// 防止崩溃所设
				arrs[1] = "error";
			}

			// Non-GIF images are compressed with ImageUtil and saved as a JPEG in the album
			// directory, named after the MD5 of the source path. jpg2gif then wraps that JPEG into
			// a single-frame GIF at temp.gif in external storage.
			if (!arrs[arrs.length - 1].equalsIgnoreCase("gif")) {
				Bitmap bitmap = ImageUtil.CompressImageSameRadioScale(
						file_path, 80, 300, 300);
				String big_pic_filename = fileUtils.getAlbumDir() + "/"
						+ Utils.md5(file_path) + ".jpg";
				byte[] file_bytes = fileUtils.compressPicAndSaveReturnBytes(
						bitmap, big_pic_filename, Bitmap.CompressFormat.JPEG, 80);
				// 压缩成gif文件
				String filepath = Environment.getExternalStorageDirectory()
						+ "/temp.gif";
				String[] strs = new String[] { big_pic_filename };
				jpg2gif(strs, filepath);
				File file = new File(filepath);
				try {
					// The bytes returned by compressPicAndSaveReturnBytes are replaced by the
					// GIF's bytes when that file can be read, so the size check and the upload
					// both use the GIF.
					file_bytes = Utils.getBytesFromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The duplicate test runs on the converted temp GIF, not on the original picture.
				if (!isExiste(file)) {
					// 1048576 bytes is 1 MiB (1024 × 1024); larger files end the page with result
					// -2, which StickerActivity turns into its too-large dialog.
					if (file_bytes.length > 1048576) {
						zProgressHUD.dismiss();
						setResult(-2);
						finish();
					} else {
						new UploadMessageAttachment(file_bytes, "gif",
								QYXApplication.getAppContext(),
								mOnAttachedListener);
					}
				} else {
					// A sticker already saved is not uploaded again; the page closes without
					// RESULT_OK, so StickerActivity does not rebuild its grid.
					QYXApplication.showToast(R.string.added_friend);
					finish();
				}
			} else {
				// A GIF is uploaded as-is, with no compression or re-encoding, under the same 1
				// MiB and duplicate checks.
				byte[] file_bytes = null;
				File file = new File(file_path);
				try {
					file_bytes = Utils.getBytesFromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!isExiste(file)) {
					if (file_bytes != null && file_bytes.length > 1048576) {
						zProgressHUD.dismiss();
						setResult(-2);
						finish();
					} else {
						new UploadMessageAttachment(file_bytes, "gif",
								QYXApplication.getAppContext(),
								mOnAttachedListener);
					}
				} else {
					QYXApplication.showToast(R.string.added_friend);
					finish();
				}
			}
		}
	}

	/**
	 * 保存自定义表情到本地
	 * 
	 * @param customFaceJson
	 */
	private void saveCustomFaceToLocal(JSONObject customFaceJson) {
		try {

			if (customFaceJson != null) {
				// Stickers are stored per customer as one JSON array string in the app config; a
				// missing or empty value starts a new array.
				String jsonStr = QYXApplication.config
						.getCustomFaceJson(QYXApplication.getCustId());
				JSONArray jsonArray = null;
				if (!TextUtils.isEmpty(jsonStr)) {
					jsonArray = new JSONArray(jsonStr);
				} else {
					jsonArray = new JSONArray();
				}
				if (jsonArray != null) {
					// The new record is appended at the end, so the stored list keeps the order
					// stickers were added, and the broadcast tells other sticker views to reload.
					jsonArray.put(customFaceJson);
					// 保存到本地
					QYXApplication.config.setCustomFaceJson(
							QYXApplication.getCustId(), jsonArray.toString());
					Intent intent = new Intent(
							BroadcastAction.ACTION_REFRESH_STICKER);
					QYXApplication.getAppContext().sendBroadcast(intent);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);

	}

	/**
	 * 生成gif
	 * 
	 * @param pic
	 * @param newPic
	 */
	private void jpg2gif(String[] pic, String newPic) {
		// Exceptions are printed and swallowed, and the file at newPic is then removed.
		try {
			// 生成动画GIF
			QyxAnimatedGifEncoder e = new QyxAnimatedGifEncoder();
			// The encoder gets setRepeat(1) and a 200 ms delay per frame; with the single JPEG
			// passed in here, the output has one frame.
			e.setRepeat(1);
			e.start(newPic);
			Bitmap src;
			for (int i = 0; i < pic.length; i++) {

				e.setDelay(200); // 帧延时

				src = BitmapFactory.decodeFile(pic[i]); // 读入需要播放的jpg文件
				e.addFrame(src); // 添加到帧中

			}
			e.finish();
		} catch (Exception e) {
			e.printStackTrace();
			new File(newPic).delete();
		}
	}

	/**
	 * Returns true when any stored sticker's downloaded copy, looked up in HttpStreamCache by its
	 * download URL, is judged identical to the given file by fileUtils.compareFileIden. Stickers
	 * with no cached path are skipped, and a stored list that fails to parse counts as no match.
	 */
	private boolean isExiste(File file) {
		String customJson = QYXApplication.config
				.getCustomFaceJson(QYXApplication.getCustId());
		if (TextUtils.isEmpty(customJson)) {
			return false;
		} else {
			try {
				JSONArray jsonArray = new JSONArray(customJson);
				if (jsonArray != null && jsonArray.length() > 0) {
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						String file_filehash = jsonObject.optString("filehash");
						String file_fileid = jsonObject.optString("fileid");
						String temp = HttpStreamCache.getInstance()
								.GetFilePath(
										APIConfiguration.getFileDownloadPath(
												file_fileid, file_filehash));
						if (!TextUtils.isEmpty(temp)) {
							File tempFile = new File(temp);
							if (fileUtils.compareFileIden(file, tempFile)) {
								return true;
							}
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
