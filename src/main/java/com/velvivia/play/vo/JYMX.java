/*
 * Read-only transaction row; time, name and money are strings, and only status is an int.
 */
package com.velvivia.play.vo;

/**
 * A wallet transaction (user/transaction_details); status 1 is income.
 */
public class JYMX {
	private String time;
	private String name;
	private int status;
	private String money;

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public String getMoney() {
		return money;
	}
}
