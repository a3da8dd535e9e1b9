/*
 * A list picker whose mode comes from the "type" extra, which is set to the caller's request code:
 * 1023 lists countries, 1024 lists the cities of countryId, 1025 picks one language, and 3999
 * picks several languages. getIntentParams runs before initView because type decides both the
 * confirm button and the endpoint getData calls. The single-choice modes return "id" and "name" as
 * soon as a row is tapped. In mode 3999 a tap toggles the row's checkbox and records it in
 * AddressAdapter2's static map, and the confirm button joins the checked names.
 */
package com.velvivia.play.activity.zdw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.adapter.zdw.AddressAdapter2;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.SelectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市语言
 *
 */
public class SelectCityOrLanguageActivity2 extends BaseActivity {

	/**
	 * Also passed as the request tag in getData.
	 */
	private static final String TAG = "SelectCityOrLanguageActivity";
	private ListView mLV;
	private List<Object> mList;
	private AddressAdapter2 adapter;
	/** 国家id */
	private String countryId;
	/** 类型   国家id、城市id、语言id*/
	private int type;
	private String languageId;
	
	public static void startSelectAddressActivity(Context context) {
		Intent intent = new Intent(context, SelectCityOrLanguageActivity2.class);
		context.startActivity(intent);
	}
	
	/**
	 * 选择地址
	 * @param context
	 * @param countryId 国家id
	 * @param requestCode
	 */
	public static void startSelectAddressActivityForResult(Context context,String countryId,int requestCode) {
		Intent intent = new Intent(context, SelectCityOrLanguageActivity2.class);
		// The request code doubles as the mode, so the caller's code alone selects what is listed.
		intent.putExtra("type", requestCode);
		intent.putExtra("countryId", countryId);
		((Activity)context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		getIntentParams();
		initView();

	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if(intent != null){
			if(intent.hasExtra("type")){
				// If the extra is absent, type stays 0: countries are loaded, and a tap returns
				// only a name with no "id".
				type = intent.getIntExtra("type", 1023);
			}
			if(intent.hasExtra("countryId")){
				countryId = intent.getStringExtra("countryId");
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("选  择");
		TextView tvSave = (TextView) findViewById(R.id.actionbar_layout_btn_right);
		tvSave.setVisibility(View.GONE);
		// Only mode 3999 shows the confirm button; the other modes finish on the first tap.
		if(type == 3999)
		{
			tvSave.setVisibility(View.VISIBLE);
			tvSave.setText("确定");
			tvSave.setCompoundDrawables(null, null, null, null);
			tvSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringBuffer sb=new StringBuffer();
					// The map is keyed by list position and holds the checked state that the row
					// taps store.
					HashMap<Integer, Boolean> isSelected = AddressAdapter2.getmHashMap();
					Set<Integer> keySet = isSelected.keySet();
					// Names are appended in the map's key iteration order, each followed by "、".
					for (Integer integer : keySet) 
					{
						if(isSelected.get(integer)==true)
						{
							sb.append(((SelectInfo) mList.get(integer)).getName()+"、");
						}

					}
					if(sb.length()>0)
					{
						// Drops the trailing separator, e.g. "English、French、" becomes
						// "English、French".
						sb.deleteCharAt(sb.length()-1);
						Intent intent = new Intent();
						// languageId holds the language of the most recently tapped row, not of
						// every checked row.
						intent.putExtra("id",languageId);
						intent.putExtra("name", sb.toString());
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						ToastUtil.showToast("请选择语言");
					}
				}
			});
		}
		mLV = (ListView) findViewById(R.id.select_list);
		mList = new ArrayList<Object>();
		adapter = new AddressAdapter2(this, mList, type);
		mLV.setAdapter(adapter);
		getData();

		mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectInfo info = (SelectInfo) adapter.getItem(position);
				String countryId = info.getCountryId();
				String cityId = info.getCityId();
				languageId = info.getLanguageId();
				String name = info.getName();
				Intent intent = new Intent();
				// Each mode returns the id field that matches what was listed: country, city or
				// language.
				if(type == 1023){
					intent.putExtra("id", countryId);
				}else if(type == 1024){
					intent.putExtra("id", cityId);
				}else if(type == 1025){
					intent.putExtra("id", languageId);
				}else if(type == 3999){
					System.out.println(mList.get(position));
					// The row's ViewHolder is taken from the view tag, so its checkbox and the map
					// are updated together. The return keeps the screen open for more picks.
					AddressAdapter2.ViewHolder holder = (AddressAdapter2.ViewHolder) view.getTag();
					holder.cb.toggle();                                                //在每次获取点击的item时改变checkbox的状态
					AddressAdapter2.getmHashMap().put(position, holder.cb.isChecked()); //同时修改map的值保存状态
					return;
				}
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private void getData() {
		// Not cancelable; both the success and the error listener close it.
		ProgressDialogUtil.show(this,false);
		Map<String, String> params = new HashMap<String, String>();
		// Countries are the fallback endpoint. Only 1024 adds countryId, and 1025 and 3999 share
		// the language endpoint.
		String url = "order/order_select_country";
		params.put("userId", MyApplication.loginId);
		if (type == 1024) {
			url = "order/order_select_city";
			params.put("countryId", countryId);
		}
		else if (type == 1025) {
			url = "order/order_select_language";
		}
		else if (type == 3999) {
			url = "order/order_select_language";
		}
		HttpUtil.getInstance().requestGetJson(url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// 1 appends the parsed "result.list" to mList and refreshes the adapter, 500
					// opens FZZDialog, and other codes show errMsg.
					switch (response.getInt("err")) {
						case 1:
							String listJson = response.getJSONObject("result").getString("list");
							List<SelectInfo> address = new Gson().fromJson(listJson, new TypeToken<List<SelectInfo>>() {
							}.getType());
							mList.addAll(address);
							adapter.notifyDataSetChanged();
							break;
						case 500:
							FZZDialog.newInstance(SelectCityOrLanguageActivity2.this).show();
							break;
						default:
							ToastUtil.showToast(response.getString("errMsg"));
							break;
					}




					ProgressDialogUtil.close();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.close();
			}
		}, false, TAG);
	}
	
}
