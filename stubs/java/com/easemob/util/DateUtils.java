// Stand-in for the EaseMob DateUtils: chat timestamps ("HH:mm" today, "昨天 HH:mm", else the date) and whether two messages are close in time (under 30 s).
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String getTimestampString(Date date) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar day = Calendar.getInstance();
		String pattern;
		if (sameDay(then, day)) {
			pattern = "HH:mm";
		} else {
			day.add(Calendar.DAY_OF_YEAR, -1);
			if (sameDay(then, day)) {
				pattern = "昨天 HH:mm";
			} else if (then.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
				pattern = "M月d日 HH:mm";
			} else {
				pattern = "yyyy年M月d日 HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < 30000;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
