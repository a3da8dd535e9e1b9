/*
 * Lets the user pick photos from one album and returns them to the calling activity. onCreate
 * reads the mode, limit, album id and name from the intent, sets up the grid, and starts
 * PhotoTask. PhotoTask loads the album's photos off the UI thread and fills the grid. In mode 1
 * the first tap returns one path as "photoPath"; in mode 2 taps toggle selections up to
 * mLimitCount, and the done button returns them as "selectedPhotos".
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.velvivia.play.R;
import com.velvivia.play.adapter.PhotoGridAdapter;
import com.velvivia.play.util.AlbumUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {

	GridView gvPhoto;
	
	PhotoGridAdapter mPhotoGridAdapter;
	
	/**
	 * Any other value, including the default 0 when the extra is missing, shows no done button and
	 * leaves grid taps without effect.
	 */
	private int mMode;// 1为单选；2为多选
	/**
	 * Upper bound on selections in mode 2; with the default 0, no photo can ever be selected.
	 */
	private int mLimitCount;
	private String mAlbumId;
	private String mAlbumName;
	/**
	 * Holds paths in tap order. It is created as an ArrayList and never reassigned, which lets the
	 * done button cast it for putStringArrayListExtra.
	 */
	private List<String> mSelectedPhoto = new ArrayList<String>();

	/**
	 * context must be an Activity because of the cast below. The result reaches that activity's
	 * onActivityResult under requestCode.
	 */
	public static void startPhotoActivityForResult(Context context, int mode,
			int limitCount, String albumId, String albumName, int requestCode) {
		Intent it = new Intent(context, PhotoActivity.class);
		it.putExtra("mode", mode);
		it.putExtra("limitCount", limitCount);
		it.putExtra("albumId", albumId);
		it.putExtra("albumName", albumName);
		((Activity) context).startActivityForResult(it, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// Must come before initView, which reads mMode and mAlbumName.
		getIntentParams();
		initView();
		// Started after initView so that gvPhoto exists when onPostExecute sets its adapter.
		new PhotoTask().execute();
	}

	private void getIntentParams() {
		Intent it = getIntent();
		if (it != null) {
			mMode = it.getIntExtra("mode", 0);
			mLimitCount = it.getIntExtra("limitCount", 0);
			mAlbumId = it.getStringExtra("albumId");
			mAlbumName = it.getStringExtra("albumName");
		}

	}

	@Override
	protected void initView() {
		super.initView();
		gvPhoto = (GridView) findViewById(R.id.photo_gv_photo);
		setTitle(mAlbumName);
		if (mMode == 2) {
			showRightBtn("完成", 0, new View.OnClickListener() {

				@Override
				public void onClick(View v) { 
					// With nothing selected, a toast is shown and the screen stays open.
					if (mSelectedPhoto.size() != 0) {
						Intent it = new Intent();
						it.putStringArrayListExtra("selectedPhotos",
								(ArrayList<String>) mSelectedPhoto);
						setResult(RESULT_OK, it);
						finish();
					} else {
						ToastUtil.showToast("请选择照片");
					}
				}
			});
		}
		gvPhoto.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps can only happen once PhotoTask has set the adapter, since the grid has no
				// items before then.
				Photo p = (Photo) mPhotoGridAdapter.getItem(position);
				if (mMode == 1) {
					singleSelect(p);
				} else if (mMode == 2) {
					multiSelect(view, p);
				}
			}
		});
	}

	private void multiSelect(View v, Photo p) {
		ImageView iv = (ImageView) v.findViewById(R.id.photo_grid_item_isSelected);
		// Deselecting updates both the Photo and the cell's check image. The label counts down,
		// for example from "完成(3)" to "完成(2)", and returns to plain "完成" at zero.
		if (p.isSelected()) {
			p.setSelected(false);
			iv.setSelected(false);
			// Removes by path string, so it removes the first list entry equal to that path.
			mSelectedPhoto.remove(p.getPath());
			if (mSelectedPhoto.size() == 0) {
				actionBarRightButton.setText("完成");
			} else {
				actionBarRightButton.setText("完成(" + mSelectedPhoto.size() + ")");
			}
		} else {
			// At the limit nothing changes. For example, with a limit of 3 and 3 photos chosen, a
			// fourth tap only shows the toast.
			if (mSelectedPhoto.size() < mLimitCount) {
				p.setSelected(true);
				iv.setSelected(true);
				mSelectedPhoto.add(p.getPath());
				actionBarRightButton.setText("完成(" + mSelectedPhoto.size() + ")");
			} else {
				ToastUtil.showToast("最多选择" + mLimitCount + "张图片");
			}
		}
	}

	private void singleSelect(Photo p) {
		Intent it = new Intent();
		it.putExtra("photoPath", p.getPath());
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	class PhotoTask extends AsyncTask<Void, Void, List<Object>> {

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.show(PhotoActivity.this, false);
		}

		@Override
		protected List<Object> doInBackground(Void... params) {
			// Runs on a background thread and passes the application context, not the activity.
			return AlbumUtil.getInstance(getApplicationContext())
					.getPhotoByAlbum(mAlbumId);
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			ProgressDialogUtil.close();
			// On a null result the grid stays empty; only the dialog is closed.
			if (result != null) {
				mPhotoGridAdapter = new PhotoGridAdapter(PhotoActivity.this,
						result);
				gvPhoto.setAdapter(mPhotoGridAdapter);
			}
		}

	}

}
