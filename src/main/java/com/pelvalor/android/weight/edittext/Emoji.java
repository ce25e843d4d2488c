/*
 * Turns text with bracketed emoji labels such as "[x]" into Android Spanned HTML with inline
 * images, using the label and resource-id arrays held by QuaviViaWeightApplication. The sized
 * constructor builds a label-to-raw-resource map; the lookups scan the shared arrays directly.
 * getSpanned, getSpannedRate and getEmoji turn newlines into <br>, pass the text through
 * decodeEmoji, which swaps known labels for img tags, and hand the result to Html.fromHtml with
 * one of the inner ImageGetters. Each getter resolves an img source by label, falling back to
 * Baccarat, and sizes the drawable.
 */
package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.pelvalor.android.weight.QuaviViaWeightApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @Description: emoji
 */
public class Emoji {
	/**
	 * emoji表情的尺寸
	 */
	public static int emoji_size = 20;
	/**
	 * 表情Id
	 */
	public int resourceId;
	/** 表情名字 **/
	public String text;

	/**
	 * Filled only by the sized constructor; keys are labels with brackets, and mEmojisName keeps
	 * them in array order.
	 */
	public Map<String, Integer> mEmojisId = new HashMap<String, Integer>();
	public ArrayList<String> mEmojisName = new ArrayList<String>();

	public Emoji() {

	}

	/**
	 * Sets the static emoji_size for every instance, then registers each non-empty label.
	 */
	public Emoji(int size) {
		emoji_size = size;
		int index = 0;
		for (int i = 0; i < QuaviViaWeightApplication.getInstance()._texts.length; i++) {
			if (!TextUtils
					.isEmpty(QuaviViaWeightApplication.getInstance()._texts[i])) {
				String emoticonsName = "["
						+ QuaviViaWeightApplication.getInstance()._texts[i]
						+ "]";
				String resource_name = QuaviViaWeightApplication.getInstance()._resourceName;
				// index counts only non-empty labels, so names follow position among them: index 3
				// gives "mood03", index 12 gives "mood12".
				if (index >= 10) {
					resource_name += index;
				} else {
					resource_name = resource_name + "0" + index;
				}
				// getIdentifier returns 0 when no raw resource has that name, and the 0 is stored
				// as is.
				int emoticonsId = QuaviViaWeightApplication.getAppContext()
						.getResources()
						.getIdentifier(
								resource_name,
								"raw",
								QuaviViaWeightApplication.getAppContext()
										.getPackageName());
				mEmojisName.add(emoticonsName);
				mEmojisId.put(emoticonsName, emoticonsId);
				index++;
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param resourceId
	 */
	private Emoji(int resourceId, String text) {
		this.resourceId = resourceId;
		this.text = text;
	}

	/**
	 * No bounds check: index must be below the length of both shared arrays.
	 */
	public Emoji getEmoji(int index) {
		return new Emoji(QuaviViaWeightApplication.getInstance()._resourceId[index],
				QuaviViaWeightApplication.getInstance()._texts[index]);
	}
	
	/**
	 * Linear scan returning the first exact match, or null when no label equals text.
	 */
	public Emoji getEmojiByText(String text) {
		Emoji emoji = null;
		int sz = QuaviViaWeightApplication.getInstance()._texts.length;
		for (int i = 0; i < sz; i++) {
			if (QuaviViaWeightApplication.getInstance()._texts[i].equals(text)) {
				emoji = new Emoji(QuaviViaWeightApplication.getInstance()._resourceId[i],
						QuaviViaWeightApplication.getInstance()._texts[i]);
				break;
			}
		}
		return emoji;
	}

	/**
	 * Same scan as getEmojiByText, but returns 0 when nothing matches.
	 */
	public int getResourceIdByText(String text) {
		int resourceId = 0;
		int sz = QuaviViaWeightApplication.getInstance()._texts.length;
		for (int i = 0; i < sz; i++) {
			if (QuaviViaWeightApplication.getInstance()._texts[i].equals(text)) {
				resourceId = QuaviViaWeightApplication.getInstance()._resourceId[i];
				break;
			}
		}
		return resourceId;
	}

	/**
	 * Counts resource ids, so entries with empty labels are included.
	 */
	public int size() {
		return QuaviViaWeightApplication.getInstance()._resourceId.length;
	}
	
	public Spanned getSpannedRate(String text, Context context, int rate) {
		String content = "";
		if (!TextUtils.isEmpty(text)) {
			String[] strs = text.split("\n");
			for (String string : strs) {
				string += "<br>";
				content += string;
			}
			// split drops trailing empty strings, so "a\n" becomes "a<br>" and keeps its <br>
			// because the text ends with a newline, while "a\nb" becomes "a<br>b<br>" trimmed to
			// "a<br>b".
			if (content.endsWith("<br>") && !text.endsWith("\n")) {
				content = content.substring(0, content.length()
						- "<br>".length());
			}
		}
		// The rate divides the intrinsic size: rate 2 draws a 64-pixel image at 32.
		return Html.fromHtml(decodeEmoji(content), new ImageGetter(context,
				rate), null);
	}

	public Spanned getSpanned(String text, Context context, int length) {
		String content = "";
		if (!TextUtils.isEmpty(text)) {
			String[] strs = text.split("\n");
			for (String string : strs) {
				string += "<br>";
				content += string;
			}
			// Unlike getSpannedRate, the final <br> is always trimmed, so a trailing newline is
			// lost.
			if (content.endsWith("<br>")) {
				content = content.substring(0, content.length()
						- "<br>".length());
			}
		}
		return Html.fromHtml(decodeEmoji(content),
				new ImageGetterWithSideLength(context, length), null);
	}
	
	/**
	 * Scans characters with a flag that is set after '['. Collected label text is either replaced
	 * by an img tag or restored literally. "a[x]b" with x known gives a<img src="x">b; with x
	 * unknown it stays "a[x]b"; a ']' with no open '[' is copied as is.
	 */
	public String decodeEmoji(String content) {
		boolean isEmoji = false;
		StringBuilder stringBuilder = new StringBuilder();
		List<Character> characters = new ArrayList<Character>();
		StringBuilder newstring = new StringBuilder();
		char[] strArray = content.toCharArray();
		for (char item : strArray) {
			characters.add(item);
		}
		for (char item : characters) {
			if (item == '[') {
				isEmoji = true;
				// Flushes text gathered after an earlier unclosed '[', so "[a[x]" keeps "[a"
				// before the new '['.
				newstring.append(stringBuilder);
				newstring.append(item);
				stringBuilder = new StringBuilder();
				continue;
			} else if (isEmoji && item != ']') {
				stringBuilder.append(item);
			} else if (item == ']' && isEmoji) {
				String emoTitle = stringBuilder.toString();
				Emoji emoji = null;
				if (!TextUtils.isEmpty(emoTitle)) {
					emoji = getEmojiByText(emoTitle);
				}
				if (emoji != null) {
					String emoji_html = "<img src=\"" + stringBuilder.toString()
							+ "\">";
					// Removes the '[' appended when the label opened, so the tag replaces the
					// whole bracketed label.
					newstring.deleteCharAt(newstring.length() - 1);
					newstring.append(emoji_html);
				} else {
					newstring.append(emoTitle + "]");
				}
				stringBuilder = new StringBuilder();
				isEmoji = false;
			} else {
				newstring.append(item);
			}
		}
		// A label left open at the end, as in "a[bc", is kept literally.
		if (isEmoji) {
			newstring.append(stringBuilder);
		}
		return newstring.toString();
	}

	/**
	 * Converts like getSpanned but returns toString() of the Spanned, so the image spans are not
	 * carried in the result.
	 */
	public String getEmoji(String text, Context context) {
		String content = "";
		if (!TextUtils.isEmpty(text)) {
			String[] strs = text.split("\n");
			for (String string : strs) {
				string += "<br>";
				content += string;
			}
			if (content.endsWith("<br>")) {
				content = content.substring(0, content.length()
						- "<br>".length());
			}
		}
		return Html.fromHtml(decodeEmoji(content),
				new ImageGetter(context, 3), null).toString();
	}

	/**
	 * Resolves an img source by emoji label first, then through Baccarat, and scales by a divisor.
	 */
	private class ImageGetter implements Html.ImageGetter {

		private Context _context;

		private int _rate;

		public ImageGetter(Context context, int rate) {
			_context = context;
			_rate = rate;
		}

		@Override
		public Drawable getDrawable(String source) {
			int resId = 0;
			if (getEmojiByText(source) != null) {
				resId = getEmojiByText(source).resourceId;
			} else if (Baccarat.getBaccaratByText(source) != null) {
				resId = Baccarat.getBaccaratByText(source).resourceId;
			}
			// 0 means neither lookup matched, and Html.fromHtml receives null for this source.
			if (resId == 0) {
				return null;
			}
			Drawable d = _context.getResources().getDrawable(resId);
			// Integer division: a 50-by-50 drawable with rate 3 gets 16-by-16 bounds.
			d.setBounds(0, 0, d.getIntrinsicWidth() / _rate,
					d.getIntrinsicHeight() / _rate);
			return d;
		}
	}

	private class ImageGetterWithSideLength implements Html.ImageGetter {

		private Context _context;

		private int _sideLength;

		public ImageGetterWithSideLength(Context context, int sideLength) {
			_context = context;
			_sideLength = sideLength;
		}

		@Override
		public Drawable getDrawable(String source) {
			int resId = 0;
			if (getEmojiByText(source) != null) {
				resId = getEmojiByText(source).resourceId;
			} else if (Baccarat.getBaccaratByText(source) != null) {
				resId = Baccarat.getBaccaratByText(source).resourceId;
			}

			if (resId == 0) {
				return null;
			}
			Drawable d = _context.getResources().getDrawable(resId);
			// Always a square of the given side, ignoring the aspect ratio.
			d.setBounds(0, 0, _sideLength, _sideLength);
			return d;
		}
	}
}
