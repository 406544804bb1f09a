package com.drataro.sdk.bean;

import org.json.JSONObject;

/**
 * Result of an API call as the request callbacks hand it on.
 */
public class APIResult {

	public final String code;
	public final String msg;
	public final JSONObject json;

	public APIResult(String code, String msg, JSONObject json) {
		this.code = code;
		this.msg = msg;
		this.json = json;
	}
}
