/*
 * Stand-in for the ZXing Android sample's camera helper (com.zxing.camera.CameraManager): the
 * camera is a device, so the "preview" is the picture file named by the system property
 * camera.picture. openDriver fails, as with no camera, when that file is missing.
 */
package com.zxing.camera;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public final class CameraManager {
	private static CameraManager mCameraManager;

	private volatile String mPicture;

	public static void init(Application application) {
		if (mCameraManager == null) {
			mCameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return mCameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		String picture = System.getProperty("camera.picture");
		if (picture == null || !new File(picture).isFile()) {
			throw new IOException("no camera");
		}
		mPicture = picture;
	}

	public void closeDriver() {
		mPicture = null;
	}

	/**
	 * The current preview frame, null when the driver is closed.
	 */
	public Bitmap getFrame() {
		String picture = mPicture;
		return picture == null ? null : BitmapFactory.decodeFile(picture);
	}
}
