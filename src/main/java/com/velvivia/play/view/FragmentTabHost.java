/*
 * setup must run before addTab and before attach: it stores the manager, context and container id
 * that later steps need, and it routes TabHost's own change callback to this class. Each addTab
 * records a TabInfo in mTabs. On attach, fragments that the manager already holds under a tab's
 * tag are linked back to their entries. switchTab then hides the previous tab's fragment and adds
 * or shows the new one within a single transaction. mLastTab tracks the shown tab, and mAttached
 * keeps tab changes from building transactions while detached.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments shown in the container given to setup: the layout holds
 * a TabWidget (android:id/tabs) and a FrameLayout (android:id/tabcontent) as TabHost needs.
 * A tab's fragment is added on its first visit, then hidden and shown, so its view lives on.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Links a tab tag to the fragment class and arguments its fragment is built from. fragment
     * stays null until the tab is first shown or its fragment is found in the manager.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    private TabInfo mLastTab;
    private boolean mAttached;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mManager = manager;
        mContainerId = containerId;
        // This calls the superclass setter directly, because the override below only stores an
        // outside listener, so the host always hears of a change first.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        // The stored listener is called from onTabChanged after the fragment switch has been
        // committed.
        mOnTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for every tab, so a blank view is supplied; the visible content is
        // the fragment in the container.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(mContext);
            }
        });
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        // This runs after the TabInfo is stored, because adding the first tab can make TabHost
        // select it and call onTabChanged, which looks the tag up in mTabs.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        FragmentTransaction ft = mManager.beginTransaction();
        String current = getCurrentTabTag();
        for (TabInfo info : mTabs) {
            // After recreation the manager may already hold a fragment under this tab's tag;
            // reusing it avoids adding a second copy.
            info.fragment = mManager.findFragmentByTag(info.tag);
            // A visible fragment of the current tab becomes mLastTab, so switchTab leaves it
            // alone; visible fragments of other tabs are hidden.
            if (info.fragment != null && !info.fragment.isHidden()) {
                if (info.tag.equals(current)) {
                    mLastTab = info;
                } else {
                    ft.hide(info.fragment);
                }
            }
        }
        // This adds or shows the current tab's fragment only if no visible one was found for it
        // above.
        switchTab(current, ft);
        ft.commit();
        // Runs the transaction now, so the fragments are in place when this method returns.
        mManager.executePendingTransactions();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // While detached no transaction is built; onAttachedToWindow switches to whatever tab is
        // current at that time.
        if (mAttached) {
            FragmentTransaction ft = mManager.beginTransaction();
            switchTab(tabId, ft);
            ft.commit();
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private void switchTab(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // The loop does not break, so if two tabs share a tag the last one wins.
        for (TabInfo info : mTabs) {
            if (info.tag.equals(tabId)) {
                newTab = info;
            }
        }
        // An unknown tag, or the tab that is already shown, leaves the transaction empty.
        if (newTab == null || newTab == mLastTab) {
            return;
        }
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.hide(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            // On the first visit the fragment is built from its class name and args and added
            // under the tab tag, which is the tag onAttachedToWindow later finds it by.
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        mLastTab = newTab;
    }
}
