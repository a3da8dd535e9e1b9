/*
 * Shows a bottom-anchored wheel for picking a head count from 1 to 50 and posts the chosen label
 * on the EventBus. showDialog(type) records the caller's type, builds the labels, wires the wheel
 * and buttons and shows an inner Dialog. On confirm, onClick picks the event from type and
 * dismisses that inner dialog, so showDialog() must run before any click.
 */
package com.velvivia.play.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 人数
 */
public class PopRenDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private Dialog dialog;
	private WheelView wvPersons;
	private String[] persons = new String[50];
	private TextView btnCancel, btnConfirm;
	private int type;

	public PopRenDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void showDialog(int type) {
		this.type = type;
		// Reuses the duration layout; only its wheel with id sr_wl_year is used, here filled with
		// person counts.
		View view = getLayoutInflater().inflate(R.layout.days_choose_dialog, null);
		initData();
		initView(view);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Index i holds i + 1 persons, so the wheel runs from 1 to 50.
	 */
	private void initData() {
		for (int i = 0; i < 50; i++) {
			persons[i] = (i + 1) + "人";
		}
	}

	private void initView(View view) {
		wvPersons = (WheelView) view.findViewById(R.id.sr_wl_year);
		wvPersons.setViewAdapter(new ArrayWheelAdapter<String>(context, persons));

		btnCancel = (TextView) view.findViewById(R.id.sr_time_cancel);
		btnCancel.setOnClickListener(this);

		btnConfirm = (TextView) view.findViewById(R.id.sr_time_cnmfirm);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sr_time_cancel:
			dialog.dismiss();
			break;
		case R.id.sr_time_cnmfirm:
			System.out.println("==="+type);
			
			// Types 0, 1 and 2 each map to a distinct event. Every other value, negatives
			// included, falls to the last branch and posts GP_RENS_6.
			if (type == 0) {//搜索，人数
				EventBus.getDefault().post(EventType.SR_RENS.setObject(persons[wvPersons.getCurrentItem()]));
			}
			else if (type == 1) {//广旁中，人数
				EventBus.getDefault().post(EventType.GP_RENS_4.setObject(persons[wvPersons.getCurrentItem()]));
			}
			else if (type == 2) {//圈子，人数
				EventBus.getDefault().post(EventType.QZ_RENS.setObject(persons[wvPersons.getCurrentItem()]));
			}
			else {//广旁中，人数
				EventBus.getDefault().post(EventType.GP_RENS_6.setObject(persons[wvPersons.getCurrentItem()]));
				
			}
			
			// Dismissed after whichever event was posted, since every type posts exactly one.
			dialog.dismiss();
			break;
		}
	}
	
	

	
}
