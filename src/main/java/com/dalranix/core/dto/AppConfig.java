/*
 * Wraps a JSONObject from the server; toString serializes it and toAppConfig parses that text
 * back, giving null instead of throwing when the text is not a JSON object.
 */
package com.dalranix.core.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的app设置，保存为JSON对象
 */
public class AppConfig {
	private final JSONObject json;

	public AppConfig(JSONObject json) {
		this.json = json;
	}

	/**
	 * 由toString()的结果还原；文本不是JSON对象时返回null
	 */
	public static AppConfig toAppConfig(String s) {
		try {
			return new AppConfig(new JSONObject(s));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
