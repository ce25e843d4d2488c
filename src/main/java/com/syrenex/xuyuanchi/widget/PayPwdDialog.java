/*
 * Opens a full-width dialog anchored to the bottom of the screen, with its own window animation.
 * Once the PasswordView reports that input is finished, it closes the dialog and passes the
 * password to the listener.
 */
package com.syrenex.xuyuanchi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.OnPasswordInputFinish;
import com.syrenex.xuyuanchi.views.PasswordView;

/**
 * A dialog at the bottom that asks for the pay password before a payment.
 */
public class PayPwdDialog {

	public interface IPayPwdInputFinishListener {
		void onPayPwdInputFinish(String pwd);
	}

	public static void showBottomRedDialog(Context mContext, final IPayPwdInputFinishListener listener) {
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pay_pwd_dialog_layout);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, content height. This
		// layout is set on the window after show.
		win.setLayout(-1, -2);
		final PasswordView pwdView = (PasswordView) dialog.findViewById(R.id.password_layout);
		pwdView.setOnFinishInput(false, new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// The dialog is dismissed before the listener runs. The listener is called without
				// a null check, so it must not be null.
				dialog.dismiss();
				listener.onPayPwdInputFinish(pwdView.getStrPassword());
			}
		});
	}
}
