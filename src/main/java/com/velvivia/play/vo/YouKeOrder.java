/*
 * Read-only order record with the order and user ids, the guide's profile as strings, and int
 * personType and type fields; it has no setters.
 */
package com.velvivia.play.vo;

/**
 * An order as the tourist's paid and finished lists show it, with the guide's profile.
 */
public class YouKeOrder {
	private String orderId;
	private String userId;
	private String name;
	private String img;
	private String money;
	private int pg;
	private String ancestralHome;
	private String address;
	private String occupation;
	private String language;
	private int personType;
	private int type;

	public String getOrderId() {
		return orderId;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	/**
	 * Money is a string, as in the other order classes of this package.
	 */
	public String getMoney() {
		return money;
	}

	public int getPg() {
		return pg;
	}

	public String getAncestralHome() {
		return ancestralHome;
	}

	public String getAddress() {
		return address;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getLanguage() {
		return language;
	}

	public int getPersonType() {
		return personType;
	}

	public int getType() {
		return type;
	}
}
