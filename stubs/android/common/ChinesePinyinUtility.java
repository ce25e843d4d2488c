/*
 * Stand-in for android.common.ChinesePinyinUtility, a helper that no registry serves: the sort
 * key of a name, its Chinese characters written in pinyin by pinyin4j and all upper case, so that
 * "张三" ("ZHANGSAN") sorts between "Anna" ("ANNA") and "Zhao" ("ZHAO").
 */
package android.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

public class ChinesePinyinUtility {

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public ChinesePinyinUtility() {
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public String getSortKey(String name) {
		try {
			return PinyinHelper.toHanYuPinyinString(name, mFormat, "", true).toUpperCase(Locale.ROOT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
