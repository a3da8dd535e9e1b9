/*
 * Read-only order row in which every field, type, read and num included, is a string, so callers
 * compare string values, not ints.
 */
package com.velvivia.play.vo;

/**
 * A tourist's own order (news/tourist_new_order); read "1" is unread.
 */
public class Order {
	private String orderId;
	private String type;
	private String time;
	private String address;
	private String read;
	private String num;
	private String money;

	public String getOrderId() {
		return orderId;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getRead() {
		return read;
	}

	public String getNum() {
		return num;
	}

	public String getMoney() {
		return money;
	}
}
