/*
 * Holds a generic server reply whose result arrives as one plain String beside err and errMsg.
 */
package com.velvivia.play.vo.zdw;

public class DataFromServer {
	public String err;   //0
	public String errMsg;  //成功
	public String result;
	@Override
	public String toString() {
		return "DataFromServer [err=" + err + ", errMsg=" + errMsg
				+ ", result=" + result + "]";
	}
	
}
