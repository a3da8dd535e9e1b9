/*
 * Shows a bottom-anchored picker with year, month and day wheels and posts the chosen date as a
 * yyyy-MM-dd string on the EventBus. showDialog(type) records which event to post, builds the
 * labels, wires the wheels and shows an inner Dialog. On confirm, onClick checks the day against
 * the length of the chosen month before posting, then dismisses. The hour and minute wheels in the
 * layout are hidden, so only a date is picked.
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
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 选择日期
 */
public class PopRQDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private Dialog dialog;
	private WheelView wvYear, wvMonth, wvDay,wvHour,wvMin;
	private String[] years = new String[5];
	private String[] months = new String[12];
	private String[] days = new String[31];
	private TextView btnCancel, btnConfirm;
	/**
	 * Selects the target event in onClick; it is set by showDialog() and read only on confirm.
	 */
	private int type;

	public PopRQDialog(Context context) {
		super(context);
		this.context = context;
	}

	public void showDialog(int type) {
		this.type = type;
		View view = getLayoutInflater().inflate(R.layout.time_choose_dialog, null);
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
	 * Days always run 1 through 31 whatever the month. Years are the current year plus the next
	 * four, computed afresh on each showDialog() call.
	 */
	private void initData() {
		for (int i = 0; i < 31; i++) {
			days[i] = (i + 1) + "日";
		}
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 5; i++) {
			years[i] = (calendar.get(Calendar.YEAR) + i) + "年";
		}
	}

	private void initView(View view) {
		wvYear = (WheelView) view.findViewById(R.id.sr_wl_year);
		wvMonth = (WheelView) view.findViewById(R.id.sr_wl_month);
		wvDay = (WheelView) view.findViewById(R.id.sr_wl_day);
		wvHour = (WheelView) view.findViewById(R.id.sr_wl_time);
		wvMin = (WheelView) view.findViewById(R.id.sr_wl_min);
		wvYear.setViewAdapter(new ArrayWheelAdapter<String>(context, years));
		wvMonth.setViewAdapter(new ArrayWheelAdapter<String>(context, months));
		wvDay.setViewAdapter(new ArrayWheelAdapter<String>(context, days));
		wvHour.setVisibility(View.GONE);
		wvMin.setVisibility(View.GONE);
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
			// A day that the chosen month lacks is not posted; the wheels stay open.
			Calendar month = Calendar.getInstance();
			// Wheel indexes match Calendar month numbering (0 = January), so the month index is
			// passed directly. substring(0, 4) strips the year suffix, which relies on a
			// four-digit year.
			month.set(Integer.parseInt(years[wvYear.getCurrentItem()].substring(0, 4)), wvMonth.getCurrentItem(), 1);
			// The day index is zero-based, so index 28 is the 29th. In February of a non-leap year
			// the maximum is 28, so 28 >= 28 holds and only the toast is shown.
			if (wvDay.getCurrentItem() >= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				ToastUtil.showToast("该月没有" + days[wvDay.getCurrentItem()]);
				break;
			}
			// Each branch builds the same string: an index above 8 means month or day 10 or later,
			// otherwise a zero is prefixed, so month index 3 and day index 8 give -04-09. Types 0
			// through 6 each map to one event, and any other type posts nothing.
			if (type == 0) {
				EventBus.getDefault().post(
						EventType.GP_BEGIN_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0" + (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			else if (type == 1) {
				EventBus.getDefault().post(
						EventType.GP_END_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0"+ (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			else if (type == 2) {
				EventBus.getDefault().post(
						EventType.QZ_BEGIN_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0"+ (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			else if (type == 3) {
				EventBus.getDefault().post(
						EventType.QZ_END_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0"+ (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			else if (type == 4) {//境外新闻中的，旅行时间范围时间
				EventBus.getDefault().post(
						EventType.NEWS_LV_END_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0"+ (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			else if (type == 5) {//境外新闻中的，旅行时间
				EventBus.getDefault().post(
						EventType.NEWS_LV_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0"+ (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			else if (type == 6) {//订单新闻中的，办理签证
				EventBus.getDefault().post(
						EventType.ORDER_NEWS_VISA_TIME.setObject(years[wvYear.getCurrentItem()].substring(0, 4) + "-"
								+ (wvMonth.getCurrentItem() > 8 ? (wvMonth.getCurrentItem() + 1) : "0"+ (wvMonth.getCurrentItem() + 1)) + "-"
								+ (wvDay.getCurrentItem() > 8 ? (wvDay.getCurrentItem() + 1) : "0"+ (wvDay.getCurrentItem() + 1))));
			}
			// Reached for every type once the day check passes, including types that posted
			// nothing.
			dialog.dismiss();
			break;
		}
	}
	
}
