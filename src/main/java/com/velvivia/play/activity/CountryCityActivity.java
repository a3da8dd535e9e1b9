/*
 * Lets the user pick a country and city from an expandable list loaded from the server, and
 * returns the choice to the caller as a result. The static launcher starts it for a result,
 * initView wires the child-click handler and then sends the request, and a successful response is
 * parsed into Country objects behind a new adapter. Tapping a city puts "country-city" into the
 * "name" extra, sets RESULT_OK and finishes.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.CountryCityListAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.CustomExpandableListView;
import com.velvivia.play.vo.City;
import com.velvivia.play.vo.Country;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryCityActivity extends BaseActivity {
	private ExpandableListView elvCountryCity;
	private List<Country> mCountries;
	private CountryCityListAdapter mCountryCityListAdapter;
	private final String TAG = "CountryCityActivity";
	/**
	 * Casts the context to Activity, so callers must pass an Activity or the cast throws
	 * ClassCastException.
	 */
	public static void startCountryCityActivityForResult(Context context,int requestCode) {
		Intent intent = new Intent(context, CountryCityActivity.class);
		((Activity)context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_counrty_city);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("选  择");
		//隐藏确定按钮
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		// The cast requires the layout's view with this id to be a CustomExpandableListView.
		elvCountryCity = (CustomExpandableListView) findViewById(R.id.country_city_elv);
		elvCountryCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Country country = mCountryCityListAdapter.getGroup(groupPosition);
				City city = mCountryCityListAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent();
				// Joins the two names with a hyphen: country "A" and city "B" return "A-B".
				intent.putExtra("name", country.getCountryName() + "-" + city.getCityName());
				setResult(Activity.RESULT_OK, intent);
				finish();
				return false;
			}
		});
		// Sent last, after the click listener is set, so any row shown from the response is
		// already clickable.
		getData();
	}
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		// The page is fixed at 1, so only the first page of countries is ever requested.
		params.put("page", "1");
		HttpUtil.getInstance().requestGetJson("order/order_select_all", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int err = response.getInt("err");
							switch (err) {
							case 1:
								Gson gson = new Gson();
								// 获取城市数据
								mCountries = gson.fromJson(response.getJSONObject("result").getString("list"),
										new TypeToken<List<Country>>() {
										}.getType());
								// Each successful response builds a new adapter over the parsed
								// list, replacing any earlier one.
								mCountryCityListAdapter = new CountryCityListAdapter(CountryCityActivity.this, mCountries);
								elvCountryCity.setAdapter(mCountryCityListAdapter);
								mCountryCityListAdapter.notifyDataSetChanged();
								break;
							default:
								// Any other code only shows the server's errMsg and leaves the
								// list without an adapter.
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, false, TAG);
	}
	@Override
	public void onClick(View v) {
	}

}
