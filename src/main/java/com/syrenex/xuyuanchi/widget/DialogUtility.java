/*
 * Static helpers that build, show and configure the app's confirmation, single-button and
 * text-entry dialogs through the MyDialog, MyDialogSingleButton and MyDialogEditText builders.
 * Each method sets the content and buttons on a builder. Each button handler first dismisses the
 * dialog and then forwards to the caller's listener. The method then calls create().show() and
 * applies the cancelable flag through the builder's getDialog() after showing.
 */
package com.syrenex.xuyuanchi.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;

public class DialogUtility
{
	/**
	 * Two-button dialog with the shared title and a message given by resource id. The left text
	 * goes on the positive button, which must have a non-null first listener because it is called
	 * without a check. The right text goes on the negative button, whose listener may be null.
	 */
	public static void showDialog(Context _Context, int ContentStrResId, int LeftBtnStrResId, int RightBtnStrResId, boolean isCancelable, final IOnBottomDialogListener iOnBottomDialogListener, final IOnBottomDialogListener iOnBottomDialogListener2)
	{
		MyDialog.Builder alertDialog = new MyDialog.Builder(_Context);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(ContentStrResId);
		alertDialog.setPositiveButton(LeftBtnStrResId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				iOnBottomDialogListener.onClicked();
			}
		});
		alertDialog.setNegativeButton(RightBtnStrResId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if (iOnBottomDialogListener2 != null)
				{
					iOnBottomDialogListener2.onClicked();
				}
			}
		});
		alertDialog.create().show();
		// The cancelable flag is applied only after show(), through the builder's getDialog().
		alertDialog.getDialog().setCancelable(isCancelable);
	}

	/**
	 * Same as the first showDialog, but the message is a ready String, and the right (negative)
	 * button only dismisses, so there is no second listener.
	 */
	public static void showDialog(Context _Context, String ContentStrResId, int LeftBtnStrResId, int RightBtnStrResId, boolean isCancelable, final IOnBottomDialogListener iOnBottomDialogListener)
	{
		MyDialog.Builder alertDialog = new MyDialog.Builder(_Context);
		alertDialog.setTitle(R.string.dialog_title);
		alertDialog.setMessage(ContentStrResId);
		alertDialog.setPositiveButton(LeftBtnStrResId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				iOnBottomDialogListener.onClicked();
			}
		});
		alertDialog.setNegativeButton(RightBtnStrResId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
		alertDialog.getDialog().setCancelable(isCancelable);
	}

	/**
	 * One-button dialog without a title; the message comes from a resource id, and the button
	 * dismisses and then calls the listener, which must be non-null.
	 */
	public static void showSingleBtnDialog(Context _Context, int ContentStrResId, int btnStrResId, boolean isCancelable, final IOnBottomDialogListener iOnBottomDialogListener)
	{
		MyDialogSingleButton.Builder alertDialog = new MyDialogSingleButton.Builder(_Context);
		alertDialog.setMessage(ContentStrResId);
		alertDialog.setPositiveButton(btnStrResId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				iOnBottomDialogListener.onClicked();
			}
		});
		alertDialog.create().show();
		alertDialog.getDialog().setCancelable(isCancelable);
	}

	/**
	 * String-message form of the single-button dialog; the button dismisses and then calls the
	 * listener, which must be non-null.
	 */
	public static void showSingleBtnDialog(Context _Context, String ContentStrResId, int btnStrResId, boolean isCancelable, final IOnBottomDialogListener iOnBottomDialogListener)
	{
		MyDialogSingleButton.Builder alertDialog = new MyDialogSingleButton.Builder(_Context);
		alertDialog.setMessage(ContentStrResId);
		alertDialog.setPositiveButton(btnStrResId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				iOnBottomDialogListener.onClicked();
			}
		});
		alertDialog.create().show();
		alertDialog.getDialog().setCancelable(isCancelable);
	}

	/**
	 * Text-entry dialog: the positive button's handler receives the dialog and the entered text,
	 * closes the dialog, and passes the text to the listener.
	 */
	public static void showEditDialog(Context _Context, boolean isCancelable, final IEditDialogListener mIEditDialogListener)
	{
		MyDialogEditText.Builder builder = new MyDialogEditText.Builder(_Context);
		builder.setPositiveButton(new MyDialogEditText.IButtonOnClickListener()
		{
			@Override
			public void onClick(MyDialogEditText mMyDialogEditText, String editContent)
			{
				mMyDialogEditText.dismiss();
				mIEditDialogListener.onClick(editContent);
			}
		});
		builder.create().show();
		builder.getDialog().setCancelable(isCancelable);
	}

	/**
	 * Receives the text typed into the edit dialog once its positive button is pressed.
	 */
	public interface IEditDialogListener
	{
		public void onClick(String editContent);
	}
}
