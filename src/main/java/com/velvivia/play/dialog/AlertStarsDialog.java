/*
 * Read-only display of four star ratings, each paired with a text label chosen from the same
 * score. The constructor stores the four scores, a type flag and a name. onCreate inflates the
 * layout, and init pushes the scores into RatingBars locked as indicators. initPJ then fills the
 * labels. A type of 0 hides the title; any other value shows it with the name.
 */
package com.velvivia.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;

/**
 * @ClassName: AlertStarsDialog 
 * @Description: 评价Dialog
 */
public class AlertStarsDialog extends Dialog implements View.OnClickListener{
	
	public static final String TAG = "AlertStarsDialog";
	private RatingBar ratingBar1,ratingBar2;//评价星级
	private RatingBar ratingBar3,ratingBar4;//评价星级
	private TextView tv1,tv2,tv3,tv4;//评价标签
	private TextView tvTitle;
	private String name;
	private int s1;
	private int s2;
	private int s3;
	private int s4;
	private int type = 0;
	
	/**
	 * Scores are ints, so setRating only ever receives whole stars; no range check is made on them
	 * here.
	 */
	public AlertStarsDialog(Context context, int type, int s1, int s2, int s3, int s4, String name) {
		super(context, R.style.AssessDialog);
		this.type = type;
		this.s1 = s1;
		this.s2 = s2;
		this.s3 = s3;
		this.s4 = s4;
		this.name = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_stars);
		init();
	}
	
	private void init(){
		tvTitle = (TextView)findViewById(R.id.star_tv_title);
		// Only exactly 0 hides the title; e.g. type 2 shows it, with name concatenated into the
		// text as given.
		if(type==0){
			tvTitle.setVisibility(View.GONE);		
		}else{
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText("来自"+name+"的评价");
		}
		tv1 = (TextView)findViewById(R.id.pj_tv_1);
		tv2 = (TextView)findViewById(R.id.pj_tv_2);
		tv3 = (TextView)findViewById(R.id.pj_tv_3);
		tv4 = (TextView)findViewById(R.id.pj_tv_4);
		ratingBar1 = (RatingBar)findViewById(R.id.pj_ratingBar1);
		ratingBar1.setRating(s1);
		// setIsIndicator(true) stops the user from changing the stars, so each bar only reflects
		// its stored score.
		ratingBar1.setIsIndicator(true);//只读属性
		ratingBar2 = (RatingBar)findViewById(R.id.pj_ratingBar2);
		ratingBar2.setRating(s2);
		ratingBar2.setIsIndicator(true);//只读属性
		ratingBar3 = (RatingBar)findViewById(R.id.pj_ratingBar3);
		ratingBar3.setRating(s3);
		ratingBar3.setIsIndicator(true);//只读属性
		ratingBar4 = (RatingBar)findViewById(R.id.pj_ratingBar4);
		ratingBar4.setRating(s4);
		ratingBar4.setIsIndicator(true);//只读属性
		initPJ();
	}
	
	/**
	 * Each of the four switches maps a score of 1 to 5 onto the same five labels in rising order,
	 * e.g. s3 = 4 puts the fourth label on tv3. A score of 0, a negative score or one above 5
	 * leaves whatever text the layout gave that label.
	 */
	private void initPJ(){
		switch (s1) {
		case 1:
			tv1.setText("糟透了");
			break;
		case 2:
			tv1.setText("差");
			break;
		case 3:
			tv1.setText("一般");
			break;
		case 4:
			tv1.setText("很好");
			break;
		case 5:
			tv1.setText("棒极了");
			break;
		default:
			break;
		}
		switch (s2) {
		case 1:
			tv2.setText("糟透了");
			break;
		case 2:
			tv2.setText("差");
			break;
		case 3:
			tv2.setText("一般");
			break;
		case 4:
			tv2.setText("很好");
			break;
		case 5:
			tv2.setText("棒极了");
			break;
		default:
			break;
		}
		switch (s3) {
		case 1:
			tv3.setText("糟透了");
			break;
		case 2:
			tv3.setText("差");
			break;
		case 3:
			tv3.setText("一般");
			break;
		case 4:
			tv3.setText("很好");
			break;
		case 5:
			tv3.setText("棒极了");
			break;
		default:
			break;
		}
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
		
	}
	
		
	
	
}
