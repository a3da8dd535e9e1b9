/*
 * Read-only choice entry with separate country, city and language ids beside its display name;
 * only getters exist.
 */
package com.velvivia.play.vo;

/**
 * A country, city or language to pick.
 */
public class SelectInfo {
	private String countryId;
	private String cityId;
	private String languageId;
	private String name;

	public String getCountryId() {
		return countryId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getLanguageId() {
		return languageId;
	}

	public String getName() {
		return name;
	}
}
