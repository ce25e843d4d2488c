/*
 * Builds a themed dialog with a title, a message, an optional list and two buttons. The Builder
 * setters only store values, and create applies them all to a new MyDialog. Empty titles and
 * messages are hidden, the list is appended to the content area, and a button whose text was never
 * set is hidden. A shown button passes each click to its listener with the dialog and which button
 * it is. It dismisses the dialog itself only when no listener was given.
 */
package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

/**
 * The app's dialog: a title, a message or a list, and two buttons.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.pop_dialog);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		private ListView mListView;
		/**
		 * Set by create and read again on every button click; null until create has run.
		 */
		private MyDialog mDialog;

		public Builder(Context context) {
			mContext = context;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		/**
		 * The int overloads resolve the string resource when they are called, not later in create.
		 */
		public void setTitle(int title) {
			mTitle = mContext.getString(title);
		}

		public void setMessage(String message) {
			mMessage = message;
		}

		public void setMessage(int message) {
			mMessage = mContext.getString(message);
		}

		/** A list shown below the message, for a menu. */
		public void setListView(ListView listView) {
			mListView = listView;
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
		}

		public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			setPositiveButton(mContext.getString(text), listener);
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
		}

		public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			setNegativeButton(mContext.getString(text), listener);
		}

		public MyDialog create() {
			mDialog = new MyDialog(mContext);
			mDialog.setContentView(R.layout.my_dialog_layout);
			showText((TextView) mDialog.findViewById(R.id.dialog_title), mTitle);
			showText((TextView) mDialog.findViewById(R.id.dialog_message), mMessage);
			// The list is appended after whatever the layout already places in dialog_content.
			if (mListView != null) {
				((LinearLayout) mDialog.findViewById(R.id.dialog_content)).addView(mListView);
			}
			showButton((Button) mDialog.findViewById(R.id.positive_btn), mPositiveText, mPositiveListener,
					DialogInterface.BUTTON_POSITIVE);
			showButton((Button) mDialog.findViewById(R.id.negative_btn), mNegativeText, mNegativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return mDialog;
		}

		/** The dialog create made. */
		public MyDialog getDialog() {
			return mDialog;
		}

		private void showText(TextView view, String text) {
			// Both null and "" hide the view, so a dialog without a title shows no empty title
			// row.
			if (TextUtils.isEmpty(text)) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private void showButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides a button: an empty string still shows an empty button, unlike
			// showText.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener replaces the default dismiss, so it must close the dialog itself
					// if the dialog should close. mDialog is read at click time, so it is the
					// dialog the latest create made.
					if (listener != null) {
						listener.onClick(mDialog, which);
					} else {
						mDialog.dismiss();
					}
				}
			});
		}
	}
}
