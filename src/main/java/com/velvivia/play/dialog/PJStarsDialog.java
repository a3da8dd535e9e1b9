/*
 * Shows a rating dialog where the user scores three aspects on 1–5 star bars and sees a read-only
 * overall score derived from them. Each editable bar's listener stores its integer score in s1–s3,
 * sets one of five fixed labels, and calls zhpj() to recompute s4 and the fourth bar. Tapping the
 * button posts the three scores and the comment through HttpUtil. A response with err equal to 1
 * shows the server's message and closes the dialog; any other err only shows the message and
 * leaves the dialog open for another try.
 */
package com.velvivia.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价
 */
@SuppressWarnings("deprecation")
public class PJStarsDialog extends Dialog implements View.OnClickListener{
	public static final String TAG = "PJStarsDialog";

	private Context context;
	private RatingBar ratingBar1,ratingBar2,ratingBar3,ratingBar4;
	private TextView tv1,tv2,tv3,tv4,btn;
	private EditText etInput;
	private String orderId = "", toUserId = "";
	/**
	 * Scores start at 5, so submitting without touching any bar sends three top scores; init()
	 * copies these values into the bars.
	 */
	private int s1 = 5,s2 = 5,s3 = 5,s4 = 5;
	
	/**
	 * orderId and toUserId are only stored here and read later when pj() builds the request.
	 */
	public PJStarsDialog(Context context,String orderId,String toUserId) {
		super(context, R.style.AssessDialog);
		this.orderId = orderId;
		this.toUserId = toUserId;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pj_stars);
		init();
	}
	
	/**
	 * Must run after setContentView, since findViewById looks up views in the inflated
	 * dialog_pj_stars layout.
	 */
	private void init() {
		tv1 = (TextView) findViewById(R.id.pj_tv_1);
		tv2 = (TextView) findViewById(R.id.pj_tv_2);
		tv3 = (TextView) findViewById(R.id.pj_tv_3);
		tv4 = (TextView) findViewById(R.id.pj_tv_4);
		btn = (TextView) findViewById(R.id.pj_btn);
		etInput = (EditText) findViewById(R.id.pj_et_input);
		
		btn.setOnClickListener(this);
		
		ratingBar1 = (RatingBar) findViewById(R.id.pj_ratingBar1);
		ratingBar1.setRating(s1);
		ratingBar2 = (RatingBar) findViewById(R.id.pj_ratingBar2);
		ratingBar2.setRating(s2);
		ratingBar3 = (RatingBar) findViewById(R.id.pj_ratingBar3);
		ratingBar3.setRating(s3);
		
		ratingBar4 = (RatingBar) findViewById(R.id.pj_ratingBar4);
		ratingBar4.setRating(s4);
		// The overall bar is display-only, so its value changes only through zhpj().
		ratingBar4.setIsIndicator(true);
		
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// Casting the float truncates half stars, so 3.5 becomes 3; a rating of 0 matches
				// no case, so neither the label nor the overall score is updated.
				s1 = (int) rating;
				switch (s1) {
				case 1:
					tv1.setText("糟透了");
					zhpj();
					break;
				case 2:
					tv1.setText("差");
					zhpj();
					break;
				case 3:
					tv1.setText("一般");
					zhpj();
					break;
				case 4:
					tv1.setText("很好");
					zhpj();
					break;
				case 5:
					tv1.setText("棒极了");
					zhpj();
					break;
				default:
					break;
				}
			}
		});
		
		ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				s2 = (int) rating;
				switch (s2) {
				case 1:
					tv2.setText("糟透了");
					zhpj();
					break;
				case 2:
					tv2.setText("差");
					zhpj();
					break;
				case 3:
					tv2.setText("一般");
					zhpj();
					break;
				case 4:
					tv2.setText("很好");
					zhpj();
					break;
				case 5:
					tv2.setText("棒极了");
					zhpj();
					break;
				default:
					break;
				}
			}
		});
		
		ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				s3 = (int) rating;
				switch (s3) {
				case 1:
					tv3.setText("糟透了");
					zhpj();
					break;
				case 2:
					tv3.setText("差");
					zhpj();
					break;
				case 3:
					tv3.setText("一般");
					zhpj();
					break;
				case 4:
					tv3.setText("很好");
					zhpj();
					break;
				case 5:
					tv3.setText("棒极了");
					zhpj();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Integer division truncates the average: scores 5, 4, 4 sum to 13 and give 4, and 1, 1, 2
	 * give 1. A 0 left in another score by a cleared bar lowers the sum, and a result of 0 leaves
	 * the label unchanged.
	 */
	private void zhpj() {
		s4 = (s1+s2+s3)/3;
		ratingBar4.setRating(s4);
		switch (s4) {
		case 1:
			tv4.setText("糟透了");
			break;
		case 2:
			tv4.setText("差");
			break;
		case 3:
			tv4.setText("一般");
			break;
		case 4:
			tv4.setText("很好");
			break;
		case 5:
			tv4.setText("棒极了");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener.
		switch (v.getId()) {
		case R.id.pj_btn://评价
			pj();
			break;
		}
	}

	/**
	 * s4 is not sent: the request carries the three individual scores, the trimmed comment
	 * (possibly empty) and the ids, with userId read from MyApplication.loginId at the moment of
	 * submission.
	 */
	private void pj() {
		RequestParams params = new RequestParams();//创建参数集合
		params.put("userId",MyApplication.loginId);//填入必要参数
		params.put("toUserId", toUserId);
		params.put("orderId",orderId);
		params.put("level_one",s1);
		params.put("level_two",s2);
		params.put("level_three",s3);
		params.put("content",etInput.getText().toString().trim());
		HttpUtil.getInstance().post("judge/judge_order", params,new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressDialogUtil.close();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				// A response lacking err or errMsg throws JSONException, which is logged and
				// leaves the dialog open.
				try {
					int err = response.getInt("err");//err==1表示返回数据有效
					switch (err) {
					case 1:
						ToastUtil.showToast(response.getString("errMsg"));
						ProgressDialogUtil.close();
						// The qualified this is needed because plain this here is the response
						// handler, not the dialog.
						PJStarsDialog.this.dismiss();
						break;
					default:
						ToastUtil.showToast(response.getString("errMsg"));
						ProgressDialogUtil.close();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDialogUtil.close();
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
}
