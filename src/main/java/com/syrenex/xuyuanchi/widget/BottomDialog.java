/*
 * Builds and shows popup dialogs anchored to the bottom of the screen, each with three stacked
 * buttons. Both methods follow the same order: create a Dialog with the popup style and set its
 * layout, place it at the bottom with the slide animation, show it, resize the window, then look
 * up the buttons and attach click handlers. Each handler dismisses the dialog first and then calls
 * its callback. The bottom button only dismisses. The first method lets the caller override button
 * texts and the top text color; the second keeps the texts from its layout.
 */
package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.callback.OnBottomDialogListener;

public class BottomDialog {
	/**
	 * @param mContext
	 * @param top_str
	 *            上面按钮
	 * @param center_str
	 *            中间按钮
	 * @param bottom_str
	 *            取消按钮（下面）
	 * @param top_str_color
	 * @param top_listener
	 * @param center_listener
	 */
	public static void showBottomDialog(Context mContext, String top_str, String center_str, String bottom_str, int top_str_color, IOnBottomDialogListener top_listener,
			IOnBottomDialogListener center_listener) {
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_more);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so the sheet spans
		// the full width and is only as tall as its buttons.
		win.setLayout(-1, -2);
		Button topBtn = ((Button) dialog.findViewById(R.id.top_btn));
		// TextUtils.isEmpty is true for null as well as "", so passing either keeps the label
		// defined in the layout.
		if (!TextUtils.isEmpty(top_str)) {
			topBtn.setText(top_str);
		}
		// -1 means "keep the layout's color"; as an ARGB int, -1 is opaque white, so passing white
		// is treated the same as passing no color.
		if (top_str_color != -1) {
			topBtn.setTextColor(top_str_color);
		}
		Button centerBtn = ((Button) dialog.findViewById(R.id.center_btn));
		// The center button is made visible only when text is supplied; otherwise its visibility
		// stays as the layout sets it.
		if (!TextUtils.isEmpty(center_str)) {
			centerBtn.setText(center_str);
			centerBtn.setVisibility(View.VISIBLE);
		}
		Button bottomBtn = ((Button) dialog.findViewById(R.id.bottom_btn));
		if (!TextUtils.isEmpty(bottom_str)) {
			bottomBtn.setText(bottom_str);
		}
		// With a null listener no handler is attached here, so tapping that button neither runs a
		// callback nor closes the dialog.
		if (center_listener != null) {
			centerBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissal runs before the callback, so the dialog is already closed even if
					// the callback throws.
					dialog.dismiss();
					center_listener.onClicked();

				}
			});
		}
		if (top_listener != null) {
			topBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					top_listener.onClicked();
				}
			});

		}
		// The bottom button is always wired and only closes the dialog, acting as cancel.
		bottomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same flow as showBottomDialog, but on the pop_dialog_red layout with no text or color
	 * overrides, and taking OnBottomDialogListener callbacks instead of IOnBottomDialogListener.
	 */
	public static void showBottomRedDialog(Context mContext, OnBottomDialogListener top_listener, OnBottomDialogListener center_listener) {
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_red);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		win.setLayout(-1, -2);
		Button topBtn = ((Button) dialog.findViewById(R.id.top_btn));
		Button centerBtn = ((Button) dialog.findViewById(R.id.center_btn));
		Button bottomBtn = ((Button) dialog.findViewById(R.id.bottom_btn));
		if (center_listener != null) {
			centerBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					center_listener.onClicked();
				}
			});
		}
		if (top_listener != null) {
			topBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					top_listener.onClicked();
				}
			});

		}
		bottomBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
