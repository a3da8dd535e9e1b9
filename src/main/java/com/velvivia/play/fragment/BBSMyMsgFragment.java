/*
 * Shows the signed-in user's own forum posts as a pull-to-refresh list. A pull-down reloads page 1
 * and a pull-up asks for the next page. getData sends the request for a page, and on success
 * merges the parsed items into mList, with init blanking the day and month labels of repeated
 * publish times. The whole accumulated list is then handed to a BBSMySendFragment child, which
 * does the drawing. mCurrentPage and the static time set carry state between loads, and a
 * successful page-1 load resets the list and the set.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PullDownUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SRelativeLayout;
import com.velvivia.play.vo.BBSMyListItem;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的帖子列表页面
 * 
 */
public class BBSMyMsgFragment extends BaseFragment
		{
	private FragmentManager mFragmentManager;

	private List<BBSMyListItem> mList;
	/**
	 * Publish-time strings that already carry a day and month label. Being static, one set is
	 * shared by every instance of this class, and only a successful page-1 load empties it.
	 */
	private static Set<String> time=new HashSet<String>();
	private SRelativeLayout sr;
	private BBSMySendFragment mbBbsMySendFragment;
	private ImageView ivBack;
	private ScrollView svLayout;// 上下拉列表刷新布局
	private LinearLayout linearLayout;// 上下拉布局
	private int mCurrentPage = 1;
	private PullDownUtil pullDownUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered here once and unregistered only in onDestroy; a recreated view finds it
		// registered already.
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		View view = inflater.inflate(R.layout.fragment_bbs_mymsg, container,
				false);
		mFragmentManager = getFragmentManager();
		initView(view);
		getData(1);
		return view;
	}

	/**
	 * 初始化widget引用，设置监听器
	 * 
	 * @param view
	 */
	@Override
	protected void initView(View view) {
		mList = new ArrayList<BBSMyListItem>();
		svLayout = (ScrollView) view.findViewById(R.id.my_msg_sv_layout);
		view.findViewById(R.id.member_iv_chat).setVisibility(View.GONE);
		sr = (SRelativeLayout) view.findViewById(R.id.member_sr);
		sr.setSquareWeight(720, 420);
		linearLayout = (LinearLayout) view.findViewById(R.id.my_msg_ll_layout);
		pullDownUtil = new PullDownUtil(svLayout, linearLayout, mActivity);
		pullDownUtil
				.setOnHeaderUpdatingListener(new PullDownUtil.OnUpdatingListener() {

					@Override
					public void onHeaderUpdating(PullDownUtil puller) {
						getData(1);
						// The counter goes back to 1, so the next footer pull asks for page 2.
						mCurrentPage = 1;
					}

					@Override
					public void onFooterUpdating(PullDownUtil puller) {
						// The page number advances before the request; a failed load gives it
						// back, so the next pull asks for the same page again.
						getData(++mCurrentPage);
					}
				});
		ivBack = (ImageView) view.findViewById(R.id.chat_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// The list fragment is added through the same manager as this fragment, into a container
		// inside this layout. setDataList later touches its views, so its own view must exist by
		// the time a response arrives.
		mbBbsMySendFragment = BBSMySendFragment.newInstance();
		// 界面重建时系统恢复的旧列表先移除，免得和新建的叠在一起
		Fragment restored = mFragmentManager.findFragmentById(R.id.my_msg_fl_fragment);
		if (restored != null) {
			mFragmentManager.beginTransaction().remove(restored).commit();
		}
		mFragmentManager.beginTransaction()
				.add(R.id.my_msg_fl_fragment, mbBbsMySendFragment).commit();
	}

	/**
	 * 防止内存泄露，反注册
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 接收订阅事件，目前不做处理
	 * 
	 * @param eventType
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param page
	 */
	private void getData(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("page", page + "");
		params.put("type", "1");
		HttpUtil.getInstance().requestGetJson("bbs/person_bbs_content", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {

						// Both spinners are stopped whatever the outcome, since either kind of
						// pull may have sent this request.
						pullDownUtil.setHeaderUpdatingComplete();
						pullDownUtil.setFooterUpdatingComplete();
						try {
							// err 1 carries data, 500 reports the account signed in elsewhere, and
							// any other value counts as a failed load.
							switch (result.getInt("err")) {
							case 1:
								JSONObject json = result
										.getJSONObject("result");
								// A first-page result replaces everything, and the label set is
								// cleared so labels are worked out again from the new items.
								if (page == 1) {
									mList.clear();
									time.clear();
								}
								List<BBSMyListItem> items = new Gson()
										.fromJson(json.getString("list"),
												new TypeToken<List<BBSMyListItem>>() {
												}.getType());
								// An empty or null list adds nothing, and only on page 1 is the
								// user told there is no more data.
								if (items != null && items.size() != 0) {
									mList.addAll(init(items));
								} else {
									if (page == 1) {
										ToastUtil.showToast("没有更多数据了");
									}
								}
								// The full accumulated list is passed each time, not just the new
								// page.
								mbBbsMySendFragment.setDataList(mList);
								break;
							case 500:
								ToastUtil.showToast("该账号在其他地方登陆");
								break;
							default:
								if (page == 1) {
									ToastUtil.showToast("加载失败，请稍后重试");
								} else {
									ToastUtil.showToast("加载失败，请稍后重试");
								}
								if (page > 1) mCurrentPage = page - 1;
								break;
							}
						} catch (JsonSyntaxException | JSONException e) {

							// A malformed body only ends the pull; mList, the child list and
							// mCurrentPage stay as they were.
							pullDownUtil.setHeaderUpdatingComplete();
							pullDownUtil.setFooterUpdatingComplete();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pullDownUtil.setHeaderUpdatingComplete();
						pullDownUtil.setFooterUpdatingComplete();
						if (page > 1) mCurrentPage = page - 1;
					}
				}, false, TAG);
	}
	/**
	 * 处理时间
	 * @param list
	 * @return
	 */
	private List<BBSMyListItem> init(List<BBSMyListItem> list){
		// Only the first item with a given publish time gets day and month labels. Later items
		// with the same string, in this page or in an earlier one since the last page-1 load, get
		// empty labels. Characters 8-9 become the day unchanged, while characters 5-6 are parsed
		// as a number, so a leading zero drops: "07" there gives the month label "7月".
		List<BBSMyListItem> items=new ArrayList<BBSMyListItem>();
		for(BBSMyListItem bbs:list){
			if(!time.contains(bbs.getPublishTime())){
				time.add(bbs.getPublishTime());
				bbs.setDay(bbs.getPublishTime().substring(8, 10));
				bbs.setMonth(Integer.parseInt(bbs.getPublishTime().substring(5, 7))+"月");
			}else{
				bbs.setDay("");
				bbs.setMonth("");
			}
			items.add(bbs);
		}
		return items;
	}

	
}
