package com.syrenex.xuyuanchi.widget;

import android.content.Context;

/**
 * A dialog with a message and one button: a MyDialog without title and negative button.
 */
public class MyDialogSingleButton {

	public static class Builder extends MyDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
