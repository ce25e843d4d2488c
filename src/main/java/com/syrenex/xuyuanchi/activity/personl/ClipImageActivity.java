/*
 * Loads the picture at "picPath", decoded by ImageUtil.CompressImage toward 720 by 720, cuts its
 * largest centred square and shows it. Confirming saves that square as a JPEG at quality 90 in the
 * album folder and returns its path. If the save fails, the screen still closes, but no result is
 * set.
 */
package com.syrenex.xuyuanchi.activity.personl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.utils.FileUtils;
import com.quavivia.android.http.utils.Utils;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;

import java.io.File;

/**
 * Clips the picture at "picPath" to its largest centred square (decoded at no less than 720 on a
 * side where the picture has it) and shows it; the title's right button saves the square in the
 * album folder and returns its file as "pic_path".
 */
public class ClipImageActivity extends BaseActivity {

	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private Bitmap mClipped;
	private String mPicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_custom_face_layout);
		mPicPath = getIntent().getStringExtra("picPath");
		// If the picture cannot be decoded, the screen closes at once, before any view is built
		// and without setting a result.
		Bitmap picture = ImageUtil.CompressImage(mPicPath, 720, 720);
		if (picture == null) {
			finish();
			return;
		}
		int side = Math.min(picture.getWidth(), picture.getHeight());
		// For example, a 720 by 960 bitmap gives side 720 with x offset 0 and y offset (960 - 720)
		// / 2 = 120, so rows 120 to 839 are kept.
		mClipped = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.avatar);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.custom_iv)).setImageBitmap(mClipped);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file name depends only on the MD5 of the source path, so clipping the same
				// picture again overwrites the earlier file.
				String pic_path = new File(fileUtils.getAlbumDir(), Utils.md5(mPicPath) + ".clip.jpg").getPath();
				// RESULT_OK and the path are set only when the save returns bytes; otherwise
				// finish leaves the default canceled result.
				if (fileUtils.compressPicAndSaveReturnBytes(mClipped, pic_path, Bitmap.CompressFormat.JPEG, 90) != null) {
					Intent data = new Intent();
					data.putExtra("pic_path", pic_path);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
