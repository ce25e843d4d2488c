/*
 * Shows the nearby-people filter sheet as a dialog pinned to the bottom of the screen and reports
 * which of its four rows was tapped. Each row sends a fixed code to the listener: 1 for single
 * women, 2 for single men, 3 for all, and 4 for clear location. The dialog then closes.
 */
package com.syrenex.xuyuanchi.activity.nearby;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.IPopupWindowListener;

public class BottomDialogNearBy {
	public static void showBottomDialog(Context mContext , final IPopupWindowListener iPopupWindowListener){
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_more_nearby);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Stretches the sheet across the full width of the screen while its height follows the
		// content.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		RelativeLayout singleWoManLayout = (RelativeLayout) dialog.findViewById(R.id.signle_woman_layout);
		RelativeLayout singleManLayout = (RelativeLayout) dialog.findViewById(R.id.signle_man_layout);
		RelativeLayout allLayout = (RelativeLayout) dialog.findViewById(R.id.all_layout);
		RelativeLayout clearLayout = (RelativeLayout) dialog.findViewById(R.id.clear_layout);
		
		// Without a listener the rows do nothing, and the dialog closes only on a touch outside it
		// or the back key.
		if(iPopupWindowListener!=null){
			singleWoManLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is called before the dismiss, so the caller's request starts
					// while the sheet is still closing.
					iPopupWindowListener.itemClick(1);
					dialog.dismiss();
				}
			});
			singleManLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iPopupWindowListener.itemClick(2);
					dialog.dismiss();
				}
			});
			allLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iPopupWindowListener.itemClick(3);
					dialog.dismiss();
				}
			});
			
			clearLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iPopupWindowListener.itemClick(4);
					dialog.dismiss();
				}
			});
			
			
		}
		
	}

}
