package com.velvivia.play.vo;

import java.util.List;

/**
 * A country with its cities (order/order_select_all).
 */
public class Country {
	private String countryName;
	private List<City> cityList;

	public String getCountryName() {
		return countryName;
	}

	public List<City> getCityList() {
		return cityList;
	}
}
