/*
 * Checks the two ways emoji codes in square brackets become pictures. ExpressionUtil keeps the
 * text and lays an ImageSpan over each code it knows. Emoji.getSpannedRate swaps a known code for
 * the object-replacement character and scales its picture by the given rate. setUp registers the
 * codes before either call, and codes it did not register stay plain text.
 */
package com.pelvalor.android.weight.edittext;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pelvalor.android.weight.QuaviViaWeightApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionUtilTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Registers smile and cry with star drawables, so [none] and [x] below stay as text.
		QuaviViaWeightApplication.getInstance().initData(context, new String[] { "smile", "", "cry" },
				new int[] { android.R.drawable.star_on, 0, android.R.drawable.star_off });
	}

	@Test
	public void knownEmojiTextsBecomeImageSpans() {
		SpannableString text = ExpressionUtil.getExpressionString(context, "hi[smile] [none][cry]");
		assertEquals("hi[smile] [none][cry]", text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// "[smile]" follows the two letters of "hi", so it spans 2 to 9. "[cry]" follows
		// "hi[smile] [none]" (2+7+1+6 characters), so it spans 16 to 21.
		assertEquals(2, text.getSpanStart(spans[0]));
		assertEquals(9, text.getSpanEnd(spans[0]));
		assertEquals(16, text.getSpanStart(spans[1]));
		assertEquals(21, text.getSpanEnd(spans[1]));

		Spanned chat = new Emoji().getSpannedRate("a[cry]b[x]", context, 2);
		assertEquals("a\uFFFCb[x]", chat.toString());
		ImageSpan[] chatSpans = chat.getSpans(0, chat.length(), ImageSpan.class);
		assertEquals(1, chatSpans.length);
		Drawable star = context.getResources().getDrawable(android.R.drawable.star_off);
		// A rate of 2 gives bounds half the drawable's intrinsic width.
		assertEquals(star.getIntrinsicWidth() / 2, chatSpans[0].getDrawable().getBounds().width());
	}
}
