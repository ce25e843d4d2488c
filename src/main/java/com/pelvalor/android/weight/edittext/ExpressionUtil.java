/*
 * Turns chat text into a SpannableString in which each bracketed name that Emoji knows is covered
 * by an ImageSpan of its drawable, and all other text stays as typed.
 */
package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji text to spans: each "[name]" whose name Emoji knows shows its picture, Emoji.emoji_size dp
 * square; other text stays as it is.
 */
public class ExpressionUtil {

	/**
	 * Matches "[", then one or more characters that are not brackets, then "]", with group 1 as
	 * the name; "[smile]" gives "smile", and "[[a]" matches only "[a]".
	 */
	private static final Pattern EMOJI_TEXT = Pattern.compile("\\[([^\\[\\]]+)\\]");

	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Emoji emoji = new Emoji();
		int size = QyxWeightDensityUtils.dp2px(context, Emoji.emoji_size);
		Matcher matcher = EMOJI_TEXT.matcher(text);
		while (matcher.find()) {
			int resourceId = emoji.getResourceIdByText(matcher.group(1));
			// An id of 0 means Emoji does not know the name, so that text stays plain.
			if (resourceId != 0) {
				Drawable drawable = context.getResources().getDrawable(resourceId);
				// ImageSpan draws within the drawable's bounds, so the bounds set the picture's
				// square size.
				drawable.setBounds(0, 0, size, size);
				// The span covers the brackets as well, so the picture replaces the whole
				// "[name]".
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
