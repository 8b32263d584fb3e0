// Stand-in for xUtils' HttpException (the xUtils library is not served by a package registry).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message == null ? String.valueOf(cause) : message, cause);
	}
}
