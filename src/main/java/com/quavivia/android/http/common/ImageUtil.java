package com.quavivia.android.http.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes pictures smaller than they are stored. The "size" arguments are the largest JPEG size in
 * KB that the result may take when compressed.
 */
public class ImageUtil {

	/**
	 * Power-of-two sampling, keeping both sides at least width x height where the picture allows;
	 * a size of 0 keeps the whole picture.
	 */
	public static Bitmap CompressImage(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap CompressImage(String path, int size, int width, int height) {
		return CompressToSize(CompressImage(path, width, height), size);
	}

	/**
	 * Scales with the same ratio on both sides so that the picture fits in width x height.
	 */
	public static Bitmap CompressImageSameRadioScale(String path, int size, int width, int height) {
		Bitmap bitmap = CompressImage(path, width, height);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale < 1.0f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return CompressToSize(bitmap, size);
	}

	/**
	 * Lowers the JPEG quality in steps of 10 until the data fits in size KB (or quality 10).
	 */
	private static Bitmap CompressToSize(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		if (out.size() <= size * 1024) {
			return bitmap;
		}
		while (out.size() > size * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (result == null) {
			return bitmap;
		}
		bitmap.recycle();
		return result;
	}
}
