/*
 * Shows a wheel at the bottom of the screen for picking a duration and posts the chosen label on
 * the EventBus as EventType.SR_DAYS. showDialog() fills the 31 labels, inflates the layout and
 * wires the wheel and buttons. It then shows a separate Dialog built with a transparent frame
 * style rather than this Dialog itself. onClick dismisses that inner dialog, so showDialog() must
 * run before any click arrives.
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
 * 天数
 */
public class PopDaysDialog extends Dialog implements View.OnClickListener{

	private Context context;
	/**
	 * The dialog actually shown; each showDialog() call replaces it with a new one.
	 */
	private Dialog dialog;
	private WheelView wvDays;
	private String[] days = new String[31];
	private TextView btnCancel, btnConfirm;

	public PopDaysDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.days_choose_dialog, null);
		initData();
		initView(view);
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the window toward the bottom edge, and full width
		// with wrapped height makes it a strip across the screen.
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Index i holds i days, except index 0, whose label is replaced with the half-day label, so
	 * the wheel runs from half a day through 30 days.
	 */
	private void initData() {
		for (int i = 0; i < 31; i++) {
			days[i] = i + "天";
		}
		days[0] = "半天";
	}

	private void initView(View view) {
		wvDays = (WheelView) view.findViewById(R.id.sr_wl_year);
		wvDays.setViewAdapter(new ArrayWheelAdapter<String>(context, days));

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
			// The posted object is the label string itself, not a number, so subscribers receive
			// exactly the text the wheel shows.
			EventBus.getDefault().post(EventType.SR_DAYS.setObject(days[wvDays.getCurrentItem()]));
			dialog.dismiss();
			break;
		}
	}
}
