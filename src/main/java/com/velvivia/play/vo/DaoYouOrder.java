/*
 * Read-only order row with string identity, display, money and time fields plus several int status
 * fields; it has no setters.
 */
package com.velvivia.play.vo;

/**
 * An order as the guide's order lists show it.
 */
public class DaoYouOrder {
	private String orderId;
	private String userId;
	private String name;
	private String img;
	/**
	 * Money is held as a string, so any arithmetic needs a parse first.
	 */
	private String money;
	private int pg;
	private int personType;
	private String time;
	private int type;
	/**
	 * read is an int here, while Order keeps its read field as a string.
	 */
	private int read;
	private int orderStatus;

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

	public String getMoney() {
		return money;
	}

	public int getPg() {
		return pg;
	}

	public int getPersonType() {
		return personType;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getRead() {
		return read;
	}

	public int getOrderStatus() {
		return orderStatus;
	}
}
