/*
 * Stand-in for the Weibo SDK's WeiboException: the error a sign-in or API request reports.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
