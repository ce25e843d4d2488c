package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

/**
 * A dialog with a message and one button.
 */
public class MyDialogSingleButton extends Dialog {

	public MyDialogSingleButton(Context context) {
		super(context, R.style.pop_dialog);
	}

	public static class Builder {
		private Context mContext;
		private String mMessage;
		private String mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private MyDialogSingleButton mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		public void setMessage(int message) {
			mMessage = mContext.getString(message);
		}

		public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			mPositiveText = mContext.getString(text);
			mPositiveListener = listener;
		}

		public MyDialogSingleButton create() {
			mDialog = new MyDialogSingleButton(mContext);
			mDialog.setContentView(R.layout.my_dialog_layout);
			mDialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
			mDialog.findViewById(R.id.negative_btn).setVisibility(View.GONE);
			((TextView) mDialog.findViewById(R.id.dialog_message)).setText(mMessage);
			Button positive = (Button) mDialog.findViewById(R.id.positive_btn);
			positive.setText(mPositiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPositiveListener != null) {
						mPositiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						mDialog.dismiss();
					}
				}
			});
			return mDialog;
		}

		/** The dialog create made. */
		public MyDialogSingleButton getDialog() {
			return mDialog;
		}
	}
}
