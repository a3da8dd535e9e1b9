/*
 * Read-only finished-order record: string fields for identity, the other person's profile, money
 * and time, plus int fields for status, type and personType. It has no setters.
 */
package com.velvivia.play.vo;

/**
 * A finished order (news/history_order).
 */
public class FinishOrder {
	private String orderId;
	private String name;
	private String img;
	private String money;
	private int pg;
	/**
	 * status is an int here, unlike Order, whose fields are all strings.
	 */
	private int status;
	private String ancestralHome;
	private String address;
	private String occupation;
	private String language;
	private String time;
	private int type;
	private int personType;

	public String getOrderId() {
		return orderId;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getMoney() {
		return money;
	}

	public int getPg() {
		return pg;
	}

	public int getStatus() {
		return status;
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

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getPersonType() {
		return personType;
	}
}
