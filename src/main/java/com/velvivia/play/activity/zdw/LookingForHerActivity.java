/*
 * Shows other users as a pull-to-refresh photo grid filled from an HTTP search, lets the user open
 * a user's profile, and opens a filter screen. initData sets up the adapter and asks for page 1.
 * Pulling down resets the page and replaces the grid. Pulling up asks for the next page and
 * appends to it. The filter fields sex, cityName, auth and guide, and the page counter, are read
 * each time a request URL is built. mList is shared by the adapter, the click handler, the network
 * callback and the EventBus handler, so each of them sees the others' changes.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshGridView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.SearchResultInfo;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LookingForHerActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshGridView gvPhoto;
    private TextView tvCity;
    private TextView tvRight, tv_sex;
    private GridPhotoAdapter gridAdapter;
    private TextView tvZhiye;
    private ArrayList<SearchResultInfo.SearchUser> mList;
    /**
     * Ties the filter screen launched in onClick to the result handled in onActivityResult.
     */
    private static final int SEARCH_HER_CODE = 921;
    private SearchResultInfo.ReusltUserInfo userInfoList;
    /**
     * Sent as-is in the sex query parameter until the filter screen returns a value.
     */
    private int sex = 3;  //搜索用户性别
    private String cityName = "";  //城市名字
    private int guide = 1;
    private int auth = 1;
    /**
     * Read when the URL is built, so it must be set before each request: pull-down sets it to 1
     * and pull-up increments it first.
     */
    private int page = 1;  //页码
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_look_her);
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        // Must run before initData, which calls methods on gvPhoto; swapping the two would throw a
        // NullPointerException.
        initViews();
        initData();
    }

    public static void startLookingForHerActivity(Context mContext){
        Intent in=new Intent(mContext,LookingForHerActivity.class);
        mContext.startActivity(in);
    }
    private void initData() {
    	// Created before the first request so the adapter, the network callback and the event
    	// handler always have a list to read or fill.
    	mList=new ArrayList<>();
    	gridAdapter = new GridPhotoAdapter();
        gvPhoto.setAdapter(gridAdapter);
        gvPhoto.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				page=1;
				requestDataFromServer(1);
				// HttpUtils.send returns before the response arrives, so the refresh indicator is
				// closed at once rather than when the data comes in.
				gvPhoto.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Incremented before the request so the URL asks for the next page; type 2 tells
				// the callback to append instead of clearing.
				page++;
				requestDataFromServer(2);
				gvPhoto.onRefreshComplete();
			}
		});
    	requestDataFromServer(1);
    	gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions equal list indices because the adapter reads mList directly.
				SearchResultInfo.SearchUser searchUser = mList.get(position);
				PersonalProfileActivity.startPersonalProfileActivity(mActivity, searchUser.userId);
			}
		});
	}

	@Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
        tvTitle.setText("找TA");
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        tvTitle.setTextSize(22);
        
        tvRight = (TextView) findViewById(R.id.actionbar_layout_tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("筛选");
        tvRight.setTextSize(16);
        tvRight.setTextColor(getResources().getColor(R.color.text_blue));
        tvRight.setOnClickListener(this);
        gvPhoto = (PullToRefreshGridView) findViewById(R.id.gv_zhaota);
        tvCity=(TextView) findViewById(R.id.tv_city);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_layout_tv_right:
                 ScreeningActivity.startScreeningActivityForResult(LookingForHerActivity.this, SEARCH_HER_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEARCH_HER_CODE:
                if (resultCode == RESULT_OK) {
                    // Bundle.getInt yields 0 for a missing key. The new filters take effect only
                    // on the next pull, because no request is sent here.
                    sex=data.getExtras().getInt("sex");
                    cityName=data.getExtras().getString("cityName");
                    auth=data.getExtras().getInt("auth");
                    guide=data.getExtras().getInt("guide");
                }
                break;
        }
    }


    /**
     * 填充数据
     */

    public void disPlay(final View convertView, final ViewHolder holder, int position) {
        // Binds one cell: sex "1" shows the male icon and any other value the female icon.
        // person_status "2" shows the certification badge, and any other value hides it. equals is
        // called on the fields, so a null sex or person_status throws.
        SearchResultInfo.SearchUser searchUser = mList.get(position);

        // 设置性别
        if (searchUser.sex.equals("1")) {
            holder.sriSex.setImageDrawable(getResources().getDrawable(R.drawable.common_iv_male));

        } else holder.sriSex.setImageDrawable(getResources().getDrawable(R.drawable.common_iv_female));
        // 设置是否认证
        if (searchUser.person_status.equals("2")) {
            holder.ivCertification.setVisibility(View.VISIBLE);
            holder.ivCertification.setImageDrawable(getResources().getDrawable(R.drawable.iv_renzhen));
        } else
            holder.ivCertification.setVisibility(View.GONE);
        ImageUtil.displayImage(searchUser.img, holder.rlUserPic, 0);
    }
    /**
     *  设置适配器
     */

    private class GridPhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // Reuses recycled cells; the holder stored in the tag avoids repeated findViewById
	        // calls.
	        if (convertView == null) {
	            convertView = View.inflate(LookingForHerActivity.this, R.layout.search_user_grid_item, null);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } else holder = (ViewHolder) convertView.getTag();
	        disPlay(convertView, holder, position);
	        return convertView;
        	
        }
    }
           public class ViewHolder {
            public ImageView ivCertification;
            public SelectableRoundedImageView sriSex;
            public ImageView rlUserPic;

            public ViewHolder(View convertView) {
                ivCertification = (ImageView) convertView.findViewById(R.id.iv_is_certification);
                sriSex = (SelectableRoundedImageView) convertView.findViewById(R.id.sri_sex);
                rlUserPic = (ImageView) convertView.findViewById(R.id.rl_user_pic);
            }
        }
    /*
     * 接收用户资料数据
     */
    public void onEventMainThread(EventType type) {
        switch (type) {
            case SEARCH_USER_INFO:
            	// The event's payload replaces the whole list regardless of the current page, so
            	// later pull-up pages are appended to this data.
            	userInfoList = (SearchResultInfo.ReusltUserInfo) type.getObject();
            	tvCity.setText(userInfoList.searchInfo);
            	mList.clear();
				mList.addAll(userInfoList.list);
				gridAdapter.notifyDataSetChanged();
                break;
        }
    }
    private void requestDataFromServer(final int types) {
		HttpUtils httpUtils=new HttpUtils();
		// 城市名需编码后再拼入查询串
		String encodedCity;
		try {
			// String.valueOf turns a null cityName into the text "null". The catch only uses the
			// raw name if UTF-8 is unavailable.
			encodedCity=URLEncoder.encode(String.valueOf(cityName),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedCity=cityName;
		}
		StringBuilder sb=new StringBuilder();
		// With the defaults sex=3, cityName="", auth=1, guide=1 and page=1, the query becomes
		// sex=3&cityName=&auth=1&guide=1&page=1. The leading "sex=" comes from the URL prefix on
		// the next line.
		sb.append(sex).append("&cityName=").append(encodedCity).append("&auth=").append(auth).append("&guide=").append(guide).append("&page=").append(page);
		String url="http://api.example/lv/index/find_person?sex="+sb.toString();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast("网络异常");
				Log.i("aaavv","----->"+error);
				Log.i("aaavv","----->"+msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultStr=responseInfo.result;
				Gson gson=new Gson();
				SearchResultInfo searchResultInfo = gson.fromJson(resultStr,SearchResultInfo.class);
				// err must be numeric text or parseInt throws; 1 means success, and any other
				// value shows errMsg from the server.
				switch (Integer.parseInt(searchResultInfo.err)) {
				case 1:
					SearchResultInfo.ReusltUserInfo reusltUserInfo = searchResultInfo.result;
					tvCity.setText(reusltUserInfo.searchInfo);
					// Type 1 (first load or pull-down) replaces the list; type 2 (pull-up) keeps
					// the current items and appends the new page.
					if (types==1) {
						mList.clear();
					} 
					mList.addAll(reusltUserInfo.list);
					gridAdapter.notifyDataSetChanged();
					break;

				default:
					ToastUtil.showToast(searchResultInfo.errMsg);
					break;
				}
			}
		});
	}
}
