package com.velvivia.play.vo;

/**
 * A travel guide (strategy) in the home, collected and own lists.
 */
public class Home {
	private String strategyId;
	private String title;
	private String img;
	private String good;

	public String getStrategyId() {
		return strategyId;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getGood() {
		return good;
	}
}
