/*
 * Loads a bitmap from a file path, reads its EXIF rotation, rotates a bitmap, and sizes images
 * against screen dimensions for two layouts. The sizing methods cast the Context to Activity, so
 * callers must pass an Activity.
 */
package com.pelvalor.android.weight.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;

/**
 *
 * @Description: 图片加载相关
 */
public class QyxWeightImageUtils {

	/**
	 * 获取一个Bitmap
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapByPath(String path) {
		Bitmap bitmap = null;
		// A null path, an IOException or undecodable data all leave the result null.
		if (path != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;// 同时设置才会有效
			opts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			opts.inDither = false;
			opts.inPurgeable = true;
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(path);
				// Decodes through the descriptor of the opened stream; finally closes the stream
				// whether decoding succeeds or not.
				bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(),
						null, opts);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to degrees; flips, a missing tag (default NORMAL)
			// and read errors all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照角度旋转
	 * 
	 * @param angle
	 *            角度
	 * @param bitmap
	 * @return 旋转之后的图片
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Builds a new bitmap from the whole source with the rotation applied, so 90 or 270 swaps
		// width and height.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		return resizedBitmap;
	}

	/**
	 * 按屏幕尺寸计算聊天中图片的显示宽高
	 * 
	 * @param mContext
	 * @param pic_width
	 * @param pic_height
	 * @return 宽、高
	 */
	public static int[] getImageWidthAndHeightToTalk(Context mContext,
			int pic_width, int pic_height) {

		int[] w_h = new int[2];
		// The box is a third of screen width by a quarter of screen height; on a 1080x1920 screen
		// that is 360x480.
		int screeWidth = QyxWeightDensityUtils.getScreenWidth((Activity) mContext) / 3;
		int screeHeight = QyxWeightDensityUtils.getScreenHeight((Activity) mContext) / 4;
		int w;
		int h;
		float rs;
		// Square images become screeWidth on both sides, e.g. 360x360.
		if (pic_width == pic_height) {
			w = screeWidth;
			h = screeWidth;
		} else if (pic_width > pic_height && pic_width >= screeWidth) {
			w = screeWidth;
			rs = (float) pic_width / (float) screeWidth;
			h = (int) (pic_height / rs);
			if (h < QyxWeightDensityUtils.getScreenHeight((Activity) mContext) / 10) {
				h = QyxWeightDensityUtils.getScreenHeight((Activity) mContext) / 10;
			}
		} else if (pic_height > pic_width && pic_height > screeHeight) {
			h = screeHeight;
			rs = (float) pic_height / (float) screeHeight;
			w = (int) (pic_width / rs);
			if (w < QyxWeightDensityUtils.getScreenWidth((Activity) mContext) / 10) {
				w = QyxWeightDensityUtils.getScreenWidth((Activity) mContext) / 10;
			}
		} else {
			w = screeWidth;
			h = screeHeight;
		}
		w_h[0] = w;
		w_h[1] = h;
		return w_h;
	}

	/**
	 * Same scheme with a box of half the width by a third of the height, but with no minimums and
	 * no fallback branch. On 1080x1920 the box is 540x640; 1000x500 gives 540x270.
	 */
	public static int[] getImageWidthAndHeightToDynamic(Context mContext,
			int pic_width, int pic_height) {
		int w = 0;
		int h = 0;
		float rs = 0.0f;
		int[] w_h = new int[2];
		int screeWidth = QyxWeightDensityUtils.getScreenWidth((Activity) mContext) / 2;
		int screeHeight = QyxWeightDensityUtils.getScreenHeight((Activity) mContext) / 3;
		if (pic_width == pic_height) {
			w = screeWidth;
			h = screeWidth;
		} else if (pic_width > pic_height && pic_width >= screeWidth) {
			w = screeWidth;
			rs = (float) pic_width / (float) screeWidth;
			h = (int) (pic_height / rs);
		} else if (pic_height > pic_width && pic_height > screeHeight) {
			h = screeHeight;
			rs = (float) pic_height / (float) screeHeight;
			w = (int) (pic_width / rs);
		}
		w_h[0] = w;
		w_h[1] = h;
		return w_h;
	}

	
}
