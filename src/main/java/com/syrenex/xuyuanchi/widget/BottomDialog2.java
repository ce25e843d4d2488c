/*
 * Shows a bottom-anchored popup with a message line and two buttons. The first button dismisses
 * and then runs the caller's callback; the second only dismisses. Setup follows the same order as
 * the three-button bottom dialog: style, layout, bottom gravity and animation, show, then a
 * full-width, wrap-content window size. Any empty text argument or a color of -1 leaves the
 * layout's own text or color in place.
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
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;

public class BottomDialog2
{
	/**
	 * @param mContext
	 *            
	 * @param pop_dialog_more_one_str
	 *            提示语
	 * @param btn_one_str
	 *            确定按钮
	 * @param btn_two_str
	 *            取消按钮
	 * @param pop_dialog_more_one_color
	 * @param btn_one_listener
	 */
	public static void showBottomDialog(Context mContext,
			String pop_dialog_more_one_str, String btn_one_str,
			String btn_two_str, int pop_dialog_more_one_color,
			IOnBottomDialogListener btn_one_listener)
	{
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_more_noe);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window is full-width and only as tall
		// as its content.
		win.setLayout(-1, -2);
		TextView pop_dialog_more_one_tv = ((TextView) dialog
				.findViewById(R.id.pop_dialog_more_one_tv));
		// Null or "" keeps the message text from the layout.
		if (!TextUtils.isEmpty(pop_dialog_more_one_str))
		{
			pop_dialog_more_one_tv.setText(pop_dialog_more_one_str);
		}
		// -1 is the "no override" value; because -1 is opaque white as an ARGB int, white cannot
		// be chosen through this parameter.
		if (pop_dialog_more_one_color != -1)
		{
			pop_dialog_more_one_tv.setTextColor(pop_dialog_more_one_color);
		}
		Button btn_one = ((Button) dialog
				.findViewById(R.id.pop_dialog_more_one_btn1));
		if (!TextUtils.isEmpty(btn_one_str))
		{
			btn_one.setText(btn_one_str);
		}
		Button btn_two = ((Button) dialog
				.findViewById(R.id.pop_dialog_more_one_btn2));
		if (!TextUtils.isEmpty(btn_two_str))
		{
			btn_two.setText(btn_two_str);
		}
		// A null listener leaves the first button without a handler here, so tapping it does not
		// close the dialog.
		if (btn_one_listener != null)
		{
			btn_one.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					btn_one_listener.onClicked();

				}
			});
		}
		// The second button always closes the dialog and never calls back.
		btn_two.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}
}
