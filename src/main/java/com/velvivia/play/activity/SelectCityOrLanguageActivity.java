/*
 * Shows a server-fetched list of countries, cities or languages and returns the tapped entry to
 * the caller. A static starter puts the mode code into the intent, and that code is also the
 * request code. onCreate reads the mode through getIntentParams before initView, so getData
 * already knows which endpoint to call when the list is built. The response list is parsed with
 * Gson into SelectInfo items and appended to the adapter's backing list. A tap packs the matching
 * id and the name into the result intent and finishes.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.AddressAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.SelectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityOrLanguageActivity extends BaseActivity {
	private static final String TAG = "SelectCityOrLanguageActivity";
	private ListView mLV;
	/**
	 * Mode code: 1023 is country, 1024 is city and 1025 is language. It stays 0 when the intent
	 * lacks the extra; getData then falls back to the country request, and a tap returns only the
	 * name.
	 */
	private int type;
	/**
	 * Sent to the server only in city mode, where it limits the cities to one country.
	 */
	private String countryId;
	/**
	 * Backing list shared with the adapter; getData appends into it, so the adapter must be built
	 * over this same instance.
	 */
	private List<Object> mList;
	private AddressAdapter adapter;

	/**
	 * 跳转到选择页面， 能够选择国家、城市、语言
	 * @param context
	 */
	public static void startSelectAddressActivity(Context context) {
		Intent intent = new Intent(context, SelectCityOrLanguageActivity.class);
		context.startActivity(intent);
	}
	/**
	 * 跳转到国家页面, 选择国家,选择城市,选择语言
	 * @param context
	 * @param type  1023表示国家 1024表示城市 1025表示语言
	 */
	public static void startSelectAddressActivityForResult(Context context, String countryId, int type) {
		// The mode doubles as the request code, so the caller can tell in onActivityResult which
		// kind of choice came back, e.g. 1024 for a city. The context must be an Activity for the
		// cast below.
		Intent intent = new Intent(context, SelectCityOrLanguageActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("countryId", countryId);
		((Activity) context).startActivityForResult(intent, type);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		// Must run before initView, because initView triggers getData, which picks the endpoint
		// from type.
		getIntentParams();
		initView();
	}
	/**
	 * 读取 Activity.startActivityForResult() 跳转到该页面时传入的参数
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("type")) {
				// The 1023 default applies only if the extra exists but is not an int; an absent
				// extra leaves type at 0.
				type = intent.getIntExtra("type", 1023);
			}
			if (intent.hasExtra("countryId")) {
				countryId = intent.getStringExtra("countryId");
			}
		}
	}
	@Override
	protected void initView() {
		super.initView();
		setTitle("选  择");
		System.out.println("===zheli");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		
		mLV = (ListView) findViewById(R.id.select_list);
		mList = new ArrayList<Object>();
		adapter = new AddressAdapter(SelectCityOrLanguageActivity.this, mList);
		mLV.setAdapter(adapter);
		// Loading starts here, but results arrive asynchronously and are appended after the
		// listener is in place.
		getData();
		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectInfo info = (SelectInfo) adapter.getItem(position);
				String countryId = info.getCountryId();
				String cityId = info.getCityId();
				String languageId = info.getLanguageId();
				String name = info.getName();
				Intent intent = new Intent();
				// Only the id matching the mode is returned, under the common key id, so callers
				// read one key whatever was chosen.
				if (type == 1023) {intent.putExtra("id", countryId); } 
				else if (type == 1024) {intent.putExtra("id", cityId);	} 
				else if (type == 1025) {intent.putExtra("id", languageId);}
				intent.putExtra("name", name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getData() {
		Map<String,String> params = new HashMap<String, String>();
		// Country is the default endpoint. For example, type 1024 switches to
		// order/order_select_city and adds countryId, while 1025 switches to the language endpoint
		// and sends userId only.
		String requestUrl = "order/order_select_country";
		params.put("userId", MyApplication.loginId);
		if (type == 1024) {				//选择城市
		    requestUrl = "order/order_select_city";
		    params.put("countryId", countryId);
		} else if (type == 1025) {		//选择语言
		    requestUrl = "order/order_select_language";
		}
		HttpUtil.getInstance().requestGetJson(requestUrl, params,
			new Response.Listener<JSONObject>() {  @Override public void onResponse(JSONObject response) {
				try {
				    // err 1 means success, with result.list holding a JSON array string; 500 shows
				    // a dedicated dialog; any other code shows the server's errMsg.
				    switch (response.getInt("err")) {
				    case 1:
						JSONObject json_result = response.getJSONObject("result");
						Gson gson = new Gson();
						String listJson = json_result.getString("list");
						List<SelectInfo> address = gson.fromJson(listJson, new TypeToken<List<SelectInfo>>() {}.getType());
						// Appends rather than replaces, so each call adds to whatever is already
						// listed.
						mList.addAll(address);
						adapter.notifyDataSetChanged();
						break;
				    case 500:
						FZZDialog.newInstance(SelectCityOrLanguageActivity.this).show();
						break;
				    default:
						ToastUtil.showToast(response.getString("errMsg"));
						break;
				    }
				} catch (JSONException e) {  e.printStackTrace(); }
			}
		   },  new Response.ErrorListener() {   
				// Network failures are not surfaced; the list simply stays empty.
				@Override  public void onErrorResponse(VolleyError error) {	}
			},
				false, TAG);
	}
	@Override
	public void onClick(View v) {
		
	}
}
