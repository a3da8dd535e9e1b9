/*
 * Wraps a list view made by a subclass in a vertical layout with a hidden label above and below
 * it, and turns vertical drags at the list's ends into refresh calls. On each press,
 * dispatchTouchEvent records whether the list sits at its top or bottom. While the finger moves,
 * it updates a label. On release past mPullDistance, it calls startRefresh, which sets mRefreshing
 * and calls the listener. mRefreshing blocks new pulls until onRefreshComplete clears it and hides
 * both labels. Every event still goes on to the list, so it scrolls as usual.
 */
package com.velvivia.play.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A list between a header and a footer label: pulling down at the top refreshes, pulling up at
 * the bottom loads more (only with OnRefreshListener2), until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    /**
     * Drag length in pixels that the finger must pass to refresh: 60dp, so 120px at density 2.
     */
    private final float mPullDistance;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    private boolean mCanPullDown;
    private boolean mCanPullUp;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullDistance = 60 * getResources().getDisplayMetrics().density;
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        // createRefreshableView runs inside this constructor, before any subclass field
        // initialisers, so it may rely only on its arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        // The attrs handed to the list can carry this layout's id; clearing it leaves that id on
        // the outer view alone.
        mRefreshableView.setId(View.NO_ID);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the list all the space the two labels leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(0, padding, 0, padding);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        return label;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * Setting one kind of listener clears the other, so startRefresh knows which one to call.
     * Pull-up stays off while this single-method kind is set.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    /**
     * The listener must call this when its work ends. Until then mRefreshing stays true, and every
     * new press leaves both pull flags false.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
    }

    /**
     * An empty adapter, or a list with no child views yet, counts as being at the top. Otherwise
     * the first item must be shown with its top not above the top padding: with padding 0, a top
     * of 0 is ready and -5 (scrolled 5px) is not.
     */
    private boolean isReadyForPullStart() {
        if (mRefreshableView.getCount() == 0 || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    /**
     * Same test as isReadyForPullStart for the bottom. The last item must be shown, and its bottom
     * must lie within the height minus the bottom padding.
     */
    private boolean isReadyForPullEnd() {
        int count = mRefreshableView.getCount();
        int children = mRefreshableView.getChildCount();
        if (count == 0 || children == 0) {
            return true;
        }
        return mRefreshableView.getLastVisiblePosition() == count - 1
                && mRefreshableView.getChildAt(children - 1).getBottom()
                <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    private void showLabel(TextView label, String text) {
        label.setText(text);
        label.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dy is measured from the last ACTION_DOWN; on the down event itself it is stale and
        // unused.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            // Decided once per gesture, at the press, so a list that reaches its top later in the
            // same gesture starts no pull.
            mCanPullDown = !mRefreshing && (mListener != null || mListener2 != null) && isReadyForPullStart();
            mCanPullUp = !mRefreshing && mListener2 != null && isReadyForPullEnd();
            break;
        case MotionEvent.ACTION_MOVE:
            // With mPullDistance 120, dy 80 shows the second header text and dy 130 the first.
            // This is the same threshold ACTION_UP checks before refreshing.
            if (mCanPullDown && dy > 0) {
                showLabel(mHeader, dy > mPullDistance ? "松开刷新" : "下拉刷新");
            } else if (mCanPullUp && dy < 0) {
                showLabel(mFooter, -dy > mPullDistance ? "松开加载" : "上拉加载更多");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancel never starts a refresh. With no refresh running, both labels are hidden;
            // during a refresh the label showing its progress stays.
            boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
            if (up && mCanPullDown && dy > mPullDistance) {
                startRefresh(true);
            } else if (up && mCanPullUp && -dy > mPullDistance) {
                startRefresh(false);
            } else if (!mRefreshing) {
                onRefreshComplete();
            }
            // Cleared so that move events arriving without a new press change no label.
            mCanPullDown = false;
            mCanPullUp = false;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startRefresh(boolean pullDown) {
        mRefreshing = true;
        if (pullDown) {
            mFooter.setVisibility(View.GONE);
            showLabel(mHeader, "正在刷新...");
            if (mListener != null) {
                mListener.onRefresh(this);
            } else {
                mListener2.onPullDownToRefresh(this);
            }
        } else {
            mHeader.setVisibility(View.GONE);
            showLabel(mFooter, "正在加载...");
            mListener2.onPullUpToRefresh(this);
        }
    }
}
