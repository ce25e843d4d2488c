/*
 * Keeps a decimal EditText valid after edits: more than two decimals are cut ("3.141" to "3.14"),
 * a lone "." becomes "0.", and a leading 0 not followed by "." collapses to "0" ("05" to "0").
 */
package com.syrenex.xuyuanchi.utilities;

import android.widget.EditText;

public class EditTextUtils {
	public static void inputDecimal(EditText edt_content,String s) {
		int posDot = s.indexOf(".");
		if (posDot >= 0 && s.length() - 1 - posDot > 2) {
			s = s.subSequence(0, posDot + 3).toString();
			edt_content.setText(s);
			edt_content.setSelection(s.length());
		}
		if (s.trim().substring(0).equals(".")) {
			s = "0" + s;
			edt_content.setText(s);
			edt_content.setSelection(2);
		}

		if (s.startsWith("0") && s.trim().length() > 1) {
			if (!s.substring(1, 2).equals(".")) {
				edt_content.setText(s.subSequence(0, 1));
				edt_content.setSelection(1);
				return;
			}
		}
	}
}
