/*
 * Builds a screen with a tabbed pager of BBS lists, a back button and a send button. onCreateView
 * inflates the layout and hands it to initView, which puts a BBSCircleFragmentAdapter into the
 * ViewPager, links the tab indicator to that pager and sets the two click handlers.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvivia.play.R;
import com.velvivia.play.activity.SendMsgActivity;
import com.velvivia.play.adapter.BBSCircleFragmentAdapter;
import com.velvivia.play.view.viewpager.indicator.TabPageIndicator;

public class BBSCircleFragment extends BaseFragment {

    ViewPager viewPager;
    TabPageIndicator viewPagerIndication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs_circle, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.bbs_view_pager);
        viewPagerIndication = (TabPageIndicator) view.findViewById(R.id.bbs_view_pager_indicator);

        // The child fragment manager ties the pages' fragments to this fragment's lifecycle rather
        // than the activity's.
        BBSCircleFragmentAdapter adapter = new BBSCircleFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // their views when the user swipes away.
        viewPager.setOffscreenPageLimit(3);
        // Comes after setAdapter, so the pager already has its pages when the indicator is
        // attached to it.
        viewPagerIndication.setViewPager(viewPager);

        view.findViewById(R.id.chat_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this fragment.
                mActivity.finish();
            }
        });

        view.findViewById(R.id.chat_iv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SendMsgActivity from the host activity.
                SendMsgActivity.startSendMsgActivity(mActivity);
            }
        });

    }

}
