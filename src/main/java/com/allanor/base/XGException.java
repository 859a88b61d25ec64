/*
 * Checked exception whose message is text meant for the user.
 */
package com.allanor.base;

/**
 * 带有提示给用户的信息的异常，调用方显示 getMessage()
 */
public class XGException extends Exception {

	private static final long serialVersionUID = 1L;

	public XGException(String message) {
		super(message);
	}

}
