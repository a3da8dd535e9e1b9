package com.velvivia.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row (position 0) for pull-down refresh and a footer row that loads the
 * next page when scrolled to, pulled up or clicked, until setResultSize(0) marks the end.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private TextView mHeader;
    private TextView mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;
    private int mState = IDLE;
    private boolean mLoadFull;
    private boolean mPullDown;
    private boolean mPullUp;
    private float mDownY;
    private float mPullDistance;

    public AutoListView(Context context) {
        super(context);
        init(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPullDistance = 60 * getResources().getDisplayMetrics().density;
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        addHeaderView(wrap(context, mHeader), null, false);
        addFooterView(wrap(context, mFooter), null, false);
        setOnScrollListener(this);
    }

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(0, padding, 0, padding);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        return label;
    }

    private View wrap(Context context, TextView label) {
        LinearLayout box = new LinearLayout(context);
        box.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return box;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public void onRefreshComplete() {
        if (mState == REFRESHING) {
            mState = IDLE;
        }
        mHeader.setVisibility(View.GONE);
    }

    public void onLoadComplete() {
        if (mState == LOADING) {
            mState = IDLE;
        }
        updateFooter();
    }

    /**
     * The size of the page just received; 0 means no further page follows.
     */
    public void setResultSize(int resultSize) {
        mLoadFull = resultSize == 0;
        mFooter.setVisibility(View.VISIBLE);
        updateFooter();
    }

    private void updateFooter() {
        mFooter.setText(mLoadFull ? "已加载全部" : "加载更多");
    }

    private void load() {
        if (mLoadListener != null && mState == IDLE && !mLoadFull
                && mFooter.getVisibility() == View.VISIBLE) {
            mState = LOADING;
            mFooter.setText("正在加载...");
            mLoadListener.onLoad();
        }
    }

    private boolean isAtTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        return getChildCount() == 0 || getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPullDown = mState == IDLE && mRefreshListener != null && isAtTop();
            mPullUp = mState == IDLE && isAtBottom();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mPullDown && dy > 0) {
                mHeader.setText(dy > mPullDistance ? "松开刷新" : "下拉刷新");
                mHeader.setVisibility(View.VISIBLE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDown && dy > mPullDistance) {
                mState = REFRESHING;
                mHeader.setText("正在刷新...");
                mRefreshListener.onRefresh();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullUp && -dy > mPullDistance) {
                mHeader.setVisibility(View.GONE);
                load();
            } else if (mState != REFRESHING) {
                mHeader.setVisibility(View.GONE);
            }
            mPullDown = false;
            mPullUp = false;
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
