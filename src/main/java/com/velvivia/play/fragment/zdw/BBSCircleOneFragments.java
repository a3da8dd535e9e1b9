/*
 * Shows a paged, pull-to-refresh list of circle posts for a logged-in user, or opens the login
 * screen and closes the host activity when no login id is stored. onCreateView builds the list
 * through initView and then loads page 1. Pull-down reloads page 1 and pull-up asks for the next
 * page, both through getData. The response handler clears the shared list for page 1 and appends
 * every later page, and the adapter shows these changes only after notifyDataSetChanged.
 */
package com.velvivia.play.fragment.zdw;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.SendMsgActivity;
import com.velvivia.play.adapter.BBSListAdapter;
import com.velvivia.play.fragment.BaseFragment;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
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

/**
 *  圈子  朋友圈
 */
public class BBSCircleOneFragments extends BaseFragment {
	private final String TAG = "BBSCircleOneFragment";
	private PullToRefreshListView lvBBS;
	private BBSListAdapter mBbsListAdapter;
	/**
	 * Backing list handed to the adapter in initView; each change to it is followed by
	 * notifyDataSetChanged so the list view redraws.
	 */
	private List<Object> mBBSList;
	private int mCurrentPage = 1;
    public static BBSCircleOneFragments newInstance() {
        return new BBSCircleOneFragments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view;
    	// With no stored login id the view is not inflated and null is returned, so initView and
    	// getData never run for this instance.
    	if(TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))){
    		LoginIndexActivity.startLoginIndexActivity(mActivity);
    		mActivity.finish();
    		view = null;
    	} else {
    		view = inflater.inflate(R.layout.fragment_bbs_circle_ones, container, false);
    		initView(view);
    		getData(1);
    	}
        return view;
    }
	@Override
	protected void initView(View view) {
		lvBBS = (PullToRefreshListView) view.findViewById(R.id.bbs_lv);
		mBBSList = new ArrayList<Object>();
		mBbsListAdapter = new BBSListAdapter(mActivity,mBBSList,"1");
		lvBBS.setAdapter(mBbsListAdapter);
		view.findViewById(R.id.chat_iv_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendMsgActivity.startSendMsgActivity(mActivity);
			}
		});
		lvBBS.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Pull-down restarts at page 1, which makes the response handler clear the list
            	// before adding results.
            	mCurrentPage = 1;
                getData(mCurrentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Pre-increment: after the initial page 1 load, the first pull-up stores 2 and
            	// requests page 2.
            	getData(++mCurrentPage);
            }

        });
		}
	/**
	 *     友圈
	 * @param page 页码
	 */
	private void getData(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("page", page + "");
		params.put("status", "1");

		HttpUtil.getInstance().requestGetJsonBBS("bbs/see_bbs_content", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Stopped before parsing so the refresh indicator ends whatever the err
						// code turns out to be.
						lvBBS.onRefreshComplete();
						try {
							switch (response.getInt("err")) {
							case 1:
								JSONObject mResult = response.getJSONObject("result");
								Log.i("aaavv", mResult.getString("list"));
								// Every call that can throw runs before the list is cleared, so a
								// malformed response leaves the shown posts unchanged.
								List<BBS> list = new Gson().fromJson(mResult.getString("list"),new TypeToken<List<BBS>>(){}.getType());
								if (page == 1) {
									mBBSList.clear();
									mBbsListAdapter.notifyDataSetChanged();
								}
								// An empty page after the first shows a no-more-data toast, while
								// an empty first page just leaves the cleared list empty.
								if (list == null || list.size() == 0) {
									if (page != 1) 
										ToastUtil.showToast("没有更多数据了");
								} else {
									mBBSList.addAll(list);
									mBbsListAdapter.notifyDataSetChanged();
								}
								break;
							// With no break, err 500 shows the login message and then the generic
							// failure toast as well.
							case 500:// 用户未登录
								ToastUtil.showToast("账号未登陆或者在其他登陆,请重新登陆");
								// fall through
							default:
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
						// A network error only stops the refresh indicator, and the current posts
						// stay.
						lvBBS.onRefreshComplete();
					}
				}, false, TAG);

	}

}
