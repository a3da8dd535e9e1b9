/*
 * Shows reviews that others wrote about the logged-in user: a paged list plus a summary with an
 * average rating, a total count and five percentage bars, one per star level. Pull-to-refresh and
 * load-more callbacks from the list view go through loadData, which waits on a worker thread and
 * then messages the handler. The handler resets or advances the shared page number and calls
 * getData. getData fetches one page, appends its items to the list the adapter shows, and hands
 * the response's summary object to initPJ.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.PJFragmentAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.PJ;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list view's refresh and load-more listener, so both gestures end up in
 * handleMessage.
 */
public class PJ2MeFragment extends BaseFragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	/**
	 * Passed to HttpUtil as the request tag.
	 */
	private final String TAG = "PJ2MeFragment";

	private AutoListView lstv;
	/**
	 * The adapter is given this same list object, so it is only changed in place (clear, addAll)
	 * and then announced with notifyDataSetChanged.
	 */
	private List<PJ> list = new ArrayList<PJ>();
	private PJFragmentAdapter adapter;
	/**
	 * Static, so every instance of this fragment shares one page counter; the request callbacks in
	 * getData write back to it.
	 */
	private static int page = 1;
	
	private TextView tvNum;
	private RatingBar ratingBar;
	private ProgressBar xh_ProgressBar5,xh_ProgressBar4,xh_ProgressBar3,xh_ProgressBar2,xh_ProgressBar1;
	private TextView tv5,tv4,tv3,tv2,tv1;

	public static PJ2MeFragment newInstance() {
		return new PJ2MeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_pj2me, container, false);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		initView(view);
		initData();
		return view;
	}

	@Override
	protected void initView(View view) {
		lstv = (AutoListView) view.findViewById(R.id.lstv);
		// The third argument is passed as 1; its meaning lies in the adapter.
		adapter = new PJFragmentAdapter(mActivity, list, 1);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		tvNum=(TextView) view.findViewById(R.id.pj2me_tv_num);
		ratingBar=(RatingBar) view.findViewById(R.id.pj_ratingBar);
		// As an indicator, the rating bar only displays the score and takes no touch input.
		ratingBar.setIsIndicator(true);
		tv1=(TextView) view.findViewById(R.id.pj2me_tv_num1);
		xh_ProgressBar1 = (ProgressBar) view
				.findViewById(R.id.ProgressBar05);
		xh_ProgressBar1.setIndeterminate(false);
		// With a maximum of 100, the values initPJ sets read as whole percentages.
		xh_ProgressBar1.setMax(100);
		xh_ProgressBar1.setProgress(0);
		
		tv2=(TextView) view.findViewById(R.id.pj2me_tv_num2);
		xh_ProgressBar2 = (ProgressBar) view
				.findViewById(R.id.ProgressBar04);
		xh_ProgressBar2.setIndeterminate(false);
		xh_ProgressBar2.setMax(100);
		xh_ProgressBar2.setProgress(0);
		
		tv3=(TextView) view.findViewById(R.id.pj2me_tv_num3);
		xh_ProgressBar3 = (ProgressBar) view
				.findViewById(R.id.ProgressBar03);
		xh_ProgressBar3.setIndeterminate(false);
		xh_ProgressBar3.setMax(100);
		xh_ProgressBar3.setProgress(0);
		
		tv4=(TextView) view.findViewById(R.id.pj2me_tv_num4);
		xh_ProgressBar4 = (ProgressBar) view
				.findViewById(R.id.ProgressBar02);
		xh_ProgressBar4.setIndeterminate(false);
		xh_ProgressBar4.setMax(100);
		xh_ProgressBar4.setProgress(0);
		
		tv5=(TextView) view.findViewById(R.id.pj2me_tv_num5);
		xh_ProgressBar5 = (ProgressBar) view
				.findViewById(R.id.ProgressBar01);
		xh_ProgressBar5.setIndeterminate(false);
		xh_ProgressBar5.setMax(100);
		xh_ProgressBar5.setProgress(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only here, which is why onCreateView checks isRegistered before registering
		// again when the view is rebuilt.
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case ADDRESS_UPDATE:

			break;
		case ADRESS_UPDATE:

			break;
		case AREA_UPDATE:

			break;
		case BBS_SELECT:

			break;
		case CANCEL_ORDER:

			break;
		case CONFIRM_ORDER:

			break;
		case EDIT_SHOPCAR:

			break;
		case GO_CAR:

			break;
		case GO_MAIN:

			break;
		case GP_BEGIN_TIME:

			break;
		case GP_END_TIME:

			break;
		case GP_RENS_4:

			break;
		case GP_RENS_6:

			break;
		case HEARD_BG_IMG:

			break;
		case HEARD_IMG:

			break;
		case HF_ORDER:

			break;
		case NEWS_LV_END_TIME:

			break;
		case NEWS_LV_TIME:

			break;
		case NEWS_VISA_ORDER_TIME:

			break;
		case ORDER_ACCEPT:

			break;
		case ORDER_NEWS_VISA_TIME:

			break;
		case ORDER_REFRESH:
			break;
		case ORDER_REPLY:

			break;
		case ORDER_YOUKE_NOREPLY:

			break;
		case QZ_BEGIN_TIME:

			break;
		case QZ_END_TIME:

			break;
		case QZ_RENS:

			break;
		case REFRESH_NEW_MESSAGE:

			break;
		case REFRESH_ORDER:

			break;
		case SEARCH_KEY:

			break;
		case SEARCH_USER_INFO:

			break;
		case SR_BEGIN_TIME:

			break;
		case SR_CITY:

			break;
		case SR_COUNTRY:

			break;
		case SR_DAYS:

			break;
		case SR_LANGUAGE:

			break;
		case SR_RENS:

			break;
		case UPDATE_COLLECT:
			break;
		case UPDATE_COLLECT_SIZE:
			break;
		case UPDATE_INFO:
			break;
		case UPDATE_NAME:

			break;
		case UPDATE_ORDER:

			break;
		case UPDATE_PRICE:

			break;
		case UPDATE_SHOPCAR:

			break;
		case UPDATE_TYPE:

			break;
		default:
			break;
		}
	}

	// 获取数据
	private void getData(final int page) {
		// Query parameters are the logged-in user's id, the page as a decimal string and a fixed
		// type of "1".
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("page", page + "");
		params.put("type", "1");
		HttpUtil.getInstance().requestGetJson("judge/judge_me_list", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						try {
							// err 1 is success, 500 shows the server's errMsg, and any other code
							// counts as a failure.
							switch (result.getInt("err")) {
							case 1:
								// The result holds the review page under "list" and the rating
								// summary under "judge"; initPJ redraws the summary after every
								// successful page, not just the first.
								JSONObject json = result
										.getJSONObject("result");
								Gson gson = new Gson();
								// The list arrives as a JSON string that Gson parses into PJ
								// objects; malformed text throws JsonSyntaxException, which is
								// only printed below, so nothing on screen changes.
								List<PJ> items = gson.fromJson(json
										.getString("list"),
										new TypeToken<List<PJ>>() {
										}.getType());
								// An empty page calls setResultSize(0), which tells the list view
								// that no more results came back; the message differs between the
								// first page and later pages.
								if (items == null || items.size() == 0) {
									if (page == 1) {
										ToastUtil.showToast("没有数据了");
									} else {
										ToastUtil.showToast("没有更多数据了");
									}
									lstv.setResultSize(0);
									adapter.notifyDataSetChanged();
								} else {
									list.addAll(items);
									lstv.setResultSize(items.size());
									adapter.notifyDataSetChanged();
								}
								
								//评价初始化
								initPJ(json.getJSONObject("judge"));
								break;
							case 500:
								ToastUtil.showToast(result.getString("errMsg"));
								break;
							default:
								if (page == 1) {
									ToastUtil.showToast("加载失败，请稍后重试");
								} else {
									ToastUtil.showToast("加载失败，请稍后重试");
								}
								// Assigns the static field by class name because the parameter
								// shadows it. Page 1 is never moved back, since a refresh sets it
								// to 1 anyway.
								if (page > 1) PJ2MeFragment.page = page - 1;
								break;
							}
						} catch (JsonSyntaxException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast("加载失败，请稍后重试");
						// Network or HTTP errors undo the page advance the same way the failure
						// codes above do.
						if (page > 1) PJ2MeFragment.page = page - 1;
					}
				}, false, TAG);
	}

	
	
	/**
	 * Reads the star counts and total from the summary object and turns each count into a share of
	 * the total for its bar.
	 */
	protected void initPJ(JSONObject jsonObject) {
		try {
			int pg_sum = jsonObject.getInt("pg_sum");
			// setRating takes a float, so the integer pg_sum appears as a whole-star value.
			ratingBar.setRating(pg_sum);
			
			int count = jsonObject.getInt("count");
			tvNum.setText("共有" + count + "条评价");
			
			int pg_one = jsonObject.getInt("pg_one");
			
			// Casting to double first avoids integer division: with count 20 and pg_one 5, 5.0/20
			// = 0.25, times 100 gives 25, whereas 5/20 in ints would give 0.
			xh_ProgressBar1.setProgress((int) (((double)pg_one / count) * 100));
			
			int pg_two = jsonObject.getInt("pg_two");
			xh_ProgressBar2.setProgress((int) (((double)pg_two / count) * 100));
			
			int pg_three = jsonObject.getInt("pg_three");
			xh_ProgressBar3.setProgress((int) (((double)pg_three / count) * 100));
			
			int pg_four = jsonObject.getInt("pg_four");
			xh_ProgressBar4.setProgress((int) (((double)pg_four / count) * 100));
			
			int pg_five = jsonObject.getInt("pg_five");
			xh_ProgressBar5.setProgress((int) (((double)pg_five / count) * 100));
			
			// The text views get the counts in reverse order: tv1 shows pg_five and tv5 shows
			// pg_one.
			tv1.setText(pg_five + "");
			tv2.setText(pg_four + "");
			tv3.setText(pg_three + "");
			tv4.setText(pg_two + "");
			tv5.setText(pg_one + "");
			
		} catch (JSONException e) {
			// If any key is missing, getInt throws here, and the views already set above keep
			// their new values.
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////
	// 获取数据
	// ///////////////////////////////////////////////////

	private void initData() {
		// The first load uses the same path as pull-to-refresh (what 0), so it also clears the
		// list and starts at page 1.
		loadData(0);
	}

	private void loadData(final int what) {
		// 延迟700毫秒后通知handler加载数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupted sleep is only printed, and the message is still sent.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// sendMessage hands the message to the handler's looper, so the list and adapter
				// calls in handleMessage run there rather than on this worker thread.
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Ends the refresh indicator before the request is sent, then empties the list and
				// resets the page so that getData's addAll starts from nothing.
				lstv.onRefreshComplete();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getData(page);
				break;
			case 1:
				lstv.onLoadComplete();
				// The page is incremented before the request; a failed request gives it back, so
				// the next load asks for the same page again.
				getData(++page);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// A refresh sends what 0 and a load-more sends what 1; handleMessage switches on these two
		// values.
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

}
