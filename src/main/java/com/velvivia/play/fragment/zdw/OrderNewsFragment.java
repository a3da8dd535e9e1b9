/*
 * Hosts the order screen and switches between a guide order page and a tourist order page inside
 * one container. onCreateView sends a user with no stored login id to the login screen and closes
 * the host activity. Otherwise it inflates the layout, wires the header through initView and then
 * picks the starting page in initDatas. The title-bar button toggles the two pages with hide and
 * show, adding the second page only on its first use, while mContent records which page is
 * visible.
 */
package com.velvivia.play.fragment.zdw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.fragment.BaseFragment;
import com.velvivia.play.util.SharedPreferencesUtil;

public class OrderNewsFragment extends BaseFragment {

    private ImageView iv_shuaxin;// 更改标识
    private TextView tvTitle;
    protected TextView tvRinght;
    private FragmentManager mFragmentMan;// 碎片管理器
    /**
     * Points to whichever child page is shown now; the click handler compares it by identity to
     * decide which way to switch.
     */
    Fragment mContent = null;// 保存最近加载的碎片
    private DaoyouOrderFragment daoyouOrderFragment;
    private YoukeOrderFragment youkeOrderFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        mFragmentMan = getFragmentManager();
        // An empty stored id counts as logged out. In that case the login screen is started and
        // null is returned as the view, so initView and initDatas never run.
        String loginId = SharedPreferencesUtil.get("login_id", "");
        if (TextUtils.isEmpty(loginId)) {
            goToLogin();
            return view;
        } else {
            view = View.inflate(mActivity, R.layout.fragment_order_news, null);
            // initView must run before initDatas, because initDatas sets text, colour and
            // background on the views that initView looks up.
            initView(view);
            initDatas();
        }
        return view;
    }

    private void goToLogin() {
        LoginIndexActivity.startLoginIndexActivity(mActivity);
        mActivity.finish();
    }

    /**
     * 成员变量的赋值---动态加载碎片
     */
    private void initDatas() {
        FragmentTransaction transaction;
        transaction = mFragmentMan.beginTransaction();
        // 界面重建时系统恢复的旧子页面先移除，免得和新建的叠在一起
        for (Fragment restored : mFragmentMan.getFragments()) {
            // Only these two page types are removed; any other fragment held by the same manager
            // is left in place.
            if (restored instanceof DaoyouOrderFragment || restored instanceof YoukeOrderFragment) {
                transaction.remove(restored);
            }
        }
        daoyouOrderFragment = new DaoyouOrderFragment();
        youkeOrderFragment = new YoukeOrderFragment();
        // A daoyou value equal to "2" starts on the guide page; any other value, null included,
        // starts on the tourist page. Only the starting page is added here, and the other instance
        // stays unattached until the first toggle.
        if ("2".equals(MyApplication.daoyou)) {//--如果是导游
            transaction.add(R.id.fl_new_orders, daoyouOrderFragment);
            mContent = daoyouOrderFragment;
            tvRinght.setText("我是导游");
            tvRinght.setTextColor(getResources().getColor(R.color.text_right));
            iv_shuaxin.setBackgroundDrawable(getResources().getDrawable(R.drawable.iv_switch_order2));
        } else {//--不是导游---游客身份
            transaction.add(R.id.fl_new_orders, youkeOrderFragment);
            mContent = youkeOrderFragment;
            //切换模块按钮设置
            tvRinght.setText("我是游客");
            iv_shuaxin.setBackgroundDrawable(getResources().getDrawable(R.drawable.iv_switch_order1));
            tvRinght.setTextColor(getResources().getColor(R.color.text_corlor_news_blue));
        }
        transaction.commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * view的初始化
     */
    @Override
    protected void initView(View view) {
        // 右边切换当前是哪个模块的按钮
        tvRinght = (TextView) view.findViewById(R.id.actionbar_layout_btn_lefts);
        tvTitle = (TextView) view.findViewById(R.id.actionbar_layout_tv_title);
        iv_shuaxin = (ImageView) view.findViewById(R.id.iv_shuaxin);
        tvTitle.setText("订单");
        // Resource id 0 clears the button's background, so only its text and colour show.
        tvRinght.setBackgroundResource(0);
        tvRinght.setGravity(Gravity.CENTER);
        // 切换碎片的操作
        tvRinght.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pages are hidden rather than replaced, so both stay attached and each keeps its
                // loaded state between toggles. isAdded decides whether the target page needs its
                // first add or just a show.
                if (mContent == daoyouOrderFragment) {
                    // 替换当前的页面
                    FragmentTransaction transaction = mFragmentMan
                            .beginTransaction();
                    if (youkeOrderFragment.isAdded() == false) {
                        transaction.hide(daoyouOrderFragment).add(R.id.fl_new_orders, youkeOrderFragment).commit();
                    } else {
                        transaction.hide(daoyouOrderFragment).show(youkeOrderFragment).commit();
                    }
                    tvRinght.setText("我是游客");
                    iv_shuaxin.setBackgroundDrawable(getResources().getDrawable(R.drawable.iv_switch_order1));
                    tvRinght.setTextColor(getResources().getColor(R.color.text_corlor_news_blue));
                    mContent = youkeOrderFragment;
                } else if (mContent == youkeOrderFragment) {
                    // 替换当前的页面
                    FragmentTransaction transaction = mFragmentMan
                            .beginTransaction();
                    if (daoyouOrderFragment.isAdded() == false) {
                        transaction.hide(youkeOrderFragment).add(R.id.fl_new_orders, daoyouOrderFragment).commit();
                    } else {
                        transaction.hide(youkeOrderFragment).show(daoyouOrderFragment).commit();
                    }
                    tvRinght.setText("我是导游");
                    tvRinght.setTextColor(getResources().getColor(R.color.text_right));
                    iv_shuaxin.setBackgroundDrawable(getResources().getDrawable(R.drawable.iv_switch_order2));
                    mContent = daoyouOrderFragment;
                }
            }
        });

    }

}
