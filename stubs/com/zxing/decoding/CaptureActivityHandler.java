/*
 * Stand-in for the ZXing Android sample's capture handler (com.zxing.decoding): a thread takes
 * the camera stand-in's frames and decodes them with the real com.google.zxing:core reader,
 * until a code is found; the result goes to CaptureActivity.handleDecode on the main thread.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.syrenex.xuyuanchi.zxing.CaptureActivity;
import com.syrenex.xuyuanchi.zxing.RGBLuminanceSource;
import com.zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * No handleMessage override here, so messages sent to this handler do nothing; the ZXing sample's
 * handler acts on its decode and preview messages.
 */
public final class CaptureActivityHandler extends Handler {
	private final Thread mDecodeThread;
	private volatile boolean mRunning = true;

	public CaptureActivityHandler(final CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		final MultiFormatReader reader = new MultiFormatReader();
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		mDecodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mRunning) {
					final Bitmap frame = CameraManager.get().getFrame();
					if (frame != null) {
						try {
							final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
									new RGBLuminanceSource(frame))));
							post(new Runnable() {
								@Override
								public void run() {
									if (mRunning) {
										mRunning = false;
										activity.handleDecode(result, frame);
									}
								}
							});
							return;
						} catch (ReaderException e) {
							// no code in this frame: take the next one
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		mDecodeThread.start();
		activity.drawViewfinder();
	}

	/**
	 * Unlike the ZXing sample, this does not stop the camera preview.
	 */
	public void quitSynchronously() {
		mRunning = false;
		mDecodeThread.interrupt();
		try {
			mDecodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeCallbacksAndMessages(null);
	}
}
