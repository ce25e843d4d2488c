/*
 * Shows a full-width bottom sheet that lists string options, marks the current choice with a check
 * image, and reports the tapped option through IItemOnClick before closing. showBottomDialog
 * builds the dialog and attaches a private StatementSubjectAdapter to its list. The adapter holds
 * the caller's list and selected value for the life of the dialog.
 */
package com.syrenex.xuyuanchi.activity.wallet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrenex.xuyuanchi.R;

import java.util.ArrayList;

/**
 * 底部弹出领域选择框
 */
public class BottomDialogWalletSubject {
	/**
	 * 显示自定义的底部弹框
	 */
	public static void showBottomDialog(final Context mContext,String selectedType,ArrayList<String> list,final IItemOnClick mIItemOnClick){
		final ArrayList<String> mList = list;
		final String currentSelected = selectedType;
		final Dialog dialog = new Dialog(mContext, R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_wallet_subject); //自定义布局 listview
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show(); //显示对话框 在这句代码的上面 为了设置自定义对话框的宽高 
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//设置宽度
		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		
		StatementSubjectAdapter adapter = new StatementSubjectAdapter(mContext, currentSelected, mList);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The clicked value is read back from the adapter by position, so the callback
				// gets exactly the string shown in that row.
				String type = (String) parent.getAdapter().getItem(position);
				// The listener runs before the dialog is dismissed. The sheet closes on any tap,
				// including a tap on the option that is already selected.
				mIItemOnClick.onItemClick(type);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Binds each string to a row and shows the check mark on each row whose text equals the
	 * selected value.
	 */
	private static class StatementSubjectAdapter extends BaseAdapter {

		private Context mContext;
		private String selectedType;
		private ArrayList<String> types = null;
		
		public StatementSubjectAdapter(Context context, String currentType, ArrayList<String> list) {
			selectedType = currentType;
			mContext = context;
			types = list;
		}
		
		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHodler mSubjectViewHodler ;
			
			// Rows are recycled. A new row is inflated and its views cached in a holder tag only
			// when convertView is null; a reused row gets its holder back from the tag.
			if(convertView == null) {
				mSubjectViewHodler = new SubjectViewHodler();
				convertView = View.inflate(mContext, R.layout.item_statement_subject_layout, null);
				mSubjectViewHodler.is_selected = (ImageView) convertView.findViewById(R.id.is_selected);
				mSubjectViewHodler.subjectName = (TextView)convertView.findViewById(R.id.subject_name_tv);
				convertView.setTag(mSubjectViewHodler);
			}else {
				mSubjectViewHodler = (SubjectViewHodler) convertView.getTag();
			}
			
			// The match is by string equality, so every duplicate entry equal to the selected
			// value shows the mark.
			if(selectedType.equals(types.get(position))) {
				mSubjectViewHodler.is_selected.setVisibility(View.VISIBLE);
			}else {
				// The mark must be reset explicitly, otherwise a recycled row would keep the mark
				// from the row it last showed.
				mSubjectViewHodler.is_selected.setVisibility(View.GONE);
			}
			mSubjectViewHodler.subjectName.setText(types.get(position));
			
			return convertView;
		}
		
		class SubjectViewHodler {
			private ImageView is_selected;
			private TextView  subjectName;
		}
		
	}
	
	/**
	 * Receives the text of the chosen option.
	 */
	public interface IItemOnClick{
		public void onItemClick(String name);
	}
}
