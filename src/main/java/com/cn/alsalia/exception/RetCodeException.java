/*
 * Checked exception whose getMessage returns exactly the text passed to its constructor.
 */
package com.cn.alsalia.exception;

public class RetCodeException extends Exception{
	private static final long serialVersionUID = 1L;
	private String msg;
	public RetCodeException(String message){
		super(message);
		msg = message;
	}
	@Override
	public String getMessage() {
		return msg;
	}
}
