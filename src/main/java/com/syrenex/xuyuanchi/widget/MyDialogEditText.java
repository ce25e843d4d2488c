/*
 * Shows a themed dialog holding an edit box. Its positive button hands the typed text to an
 * IButtonOnClickListener. The builder wires only positive_btn, and getDialog returns null until
 * create runs.
 */
package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.syrenex.xuyuanchi.R;

/**
 * A dialog that asks for a line of text.
 */
public class MyDialogEditText extends Dialog {

	public interface IButtonOnClickListener {
		void onClick(MyDialogEditText mMyDialogEditText, String editContent);
	}

	public MyDialogEditText(Context context) {
		super(context, R.style.pop_dialog);
	}

	public static class Builder {
		private Context mContext;
		private IButtonOnClickListener mPositiveListener;
		private MyDialogEditText mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		public void setPositiveButton(IButtonOnClickListener listener) {
			mPositiveListener = listener;
		}

		public MyDialogEditText create() {
			mDialog = new MyDialogEditText(mContext);
			mDialog.setContentView(R.layout.my_dialog_edit_text_layout);
			final EditText edit = (EditText) mDialog.findViewById(R.id.dialog_edit);
			mDialog.findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener the dialog stays open, so the listener decides whether to
					// dismiss, for example after checking the text. Without one, the click only
					// closes it.
					if (mPositiveListener != null) {
						mPositiveListener.onClick(mDialog, edit.getText().toString());
					} else {
						mDialog.dismiss();
					}
				}
			});
			return mDialog;
		}

		/** The dialog create made. */
		public MyDialogEditText getDialog() {
			return mDialog;
		}
	}
}
