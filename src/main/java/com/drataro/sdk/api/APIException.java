package com.drataro.sdk.api;

/**
 * A failed API call, with the result code the callback reports.
 */
public class APIException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;
	private final String msg;

	public APIException(String code, String msg) {
		super(code + ": " + msg);
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
