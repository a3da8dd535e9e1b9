package com.velvivia.play.vo;

/**
 * A city of a country in the country/city picker.
 */
public class City {
	private String cityName;

	public String getCityName() {
		return cityName;
	}
}
