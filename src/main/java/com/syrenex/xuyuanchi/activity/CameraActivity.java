package com.syrenex.xuyuanchi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.utils.FileUtils;
import com.syrenex.xuyuanchi.entities.ImageSize;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a picture and saves it in the album folder once for each of the asked "size"s
 * (ArrayList&lt;ImageSize&gt;: scaled to fit, the size's suffix after the file name), then returns
 * the file of the size without suffix as "big_pic_filename".
 *
 * Stand-in for the device camera: the picture is the file that the system property
 * "camera.picture" names. With none there, the camera counts as not usable and
 * NoCameraPowerActivity says so.
 */
public class CameraActivity extends Activity {

	private FileUtils fileUtils = new FileUtils("QuaviVia");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String picture = System.getProperty("camera.picture", "");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture, opts);
		if (!new File(picture).isFile() || opts.outWidth <= 0) {
			startActivity(new Intent(this, NoCameraPowerActivity.class));
			finish();
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayList<ImageSize> sizes = (ArrayList<ImageSize>) getIntent().getSerializableExtra("size");
		String big_pic_filename = new File(fileUtils.getAlbumDir(), System.currentTimeMillis() + ".jpg").getPath();
		for (ImageSize size : sizes) {
			Bitmap bitmap = ImageUtil.CompressImageSameRadioScale(picture, 100, size.width, size.height);
			fileUtils.compressPicAndSaveReturnBytes(bitmap, big_pic_filename + size.suffix, Bitmap.CompressFormat.JPEG, 80);
			bitmap.recycle();
		}
		Intent data = new Intent();
		data.putExtra("big_pic_filename", big_pic_filename);
		setResult(RESULT_OK, data);
		finish();
	}
}
