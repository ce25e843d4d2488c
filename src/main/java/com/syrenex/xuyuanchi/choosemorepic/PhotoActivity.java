/*
 * Queries the device's images from MediaStore, newest first, into mPhotos, wraps them as one album
 * for LocalImageAdapter and shows them in a grid. Taps change the selection flags of the PhotoItem
 * objects in mPhotos, within mMaxCount. getSelected scans those flags both for the limit check and
 * for the result. queryPhotos must run before initView, because the adapter is built from mPhotos.
 */
package com.syrenex.xuyuanchi.choosemorepic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.adapter.LocalImageAdapter;
import com.syrenex.xuyuanchi.entities.SendFile;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Chooses pictures of the device's gallery (MediaStore), newest first. Up to "max_select_count"
 * less "selected_count" (those the caller already has) can be checked; with one allowed, a tap
 * replaces the choice. The title's right button returns the checked pictures as "gl_arr"
 * (ArrayList&lt;PhotoItem&gt;).
 */
public class PhotoActivity extends BaseActivity {

	private GridView mGridView;
	private LocalImageAdapter mAdapter;
	private ArrayList<PhotoItem> mPhotos = new ArrayList<PhotoItem>();
	private int mMaxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image_grid);
		QYXApplication.getInstance().addActivity(this);
		// For example, max 9 with 3 already selected allows 6 more. The defaults give 1, which is
		// single-choice mode. If selected_count is at least max, the count is 0 or less, and every
		// tap on an unchecked picture shows the limit toast.
		mMaxCount = getIntent().getIntExtra("max_select_count", 1) - getIntent().getIntExtra("selected_count", 0);
		queryPhotos();
		initView();
		initListener();
		backListener();
	}

	private void queryPhotos() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
		// A null cursor leaves mPhotos empty, and the grid shows nothing.
		if (cursor == null) {
			return;
		}
		// This SendFile is used only to format byte counts for display.
		SendFile size = new SendFile();
		while (cursor.moveToNext()) {
			// The column indexes follow the columns array: id, path, display name, and size in
			// bytes, which is formatted into text such as "1.5MB".
			mPhotos.add(new PhotoItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), size.getFileSize(cursor.getString(3))));
		}
		cursor.close();
	}

	@Override
	protected void initView() {
		mGridView = (GridView) findViewById(R.id.local_image_gridview);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_send_image);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		// With no pictures, 0 is passed as the cover id.
		long cover = mPhotos.isEmpty() ? 0 : mPhotos.get(0).getPhotoID();
		mAdapter = new LocalImageAdapter(this, new PhotoAibum(getString(R.string.album), cover, mPhotos));
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoItem item = mAdapter.getItem(position);
				// Single-choice mode hands the tap to the adapter's setSelectImage and skips the
				// count check.
				if (mMaxCount == 1) {
					mAdapter.setSelectImage(position);
				} else if (item.isSelect() || getSelected().size() < mMaxCount) {
					item.setSelect(!item.isSelect());
					mAdapter.notifyDataSetChanged();
				} else {
					QYXApplication.showToast(MessageFormat.format(getString(R.string.select_pic_at_most), mMaxCount));
				}
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The list may be empty; confirming still returns RESULT_OK.
				data.putExtra("gl_arr", getSelected());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private ArrayList<PhotoItem> getSelected() {
		ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
		for (PhotoItem item : mPhotos) {
			if (item.isSelect()) {
				selected.add(item);
			}
		}
		return selected;
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
