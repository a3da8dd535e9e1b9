/*
 * Shows a paged list of forum posts, either the signed-in user's own or those of the user whose id
 * arrives in the loginId extra, drawn by a BBSMySendFragment added in initViews. Pull-down and
 * pull-up gestures from PullDownUtil call getData, which requests one page from
 * bbs/person_bbs_content. On success, page 1 resets mList and the static time set, new items pass
 * through init to get day and month labels, and the whole accumulated list goes to the fragment.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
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
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.fragment.BBSMySendFragment;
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
 * @function：我发布的帖子
 */
public class MySendBBSInfoActivity extends BaseActivity{
	
	private FragmentManager mFragmentManager;
	private BBSMySendFragment mBbsMySendFragment;
	private ImageView ivBack;
	private List<BBSMyListItem> mList;//数据源
	/**
	 * Last page requested; reset to 1 on pull-down and pre-incremented on pull-up.
	 */
	private int mCurrentPage = 1;//当前请求的页面
	private PullDownUtil pullDownUtil;
	private ScrollView svLayout;
	private LinearLayout linearLayout;
	private SRelativeLayout sr;
	/**
	 * Publish-time strings that already got a day/month label since the last page-1 load; static,
	 * so one set is shared by every instance of this activity in the process.
	 */
	private static Set<String> time = new HashSet<String>();
	/**
	 * Null when the extra is absent, which makes getData fall back to the signed-in user.
	 */
	private String loginId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature is not used here, so the layout can be set right after super;
		// getIntentParams must run before getData(1) because getData reads loginId.
		setContentView(R.layout.fragment_bbs_mymsg);
		mFragmentManager = getSupportFragmentManager();
		getIntentParams();
		initViews();
		getData(1);
	}
	private void  getIntentParams(){
		Intent   intent   = getIntent();
		if( intent.hasExtra("loginId")){
			loginId = intent.getExtras().getString("loginId");
		}
	}
	@Override
	public void onClick(View v) {
		
	}
	
	//启动当前activity
	public static void startMySendBBSInfoActivity(Context ctx){
		Intent intent = new Intent(ctx, MySendBBSInfoActivity.class);
		ctx.startActivity(intent);
	}
	
	//启动当前activity
	public static void startMySendBBSInfoActivity(Context ctx,String loginId){
		Intent intent = new Intent(ctx, MySendBBSInfoActivity.class);
		intent.putExtra("loginId", loginId);
		ctx.startActivity(intent);
	}
	
	
	protected void initViews() {
		mList = new ArrayList<BBSMyListItem>();
		svLayout = (ScrollView) findViewById(R.id.my_msg_sv_layout);
		findViewById(R.id.member_iv_chat).setVisibility(View.GONE);
		sr = (SRelativeLayout) findViewById(R.id.member_sr);
		sr.setSquareWeight(720, 420);
		linearLayout = (LinearLayout) findViewById(R.id.my_msg_ll_layout);
		pullDownUtil = new PullDownUtil(svLayout, linearLayout, mActivity);
		pullDownUtil.setOnHeaderUpdatingListener(new PullDownUtil.OnUpdatingListener() {
			
			@Override
			public void onHeaderUpdating(PullDownUtil puller) {
				// The counter is reset in the same callback, so the next pull-up asks for page 2.
				getData(1);
				mCurrentPage = 1;
			}
			
			@Override
			public void onFooterUpdating(PullDownUtil puller) {
				// Pre-increment so the page after the last one requested is sent: after pages 1
				// and 2 this asks for 3.
				getData(++mCurrentPage);
			}
		});
		ivBack = (ImageView) findViewById(R.id.chat_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		mBbsMySendFragment = BBSMySendFragment.newInstance();
		mFragmentManager.beginTransaction().add(R.id.my_msg_fl_fragment, mBbsMySendFragment).commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销eventBus
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventType event) {
		switch (event) {

		case BBS_SELECT:
			
			
			break;



		default:
			break;
		}
	}       


	/**
	 * 描述：
	 * page 页码；
	 */
	private void getData(final int page) { 
		Map<String, String> params = new HashMap<String, String>();
		// An empty or null loginId lists the signed-in user's own posts with type 1; otherwise the
		// given user's posts are requested with type 2.
		if(TextUtils.isEmpty(loginId)){
			params.put("userId",MyApplication.loginId);
			params.put("type", "1");
		}else{
			params.put("userId",loginId);
			params.put("type", "2");
		}
		params.put("page", page + "");
		HttpUtil.getInstance().requestGetJson("bbs/person_bbs_content", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				// Both indicators are released on every outcome, because either a header or a
				// footer pull could have started this request.
				pullDownUtil.setHeaderUpdatingComplete();
				pullDownUtil.setFooterUpdatingComplete();
				try {
					switch (result.getInt("err")) {
					case 1:
						JSONObject json = result.getJSONObject("result");
						// Page 1 replaces everything: the list and the shared time set are
						// emptied, so labels restart from the first item of the fresh page.
						if (page == 1) {
							mList.clear();
							time.clear();
						}

						List<BBSMyListItem> pageItems = new Gson().fromJson(json.getString("list"), new TypeToken<List<BBSMyListItem>>() {}.getType());
						// An empty page toasts only on page 1; an empty later page leaves the list
						// unchanged but still re-sends the whole accumulated list to the fragment.
						if ((pageItems == null) || (pageItems.size() == 0)) {
							if (page == 1) {
								ToastUtil.showToast("没有更多数据了");
							}
						} else {
							mList.addAll(init(pageItems));
						}
						mBbsMySendFragment.setDataList(mList);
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
						break;
					}
				} catch (JsonSyntaxException e) {
					// Malformed JSON or missing err/result/list keys are swallowed here after
					// releasing the indicators; the fragment is not updated in that case.
					pullDownUtil.setHeaderUpdatingComplete();
					pullDownUtil.setFooterUpdatingComplete();
				} catch (JSONException e) {
					pullDownUtil.setHeaderUpdatingComplete();
					pullDownUtil.setFooterUpdatingComplete();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pullDownUtil.setHeaderUpdatingComplete();
				pullDownUtil.setFooterUpdatingComplete();
			}
		}, false, "TAG");
	}
	/**
	 * Only the first item seen with a given exact publishTime string since the last page-1 load
	 * gets day and month labels; later items with the same string get empty ones. publishTime must
	 * have at least ten characters, with the day at indexes 8-9 and a numeric month at 5-6. The
	 * month is parsed as an int, so "07" becomes "7月".
	 */
	private List<BBSMyListItem> init(List<BBSMyListItem> list ){
		List<BBSMyListItem> l = new ArrayList<BBSMyListItem>();
		for(BBSMyListItem bbs:list){
			if(!time.contains(bbs.getPublishTime())){
				time.add(bbs.getPublishTime());
				bbs.setDay(bbs.getPublishTime().substring(8, 10));
				bbs.setMonth(Integer.parseInt(bbs.getPublishTime().substring(5, 7)) + "月");
			}else{
				bbs.setDay("");
				bbs.setMonth("");
			}
			l.add(bbs);
		}
		return l;
	}
}
