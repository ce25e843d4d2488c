package com.pelvalor.android.weight.jpg2gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes frames to an animated GIF (GIF89a) file: start, then setDelay and addFrame for each
 * frame, then finish. Colours are reduced to one fixed 256-colour table (3 bits of red, 3 of
 * green, 2 of blue) and each frame is LZW-compressed.
 */
public class QyxAnimatedGifEncoder {

	private static final int CLEAR_CODE = 256;
	private static final int END_CODE = 257;
	private static final int MAX_CODES = 4096;

	private OutputStream mOut;
	private boolean mFirstFrame;
	/** -1: play once; 0: loop for ever; n: play n more times. */
	private int mRepeat = -1;
	/** Hundredths of a second each following frame is shown. */
	private int mDelay;

	private int mBitBuffer;
	private int mBitCount;
	private final byte[] mBlock = new byte[255];
	private int mBlockSize;

	public void setDelay(int ms) {
		mDelay = Math.round(ms / 10f);
	}

	public void setRepeat(int iter) {
		mRepeat = iter;
	}

	public void start(String file) throws IOException {
		mOut = new BufferedOutputStream(new FileOutputStream(file));
		mOut.write("GIF89a".getBytes("US-ASCII"));
		mFirstFrame = true;
	}

	public void addFrame(Bitmap image) throws IOException {
		int width = image.getWidth();
		int height = image.getHeight();
		if (mFirstFrame) {
			writeShort(width);
			writeShort(height);
			// global colour table of 256 entries, 8 bits of colour resolution
			mOut.write(0xF7);
			mOut.write(0);
			mOut.write(0);
			for (int i = 0; i < 256; i++) {
				mOut.write((i >> 5) * 255 / 7);
				mOut.write((i >> 2 & 7) * 255 / 7);
				mOut.write((i & 3) * 255 / 3);
			}
			if (mRepeat >= 0) {
				mOut.write(new byte[] { 0x21, (byte) 0xFF, 11 });
				mOut.write("NETSCAPE2.0".getBytes("US-ASCII"));
				mOut.write(new byte[] { 3, 1 });
				writeShort(mRepeat);
				mOut.write(0);
			}
			mFirstFrame = false;
		}
		mOut.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 });
		writeShort(mDelay);
		mOut.write(new byte[] { 0, 0, 0x2C });
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		mOut.write(0);

		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] indexes = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			indexes[i] = (byte) (((c >> 16 & 0xFF) * 7 + 127) / 255 << 5
					| ((c >> 8 & 0xFF) * 7 + 127) / 255 << 2
					| ((c & 0xFF) * 3 + 127) / 255);
		}
		writeLzw(indexes);
	}

	public void finish() throws IOException {
		mOut.write(0x3B);
		mOut.close();
	}

	private void writeLzw(byte[] indexes) throws IOException {
		mOut.write(8);
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int codeSize = 9;
		int nextCode = END_CODE + 1;
		writeCode(CLEAR_CODE, codeSize);
		int prefix = indexes[0] & 0xFF;
		for (int i = 1; i < indexes.length; i++) {
			int c = indexes[i] & 0xFF;
			Integer code = table.get(prefix << 8 | c);
			if (code != null) {
				prefix = code;
				continue;
			}
			writeCode(prefix, codeSize);
			if (nextCode < MAX_CODES) {
				table.put(prefix << 8 | c, nextCode++);
				// the reader widens its codes once the table outgrows them, one code behind
				if (nextCode > 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			} else {
				writeCode(CLEAR_CODE, codeSize);
				table.clear();
				codeSize = 9;
				nextCode = END_CODE + 1;
			}
			prefix = c;
		}
		writeCode(prefix, codeSize);
		writeCode(END_CODE, codeSize);
		if (mBitCount > 0) {
			writeByte(mBitBuffer);
		}
		mBitBuffer = 0;
		mBitCount = 0;
		flushBlock();
		mOut.write(0);
	}

	/** Codes are packed least significant bit first into sub-blocks of at most 255 bytes. */
	private void writeCode(int code, int codeSize) throws IOException {
		mBitBuffer |= code << mBitCount;
		mBitCount += codeSize;
		while (mBitCount >= 8) {
			writeByte(mBitBuffer & 0xFF);
			mBitBuffer >>>= 8;
			mBitCount -= 8;
		}
	}

	private void writeByte(int b) throws IOException {
		mBlock[mBlockSize++] = (byte) b;
		if (mBlockSize == mBlock.length) {
			flushBlock();
		}
	}

	private void flushBlock() throws IOException {
		if (mBlockSize > 0) {
			mOut.write(mBlockSize);
			mOut.write(mBlock, 0, mBlockSize);
			mBlockSize = 0;
		}
	}

	private void writeShort(int value) throws IOException {
		mOut.write(value & 0xFF);
		mOut.write(value >> 8 & 0xFF);
	}
}
