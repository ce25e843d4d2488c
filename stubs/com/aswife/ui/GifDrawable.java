/*
 * Stand-in for com.aswife.ui.GifDrawable (not served by any registry): decodes a GIF file or
 * asset with Android's BitmapFactory and shows its first frame; it does not animate.
 */
package com.aswife.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String path) throws IOException {
		super(null, Decode(BitmapFactory.decodeFile(path), path));
	}

	public GifDrawable(AssetManager assets, String name) throws IOException {
		super(null, DecodeAsset(assets, name));
	}

	private static Bitmap DecodeAsset(AssetManager assets, String name) throws IOException {
		InputStream in = assets.open(name);
		try {
			return Decode(BitmapFactory.decodeStream(in), name);
		} finally {
			in.close();
		}
	}

	private static Bitmap Decode(Bitmap bitmap, String name) throws IOException {
		if (bitmap == null) {
			throw new IOException("not a picture: " + name);
		}
		return bitmap;
	}

	public boolean isRecycled() {
		return getBitmap().isRecycled();
	}

	public void recycle() {
		getBitmap().recycle();
	}
}
