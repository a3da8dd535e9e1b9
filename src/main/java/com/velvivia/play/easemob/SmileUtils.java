package com.velvivia.play.easemob;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * Emoji text: each code below (field ee_N, read by name through reflection) shows as the drawable
 * ee_N.
 */
public class SmileUtils {
	public static final String ee_1 = "[):]";
	public static final String ee_2 = "[:D]";
	public static final String ee_3 = "[;)]";
	public static final String ee_4 = "[:-o]";
	public static final String ee_5 = "[:p]";
	public static final String ee_6 = "[(H)]";
	public static final String ee_7 = "[:@]";
	public static final String ee_8 = "[:s]";
	public static final String ee_9 = "[:$]";
	public static final String ee_10 = "[:(]";
	public static final String ee_11 = "[:'(]";
	public static final String ee_12 = "[:|]";
	public static final String ee_13 = "[(a)]";
	public static final String ee_14 = "[8o|]";
	public static final String ee_15 = "[8-|]";
	public static final String ee_16 = "[+o(]";
	public static final String ee_17 = "[<o)]";
	public static final String ee_18 = "[|-)]";
	public static final String ee_19 = "[*-)]";
	public static final String ee_20 = "[:-#]";
	public static final String ee_21 = "[:-*]";
	public static final String ee_22 = "[^o)]";
	public static final String ee_23 = "[8-)]";
	public static final String ee_24 = "[(|)]";
	public static final String ee_25 = "[(u)]";
	public static final String ee_26 = "[(S)]";
	public static final String ee_27 = "[(*)]";
	public static final String ee_28 = "[(#)]";
	public static final String ee_29 = "[(R)]";
	public static final String ee_30 = "[({)]";
	public static final String ee_31 = "[(})]";
	public static final String ee_32 = "[(k)]";
	public static final String ee_33 = "[(F)]";
	public static final String ee_34 = "[(W)]";
	public static final String ee_35 = "[(D)]";

	private static final String[] CODES = { ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13, ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25, ee_26, ee_27, ee_28, ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35 };

	/**
	 * The text with every emoji code covered by its image.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		String s = spannable.toString();
		for (int i = 0; i < CODES.length; i++) {
			int start = s.indexOf(CODES[i]);
			if (start < 0) {
				continue;
			}
			int resId = context.getResources().getIdentifier("ee_" + (i + 1), "drawable",
					context.getPackageName());
			while (start >= 0 && resId != 0) {
				int end = start + CODES[i].length();
				spannable.setSpan(new ImageSpan(context, resId), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = s.indexOf(CODES[i], end);
			}
		}
		return spannable;
	}

	public static boolean containsKey(String key) {
		for (String code : CODES) {
			if (code.equals(key)) {
				return true;
			}
		}
		return false;
	}
}
