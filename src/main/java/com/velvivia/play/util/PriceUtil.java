package com.velvivia.play.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class PriceUtil {

	/**
	 * 格式化价格
	 * 
	 * @param price
	 *            价格，String型
	 * @return 如：￥123
	 */
	public static String formatPrice(String price) {
		if (TextUtils.isEmpty(price)) {
			price = "0";
		}
		return formatPrice(Float.valueOf(price));
	}

	/**
	 * 格式化价格
	 * 
	 * @param price
	 *            价格，float型
	 * @return 如：￥123
	 */
	public static String formatPrice(Float price) {
		return new DecimalFormat("￥#0").format(price);
	}
	
	/**
	 * 价格文字转Float
	 * @param strPrice 价格文字，如：￥123
	 * @return 价格，float型
	 */
	public static float priceText2Float(String strPrice) {
		if(TextUtils.isEmpty(strPrice)){
			strPrice = "￥0";
		}
		return Float.parseFloat(strPrice.substring(1));
	}

}
