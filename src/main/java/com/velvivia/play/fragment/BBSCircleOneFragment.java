/*
 * Shows a pull-to-refresh list of BBS items with status 1, fetched page by page from
 * bbs/see_bbs_content. onCreateView inflates the layout and lets initView wire the list, the
 * adapter and the refresh listener, then asks for page 1. Pulling down reloads page 1 and pulling
 * up asks for the next page. getData's callbacks replace or extend mBBSList, which the adapter
 * shows, and move mCurrentPage back when a page fails.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.BBSListAdapter;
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

public class BBSCircleOneFragment extends BaseFragment {

    /**
     * Passed as the last argument of every request that getData makes.
     */
    private final String TAG = "BBSCircleOneFragment";
    private PullToRefreshListView lvBBS;
    private BBSListAdapter mBbsListAdapter;
    /**
     * Every change to this list is followed by notifyDataSetChanged, so the list view keeps
     * matching it.
     */
    private List<Object> mBBSList;
    /**
     * Number of the last page asked for. Pull-up raises it before the request and failures lower
     * it again, but only from pages above 1, so it never goes below 1.
     */
    private int mCurrentPage = 1;

    public static BBSCircleOneFragment newInstance() {
        return new BBSCircleOneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs_circle_one, container, false);
        initView(view);
        // Must run after initView, because the response callbacks use lvBBS, mBBSList and the
        // adapter that initView creates.
        getData(1);
        return view;
    }

    @Override
    protected void initView(View view) {
        lvBBS = (PullToRefreshListView) view.findViewById(R.id.bbs_lv);

        mBBSList = new ArrayList<Object>();
        // getData later fills this same mBBSList and notifies the adapter. The "1" matches the
        // status sent with each request.
        mBbsListAdapter = new BBSListAdapter(mActivity, mBBSList, "1");
        lvBBS.setAdapter(mBbsListAdapter);

        // OnRefreshListener2 gives separate callbacks for pulling down at the top and pulling up
        // at the bottom.
        lvBBS.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                /** 当拉动刷新时，刷新第一页的数据 */
                mCurrentPage = 1;
                getData(mCurrentPage);
            }

            // Pull-up raises mCurrentPage before requesting. With the counter at 2 it asks for
            // page 3, and if that request fails the counter goes back to 2.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                /** 当上划到底时，获取下面页数数据 */
                getData(++mCurrentPage);
            }
        });

    }


    /**
     * Requests one page for the logged-in user: page 1 replaces what is shown and later pages are
     * appended. page is final because the callbacks still read it after this method returns.
     */
    private void getData(final int page) {

        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("userId", MyApplication.loginId);
        hashMap.put("page", page + "");
        hashMap.put("status", "1");

        HttpUtil.getInstance()
                .requestGetJsonBBS("bbs/see_bbs_content", hashMap, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops the refresh indicator before any parsing, so it ends whatever the
                        // response turns out to be.
                        lvBBS.onRefreshComplete();

                        try {
                            // err 1 means result holds a page of items. 500 and every other code
                            // count as failures.
                            int err = response.getInt("err");
                            switch (err) {
                                case 1:
                                    JSONObject datajson = response.getJSONObject("result");
                                    // The items come as a string under result.list. Text that does
                                    // not fit List<BBS> throws JsonSyntaxException, which is
                                    // caught below.
                                    List<BBS> list = new Gson().fromJson(datajson.getString("list"),
                                            new TypeToken<List<BBS>>() {
                                            }.getType());

                                    if (page == 1) { // 第一页的数据，清空已加载的数据
                                        mBBSList.clear();
                                        mBbsListAdapter.notifyDataSetChanged();
                                    }

                                    // An empty page after page 1 leaves mCurrentPage where it is.
                                    // For example, if page 3 comes back empty, the counter stays 3
                                    // and the next pull-up asks for page 4.
                                    if ((null != list) && (0 != list.size())) { // 判断列表是不是全部加载完毕
                                        mBBSList.addAll(list);
                                        mBbsListAdapter.notifyDataSetChanged();
                                    } else {
                                        if (page != 1) {
                                            ToastUtil.showToast("没有更多数据了");
                                        }
                                    }
                                    break;
                                // Case 500 has no break, so after its own toast it runs on into
                                // default: a second toast is shown and the page is given back.
                                case 500:
                                    ToastUtil.showToast("账号未登陆或者在其他登陆,请重新登陆");
                                default:
                                    ToastUtil.showToast("加载失败，请稍后重试");
                                    // For example, if page 4 fails the counter drops to 3, and the
                                    // next pull-up asks for page 4 again. Page 1 has nothing
                                    // before it, so it is left alone.
                                    if (page > 1) mCurrentPage = page - 1; // 这一页没拿到，下次再要这一页
                                    break;

                            }
                        } catch (JsonSyntaxException e) {
                            lvBBS.onRefreshComplete();
                            if (page > 1) mCurrentPage = page - 1;
                            e.printStackTrace();
                        } catch (JSONException e) {
                            lvBBS.onRefreshComplete();
                            if (page > 1) mCurrentPage = page - 1;
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors stop the indicator and give the page back. The loaded items stay.
                        lvBBS.onRefreshComplete();
                        if (page > 1) mCurrentPage = page - 1;
                    }

                }, false, TAG);
    }
}
