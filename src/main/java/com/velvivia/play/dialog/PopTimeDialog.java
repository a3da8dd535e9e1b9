/*
 * Shows a time picker anchored to the bottom of the screen with five wheels (year, month, day,
 * hour, ten-minute step) and posts the chosen time on EventBus as "yyyy-MM-dd HH:mm". showDialog
 * fills the label arrays, binds them to the wheels, and then shows a separate Dialog built around
 * the inflated view. That separate Dialog, not this instance, is the window that appears and is
 * dismissed. The constructor's type picks the event: NEWS_VISA_ORDER_TIME when it is 2,
 * SR_BEGIN_TIME for any other value, including the default 0 from the one-argument constructor.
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
 * Desc:时间选择弹出框
 */
public class PopTimeDialog extends Dialog implements View.OnClickListener {

    private TextView btnCancel;
    private TextView btnConfirm;
    /**
     * The window that is actually shown. It is null until showDialog runs and is replaced by a new
     * Dialog on each call.
     */
    private Dialog dialog;

    private Context context;

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMin;

    /**
     * Each wheel's index maps directly to a value: a month index m means month m+1, a day index d
     * means day d+1, an hour index h means hour h, and a minute index i means i*10 minutes.
     */
    private String[] years = new String[5];
    private String[] months = new String[12];
    private String[] days = new String[31];
    private String[] hours = new String[24];
    private String[] mins = new String[6];
    private int type;   //2签证订单办理时间，其余为服务日程的开始时间

    public PopTimeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PopTimeDialog(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    /**
     * Must run before any button click, because onClick dismisses the field it assigns. Each call
     * inflates a fresh view and rebuilds every wheel.
     */
    public void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.time_choose_dialog, null);
        initData();
        initView(view);

        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window w = dialog.getWindow();
        w.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // The cast requires the context to be an Activity. Setting y to the full display height
        // pushes the window to the lower edge of the screen.
        lp.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initData() {
        for (int i = 0; i < 6; i++) {
            mins[i] = (i * 10) + "分";
        }
        for (int j = 0; j < 24; j++) {
            hours[j] = j + "时";
        }
        for (int j = 0; j < 31; j++) {
            days[j] = (j + 1) + "日";
        }
        for (int j = 0; j < 12; j++) {
            months[j] = (j + 1) + "月";
        }
        Calendar calendar = Calendar.getInstance();
        for (int k = 0; k < 5; k++) {
            // Covers the current year and the next four. Each label starts with the four-digit
            // year, which onClick reads back with substring(0, 4).
            years[k] = (calendar.get(Calendar.YEAR) + k) + "年";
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
        wvHour.setViewAdapter(new ArrayWheelAdapter<String>(context, hours));
        wvMin.setViewAdapter(new ArrayWheelAdapter<String>(context, mins));

        btnCancel = (TextView) view.findViewById(R.id.sr_time_cancel);
        btnCancel.setOnClickListener(this);

        btnConfirm = (TextView) view.findViewById(R.id.sr_time_cnmfirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sr_time_cnmfirm:
                // A day that the chosen month lacks (31 in a 30-day month, 30 in February) is not
                // posted; the wheels stay open.
                Calendar month = Calendar.getInstance();
                // The month index is already zero-based, as Calendar expects. The day index is
                // zero-based too, so an index at or above the month's day count is a missing day.
                // For example, in February of a non-leap year the maximum is 28, so index 28 (29日)
                // is rejected.
                month.set(Integer.parseInt(years[wvYear.getCurrentItem()].substring(0, 4)), wvMonth.getCurrentItem(), 1);
                if (wvDay.getCurrentItem() >= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    ToastUtil.showToast("该月没有" + days[wvDay.getCurrentItem()]);
                    break;
                }
                if (type == 2) {
                    // Month and day get a leading zero while their index is 8 or less (index 8
                    // gives "09", index 9 gives "10"), and the hour while it is 9 or less. Minute
                    // index 0 gives "00"; any other index gives index*10. So month 2, day 4, hour
                    // 7, minute 0 give "-03-05 07:00".
                    EventBus.getDefault().post(EventType.NEWS_VISA_ORDER_TIME.setObject(
                            (years[wvYear.getCurrentItem()].substring(0, 4) + "-" +
                                    ((wvMonth.getCurrentItem() > 8) ? (wvMonth.getCurrentItem() + 1) : "0" + (wvMonth.getCurrentItem() + 1)) + "-" +
                                    ((wvDay.getCurrentItem() > 8) ? (wvDay.getCurrentItem() + 1) : ("0" + (wvDay.getCurrentItem() + 1))) + " " +
                                    ((wvHour.getCurrentItem() > 9) ? (wvHour.getCurrentItem()) : ("0" + wvHour.getCurrentItem())) + ":" +
                                    ((wvMin.getCurrentItem() == 0) ? (wvMin.getCurrentItem() + "0") : (wvMin.getCurrentItem() * 10))
                    )));
                } else {
                    // Builds the same string as the visa branch and differs only in the event
                    // type.
                    EventBus.getDefault().post(EventType.SR_BEGIN_TIME.setObject(
                            (years[wvYear.getCurrentItem()].substring(0, 4) + "-" +
                                    ((wvMonth.getCurrentItem() > 8) ? (wvMonth.getCurrentItem() + 1) : "0" + (wvMonth.getCurrentItem() + 1)) + "-" +
                                    ((wvDay.getCurrentItem() > 8) ? (wvDay.getCurrentItem() + 1) : ("0" + (wvDay.getCurrentItem() + 1))) + " " +
                                    ((wvHour.getCurrentItem() > 9) ? (wvHour.getCurrentItem()) : ("0" + wvHour.getCurrentItem())) + ":" +
                                    ((wvMin.getCurrentItem() == 0) ? (wvMin.getCurrentItem() + "0") : (wvMin.getCurrentItem() * 10))
                    )));
                }
                // Reached only after a valid day has been posted, because a rejected day breaks
                // out earlier.
                dialog.dismiss();
                break;
            case R.id.sr_time_cancel:
                // Cancel closes the picker without posting anything.
                dialog.dismiss();
                break;
        }
    }
}
