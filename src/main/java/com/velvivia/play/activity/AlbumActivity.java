/*
 * Shows the device's photo albums in a grid so the user can pick images. It is launched for a
 * result, with a mode and a selection limit passed as intent extras. onCreate reads the extras,
 * sets up the grid, then starts AlbumTask, which loads the album list off the UI thread behind a
 * progress dialog and builds the adapter with the mode and limit. When a screen opened from here
 * returns RESULT_OK under a handled request code, its data is passed back unchanged to this
 * activity's caller and this activity closes.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.velvivia.play.R;
import com.velvivia.play.activity.zdw.UpdataPicActivity;
import com.velvivia.play.adapter.AlbumGridAdapter;
import com.velvivia.play.util.AlbumUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 相册、相机界面大Activity 
 *
 */
public class AlbumActivity extends BaseActivity {

	/**
	 * Has no adapter until AlbumTask finishes with a non-null list, so the grid stays empty while
	 * loading or if loading fails.
	 */
	GridView gvAlbum;
	/** 相册模式 */
	private int mMode;
	/** 最大选择图片数量 */
	private int mLimitCount;
	/** 网格视图适配器 */
	private AlbumGridAdapter mAlbumGridAdapter;

	
	/**
	 * 调用相册
	 * @param context
	 * @param mode 相册模式
	 * @param limitCount 最大选择图片数量
	 * @param requestCode 请求码
	 */
	public static void startAlbumActivityForResult(Context context, int mode, int limitCount, int requestCode) {
		// The "mode" and "limitCount" keys must match the ones read in getIntentParams; context
		// must be an Activity, or the cast below throws ClassCastException.
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("limitCount", limitCount);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// The order matters: onPostExecute reads mMode and mLimitCount and uses gvAlbum, so both
		// must be set before the task is started.
		getIntentParams();		
		initView();
		new AlbumTask().execute();
	}
	
	/**
	 * 获取附加参数
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to 0 for both mode and limit.
			mMode = intent.getIntExtra("mode", 0);
			mLimitCount = intent.getIntExtra("limitCount", 0);
		}		
	}
	
	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		gvAlbum = (GridView) findViewById(R.id.album_gv_album);
		setTitle("相册");
		// Pauses image loading while the grid is scrolled or flung, so scrolling stays smooth.
		gvAlbum.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	public void onClick(View v) {
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Every handled request code does the same thing, forwarding the child's result; on a
		// cancelled result this activity stays open so the user can choose again.
		case 1001:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		case UpdataPicActivity.UPDATA_HEAD_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		case UpdataPicActivity.UPDATA_IDCARD_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		case UpdataPicActivity.UPDATA_CERTIFICATION_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取图片组信息
	 */
	class AlbumTask extends AsyncTask<Void, Void, List<Object>> {

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.show(AlbumActivity.this, false);
		}
		
		@Override
		protected List<Object> doInBackground(Void... params) {
			return AlbumUtil.getInstance(getApplicationContext()).getAlbumList(false);
		}
		
		@Override
		protected void onPostExecute(List<Object> list) {
			// The dialog is closed before the null check, so it is dismissed even when loading
			// fails.
			ProgressDialogUtil.close();
			if (list != null) {
				mAlbumGridAdapter = new AlbumGridAdapter(AlbumActivity.this, list, mMode, mLimitCount);
				gvAlbum.setAdapter(mAlbumGridAdapter);
			}
		}
	}
}
