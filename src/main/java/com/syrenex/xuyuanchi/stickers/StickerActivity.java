/*
 * Shows the user's saved custom stickers in a grid and lets them add or delete stickers. The grid
 * is rebuilt by initData from the per-customer JSON in the app config, with an empty placeholder
 * cell appended in normal mode. Tapping that cell opens the photo picker, and the chosen picture
 * goes to CreateStickerActivity. The title button toggles is_arran, which switches the adapter
 * into selection mode with a count bar and a delete button. Deleting calls the server, broadcasts
 * ACTION_REFRESH_STICKER, fetches the list again and then leaves selection mode.
 */
package com.syrenex.xuyuanchi.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.BroadcastAction;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.callback.IOnBottomDialogListener;
import com.syrenex.xuyuanchi.choosemorepic.PhotoActivity;
import com.syrenex.xuyuanchi.widget.DialogUtility;
import com.syrenex.xuyuanchi.widget.ZProgressHUD;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义表情
 * 
 */
public class StickerActivity extends BaseActivity {

	/**
	 * 显示自定义表情
	 */
	private GridView sticker_gd;

	/**
	 * 自定义表情适配
	 */
	private StickerAdapter mStickerAdapter;
	/**
	 * 是否是编辑模式
	 */
	private boolean is_arran = false;
	/**
	 * 底部说明布局
	 */
	private LinearLayout bottom_layout;
	/**
	 * 底部view
	 */
	private View bottom_view;
	/**
	 * 显示共几个
	 */
	private TextView total_tv;
	/**
	 * 删除按钮
	 */
	private Button delete_btn;
	/**
	 * Shown during a delete; dismissed either when the delete fails or when the follow-up list
	 * fetch answers.
	 */
	private ZProgressHUD  zProgressHUD = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_sticker_layout);
		initView();
		initListener();
		backListener();
		//获取自定义表情列表
		getCustomList();
	}

	@Override
	protected void initView() {
		zProgressHUD = new ZProgressHUD(this);
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(R.string.my_added_face);
		// 显示自定义表情
		sticker_gd = (GridView) findViewById(R.id.sticker_gd);
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText(R.string.arrangement);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottom_view = findViewById(R.id.bottom_view);
		total_tv = (TextView) findViewById(R.id.total_tv);
		delete_btn = (Button) findViewById(R.id.delete_btn);
	}

	@Override
	protected void initListener() {
		sticker_gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				StickerEntity mCustomEntity = (StickerEntity) arg0.getAdapter()
						.getItem(arg2);
				// In selection mode a tap toggles the item and refreshes the delete count. In
				// normal mode only the placeholder cell, whose URL is empty, reacts to taps.
				if (mCustomEntity != null) {
					if (is_arran) {
						mStickerAdapter.setSelected(arg2);
						getDeleteCount();
					} else {
						// 添加自定义表情
						if (TextUtils.isEmpty(mCustomEntity.customeFaceUrl)) {
							Intent getImage = new Intent(StickerActivity.this,
									PhotoActivity.class);
							// The picker is limited to one photo and answers with request code
							// 100, which onActivityResult handles.
							getImage.putExtra("max_select_count", 1);
							startActivityForResult(getImage, 100);
			
						}
					}
				}

			}

		});
		// 管理按钮监听
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each tap flips the mode and rebuilds the grid, because the placeholder
						// cell exists only outside selection mode.
						is_arran = !is_arran;
						updateArranView();

					}

				});
		// 删除按钮监听
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter returns the selected favorite ids as one string; an empty string
				// means nothing is selected, and the tap is ignored.
				String deleteIds = mStickerAdapter.getSelecedSticker();
				if (!TextUtils.isEmpty(deleteIds)) {
					showDeleteDialog(deleteIds);
				}
			}
		});
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog(final String deleteIds) {
		DialogUtility.showDialog(this, R.string.delete_seleced_custom_face,
				R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						deleteCustomFace(deleteIds);
					}
				}, null);
	}

	/**
	 * 删除自定义表情
	 */
	private void deleteCustomFace(final String favoriteids) {
		zProgressHUD.show();
		StickersHandle.deleteCustomFace(favoriteids,
				new StickersHandle.IDeleteCustomListener() {

					@Override
					public void onDeleteResult(int status, String msg) {
						// On success the HUD stays up until getCustomFaces answers, and the
						// broadcast lets other sticker views reload too.
						if (status == 0) {
							// 通知其他地方更新
							Intent intent = new Intent(
									BroadcastAction.ACTION_REFRESH_STICKER);
							QYXApplication.getAppContext().sendBroadcast(intent);

							// 获取自定义表情
							getCustomFaces();

						} else {
							if(!TextUtils.isEmpty(msg)){
								QYXApplication.showToast(msg);
							}
							zProgressHUD.dismiss();
						}

					}
				});

	}

	/**
	 * 获取自定义表情
	 */
	private void getCustomFaces() {
		StickersHandle.getCustomFaceList(new StickersHandle.IGetCustomFaceListener() {
			@Override
			public void onGetCustomFaceResult(int status, String msg,
					ArrayList<StickerEntity> arrayList) {
				// The HUD is dismissed whatever the status; only success leaves selection mode and
				// redraws the grid.
				zProgressHUD.dismiss();
				if (status == 0) {
					is_arran = false;
					updateArranView();
				}
			}
		});
	}

	/**
	 * 更新管理视图
	 */
	private void updateArranView() {
		// initData runs before setManage, so the adapter gets the list without the placeholder
		// when entering selection mode and with it when leaving.
		initData();
		mStickerAdapter.setManage(is_arran);
		if (is_arran) {
			bottom_view.setVisibility(View.VISIBLE);
			bottom_layout.setVisibility(View.VISIBLE);
			// The count is the adapter's item count, which in selection mode is just the saved
			// stickers; it fills the first argument of the total_custom pattern. Example: 5 stored
			// stickers give 5.
			total_tv.setText(MessageFormat.format(
					getResources().getString(R.string.total_custom),
					mStickerAdapter.getCount()));
			TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
			title_right_tv.setText(R.string.cancel);
		} else {
			bottom_view.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.GONE);
			// Leaving selection mode resets the delete label, dropping any (n) count.
			delete_btn.setText(R.string.delete);
			TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
			title_right_tv.setText(R.string.arrangement);
		}

	}

	/**
	 * 获取删除图片的数量
	 */
	private void getDeleteCount() {
		int count = mStickerAdapter.getDeleteCount();
		if (count == 0) {
			delete_btn.setText(R.string.delete);
		} else {
			// Example: 3 selected stickers give the delete text followed by (3).
			delete_btn.setText(new StringBuilder(getResources().getString(
					R.string.delete)).append("(").append(count).append(")").toString());
		}

	}

	/**
	 * 获取自定义表情列表
	 */
	private void getCustomList() {
		StickersHandle.getCustomFaceList(new StickersHandle.IGetCustomFaceListener() {

			@Override
			public void onGetCustomFaceResult(int status, String msg,
					ArrayList<StickerEntity> arrayList) {
				// On success the grid is redrawn by initData from the stored JSON.
				if (status == 0) {
					initData();
				}
			}

		});
	}

	/**
	 * 获取列表数据
	 */
	private void initData() {
		ArrayList<StickerEntity> arrayList = new ArrayList<StickerEntity>();
		String customJsonStr = QYXApplication.config
				.getCustomFaceJson(QYXApplication.getCustId());
		JSONArray jsonArray = null;
		// An empty stored value gives an empty array. A value that fails to parse leaves jsonArray
		// null. In both cases the grid shows only the placeholder in normal mode, or nothing in
		// selection mode.
		if (!TextUtils.isEmpty(customJsonStr)) {
			try {
				jsonArray = new JSONArray(customJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			jsonArray = new JSONArray();
		}

		if (jsonArray != null && jsonArray.length() > 0) {
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					StickerEntity customEntity = new StickerEntity();
					customEntity.fileId = jsonObject.optString("fileid");
					customEntity.fileHash = jsonObject.optString("filehash");
					customEntity.favoriteid = jsonObject
							.optString("favoriteid");
					customEntity.customeFaceUrl = jsonObject
							.optString("customefaceurl");
					arrayList.add(customEntity);
				}
			}
		}
		// The trailing placeholder has an empty URL, which is how onItemClick tells it apart from
		// real stickers.
		if (!is_arran) {
			StickerEntity customEntity = new StickerEntity();
			customEntity.customeFaceUrl = "";
			arrayList.add(customEntity);
		}
		// The adapter is created once and afterwards only given new data, but it is reattached to
		// the grid on every call.
		if (mStickerAdapter == null) {
			mStickerAdapter = new StickerAdapter(this, arrayList);
		} else {
			mStickerAdapter.setData(arrayList);
		}
		sticker_gd.setAdapter(mStickerAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each selected photo starts its own CreateStickerActivity with request code 101, and a
		// RESULT_OK for 101 means the sticker is already stored locally, so initData shows it.
		// Result -2 is the too-large code CreateStickerActivity sets for files over 1 MiB, and it
		// is checked for any request code.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
					.getSerializableExtra("gl_arr");

			if (select_gl_arr.size() > 0) {
				for (int i = 0; i < select_gl_arr.size(); i++) {
					String path = select_gl_arr.get(i).getPath();
					Intent intent = new Intent(StickerActivity.this,
							CreateStickerActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, 101);
				}
			}
		} else if (requestCode == 101 && resultCode == RESULT_OK) {
			initData();
		}else if (resultCode == -2) {
			// 超过1M提示
			showTooLargeDialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showTooLargeDialog() {

		DialogUtility.showSingleBtnDialog(this, R.string.too_large,
				R.string.sure, true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);

	}

}
