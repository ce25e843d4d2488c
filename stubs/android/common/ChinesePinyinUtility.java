/*
 * Stand-in for the platform-internal android.common.ChinesePinyinUtility, which is in no public
 * SDK: a name's sort key, in which every Chinese character becomes its pinyin (through pinyin4j)
 * and the whole is upper-cased, so "张三" and "Zoe" sort as "ZHANGSAN" and "ZOE".
 */
package android.common;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChinesePinyinUtility {

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public ChinesePinyinUtility() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public String getSortKey(String name) {
		StringBuilder key = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			key.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toUpperCase(c)));
		}
		return key.toString();
	}
}
