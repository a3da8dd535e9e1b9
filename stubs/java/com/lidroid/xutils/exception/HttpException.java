// Stand-in for the xUtils 2 HttpException: the failure of a request (connection error or non-2xx answer).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
