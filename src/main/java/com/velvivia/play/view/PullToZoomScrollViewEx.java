/*
 * The header and zoom view are found once inflation ends, and again when setHeaderLayoutParams is
 * called, which also records the header's resting height. Pulling works only while it is enabled,
 * the header is visible and that resting height is above zero. A downward drag at scroll top first
 * cancels the scroll view's own gesture, then sets the header to its resting height plus half the
 * drag. Lifting or cancelling restores the resting height at once. onScrollChanged drives the
 * parallax by moving the zoom view.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose content is a vertical LinearLayout led by a header (its first child), and
 * whose zoom view is the header's first child. Pulling down at the top stretches the header, and
 * it springs back on release; while scrolling, the zoom view moves at half speed.
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<View> {

    private View mHeaderView;
    private View mZoomView;
    /**
     * The header's resting height. It stays 0 until setHeaderLayoutParams is called, and while it
     * is 0 pulling does nothing.
     */
    private int mHeaderHeight;
    private boolean mZoomEnabled = true;
    private boolean mParallax = true;
    private boolean mZooming;
    private float mDownY;

    public PullToZoomScrollViewEx(Context context) {
        super(context);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findHeader();
    }

    private void findHeader() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            mHeaderView = ((ViewGroup) getChildAt(0)).getChildAt(0);
            // When the header has no children the zoom view is the header itself, and
            // onScrollChanged then applies no parallax.
            mZoomView = mHeaderView instanceof ViewGroup && ((ViewGroup) mHeaderView).getChildCount() > 0
                    ? ((ViewGroup) mHeaderView).getChildAt(0) : mHeaderView;
        }
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        // This needs a fixed pixel height; MATCH_PARENT and WRAP_CONTENT are negative, so they
        // turn pulling off.
        mHeaderHeight = layoutParams.height;
        findHeader();
        if (mHeaderView != null) {
            mHeaderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public boolean isHideHeader() {
        return mHeaderView == null || mHeaderView.getVisibility() != View.VISIBLE;
    }

    @Override
    public boolean isParallax() {
        return mParallax;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return mZoomEnabled;
    }

    @Override
    public boolean isZooming() {
        return mZooming;
    }

    /**
     * Reads index 0 as whether pulling zooms and index 1 as whether the zoom view has parallax.
     */
    @Override
    public void handleStyledAttributes(TypedArray typedArray) {
        mZoomEnabled = typedArray.getBoolean(0, mZoomEnabled);
        mParallax = typedArray.getBoolean(1, mParallax);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mZoomEnabled || isHideHeader() || mHeaderHeight <= 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Measured from the last anchor, which is the down point, or the latest move point
            // while not zooming.
            float dy = ev.getY() - mDownY;
            // Zooming starts only at scroll top with a downward drag. Once started it keeps
            // handling moves, even if the finger goes back above the start point.
            if (getScrollY() == 0 && (dy > 0 || mZooming)) {
                if (!mZooming) {
                    // The scroll view is sent a cancel copy of this event once, so it drops the
                    // gesture it had started before the zoom takes over.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // A drag back to or above the start ends zooming and puts the header at its
                // resting height. For example, a resting height of 300 px and a drag of 120 px
                // down give 300 + 60 = 360 px.
                mZooming = dy > 0;
                setHeaderHeight(mHeaderHeight + (int) Math.max(dy, 0) / 2);
                return true;
            }
            // The anchor follows the finger while not zooming, so a pull that starts when the
            // scroll reaches the top is measured from that point, not from the first touch.
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mZooming) {
                mZooming = false;
                // The resting height is restored in one step, and returning true keeps the up or
                // cancel event from reaching the scroll view.
                setHeaderHeight(mHeaderHeight);
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * mHeaderView is never null here, because dispatchTouchEvent returns early through
     * isHideHeader when it is.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
        params.height = height;
        mHeaderView.setLayoutParams(params);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mParallax && mZoomView != null && mZoomView != mHeaderView) {
            // For example, at 200 px of scroll the zoom view is shifted 100 px down inside the
            // header.
            mZoomView.setTranslationY(t / 2f);
        }
    }
}
