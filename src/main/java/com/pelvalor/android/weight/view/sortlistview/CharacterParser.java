/*
 * Converts Chinese text to pinyin without tones, using one shared instance and one output format,
 * so that names can be sorted by letter.
 */
package com.pelvalor.android.weight.view.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin for sorting names by letter: "张三" gives "zhangsan"; other characters stay
 * as they are.
 */
public class CharacterParser {

	private static final CharacterParser mInstance = new CharacterParser();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		// Tones are left out and ü is written as v, so "女" gives "nv".
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return mInstance;
	}

	public String getSelling(String chs) {
		try {
			// The empty separator joins the syllables together, and the true flag keeps characters
			// that have no pinyin, such as Latin letters and digits, in the output.
			return PinyinHelper.toHanYuPinyinString(chs, mFormat, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// The format's settings are fixed in the constructor, so this exception comes from
			// those settings and not from the input.
			throw new IllegalStateException(e);
		}
	}
}
