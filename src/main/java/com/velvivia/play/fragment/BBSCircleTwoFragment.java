/*
 * Shows the status 2 list of BBS items with pull-to-refresh paging, using the same layout as the
 * status 1 list. initView wires the list, the adapter and the refresh listener, and onCreateView
 * then asks for page 1. getData's callbacks fill mBBSList, which the adapter shows. A reply with
 * code 500 opens an FZZDialog as a system alert window.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.BBSListAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;
import com.velvivia.play.vo.BBS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSCircleTwoFragment extends BaseFragment {

    /**
     * Passed as the tag of each request. Its text is the same as the status 1 fragment's tag.
     */
    private final String TAG = "BBSCircleOneFragment";
    private PullToRefreshListView lvBBS;
    private BBSListAdapter mBbsListAdapter;
    private List<Object> mBBSList;
    /**
     * Only pull-up raises it and only pull-down resets it. No failure path here lowers it, so if
     * page 3 fails the counter stays 3 and the next pull-up asks for page 4.
     */
    private int mCurrentPage = 1;

    public static BBSCircleTwoFragment newInstance() {
        return new BBSCircleTwoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs_circle_one, container, false);
        initView(view);
        // Runs after initView, because the callbacks use the views and the list created there.
        getData(1);
        return view;
    }

    @Override
    protected void initView(View view) {
        lvBBS = (PullToRefreshListView) view.findViewById(R.id.bbs_lv);

        mBBSList = new ArrayList<Object>();
        // The status "2" here matches the status sent in getData's query.
        mBbsListAdapter = new BBSListAdapter(mActivity, mBBSList, "2");
        lvBBS.setAdapter(mBbsListAdapter);

        lvBBS.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                /** 当拉动刷新时，刷新第一页的数据 */
                mCurrentPage = 1;
                getData(mCurrentPage);
            }

            // Raises the counter first, so with the counter at 2 this asks for page 3.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                /** 当上划到底时，获取下面页数数据 */
                getData(++mCurrentPage);
            }
        });

    }


    /**
     * Page 1 replaces the shown items and later pages are appended. page is final because the
     * callbacks read it after this method returns.
     */
    private void getData(final int page) {

        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", MyApplication.loginId);
        hashMap.put("page", page + "");
        hashMap.put("status", "2");

        HttpUtil.getInstance().requestGetJsonBBS("bbs/see_bbs_content", hashMap, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Stopped before parsing, so the indicator ends on every kind of response.
                lvBBS.onRefreshComplete();

                try {
                    int err = response.getInt("err");
                    switch (err) {
                        case 1:
                            JSONObject datajson = response.getJSONObject("result");
                            // result.list is a string parsed into BBS objects. Text that does not
                            // fit throws JsonSyntaxException, handled below.
                            List<BBS> list = new Gson().fromJson(datajson.getString("list"),
                                    new TypeToken<List<BBS>>() {
                                    }.getType());

                            if (page == 1) { // 第一页的数据，清空已加载的数据
                                mBBSList.clear();
                                mBbsListAdapter.notifyDataSetChanged();
                            }

                            // An empty page after page 1 only shows a toast, and the counter keeps
                            // its raised value.
                            if ((null != list) && (0 != list.size())) { // 判断列表是不是全部加载完毕
                                mBBSList.addAll(list);
                                mBbsListAdapter.notifyDataSetChanged();
                            } else {
                                if (page != 1) {
                                    ToastUtil.showToast("没有更多数据了");
                                }
                            }
                            break;
                        case 500:
                            FZZDialog noLoginDialog = FZZDialog.newInstance(mActivity);
                            // Gives the dialog the TYPE_SYSTEM_ALERT window type before show(), so
                            // it is drawn as a system alert window rather than inside the
                            // activity. Android allows that type only with the SYSTEM_ALERT_WINDOW
                            // permission.
                            noLoginDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            noLoginDialog.show();
                            break;
                        default:
                            // Only a toast: the counter is not lowered, so the failed page is
                            // skipped by the next pull-up.
                            ToastUtil.showToast("加载失败，请稍后重试");
                            break;

                    }
                } catch (JsonSyntaxException e) {
                    lvBBS.onRefreshComplete();
                    e.printStackTrace();
                } catch (JSONException e) {
                    lvBBS.onRefreshComplete();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only stops the indicator. The list and mCurrentPage are left unchanged.
                lvBBS.onRefreshComplete();
            }

        }, false, TAG);
    }
}
