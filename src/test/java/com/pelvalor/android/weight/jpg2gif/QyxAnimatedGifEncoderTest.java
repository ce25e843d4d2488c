/*
 * Writes three frames through QyxAnimatedGifEncoder into a temporary file, then reads them back
 * with the JDK's ImageIO GIF reader. The encoder is called in order: setRepeat, start with the
 * path, setDelay before each addFrame, and finish to end the file. Two solid frames check that a
 * single colour comes back. A frame of random pure colours checks that every pixel survives the
 * colour table and the LZW coding.
 */
package com.pelvalor.android.weight.jpg2gif;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QyxAnimatedGifEncoderTest {

	@Test
	public void framesDecodeBackWithTheirCountAndColours() throws Exception {
		File file = File.createTempFile("sticker", ".gif");
		file.deleteOnExit();
		int width = 200;
		int height = 150;
		// colours the 256-colour table holds exactly; the noise fills the LZW table past its end
		int[] pure = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA };
		int[] noise = new int[width * height];
		// A fixed seed gives the same noise on each run, so a failure repeats.
		Random random = new Random(7);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = pure[random.nextInt(pure.length)];
		}
		Bitmap red = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap green = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		Bitmap mixed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Row-major with a stride of width, so pixel i is at x = i % width, y = i / width.
		mixed.setPixels(noise, 0, width, 0, 0, width, height);

		QyxAnimatedGifEncoder encoder = new QyxAnimatedGifEncoder();
		encoder.setRepeat(1);
		encoder.start(file.getPath());
		for (Bitmap frame : new Bitmap[] { red, green, mixed }) {
			encoder.setDelay(200);
			encoder.addFrame(frame);
		}
		encoder.finish();

		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			reader.setInput(in);
			// getNumImages(true) scans the whole file, so this count of 3 depends on finish having
			// written every frame.
			assertEquals(3, reader.getNumImages(true));
			assertEquals(Color.RED, reader.read(0).getRGB(10, 10));
			assertEquals(Color.GREEN, reader.read(1).getRGB(10, 10));
			BufferedImage last = reader.read(2);
			for (int i = 0; i < noise.length; i++) {
				// This reads back in the same order setPixels used. For example, i = 205 is pixel
				// (5, 1) when the width is 200.
				assertEquals(noise[i], last.getRGB(i % width, i / width));
			}
		}
	}
}
