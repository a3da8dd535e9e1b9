package com.velvivia.play.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView 上下拉：在顶部下拉时刷新，在底部上拉时加载下一页。
 */
public class PullDownUtil {

	public interface OnUpdatingListener {
		void onHeaderUpdating(PullDownUtil puller);

		void onFooterUpdating(PullDownUtil puller);
	}

	private static final int PULL_DISTANCE = 80;

	private final ScrollView scrollView;
	private final LinearLayout content;
	private OnUpdatingListener listener;
	private boolean headerUpdating;
	private boolean footerUpdating;
	private float downY;

	public PullDownUtil(ScrollView scrollView, LinearLayout content, Activity activity) {
		this.scrollView = scrollView;
		this.content = content;
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					onPull(event.getY() - downY);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	public void setOnHeaderUpdatingListener(OnUpdatingListener listener) {
		this.listener = listener;
	}

	private void onPull(float distance) {
		if (listener == null || headerUpdating || footerUpdating) {
			return;
		}
		if (distance > PULL_DISTANCE && scrollView.getScrollY() == 0) {
			headerUpdating = true;
			listener.onHeaderUpdating(this);
		} else if (distance < -PULL_DISTANCE
				&& scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight()) {
			footerUpdating = true;
			listener.onFooterUpdating(this);
		}
	}

	public void setHeaderUpdatingComplete() {
		headerUpdating = false;
	}

	public void setFooterUpdatingComplete() {
		footerUpdating = false;
	}
}
