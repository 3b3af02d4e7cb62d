/*
 * Sends GET requests to a base URL read from manifest meta-data and turns each reply into a
 * NetResult. request treats an HTTP status other than 200, a nonzero "code" field or an exception
 * as failure with a numeric code, and otherwise returns the whole reply object; the public calls
 * then take their value from its "result" field. Failures pass through unchanged, so one getCode
 * value can hold an HTTP status, a server code or a local ERR_ code. Every call blocks the
 * caller's thread until the request finishes or times out.
 */
package com.dalranix.core.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.dto.AppConfig;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 访问服务器的接口；服务器地址取自manifest的meta-data REMOTE_BASE_URL。
 * 服务器的回复为 {"code":0,"errMsg":"","result":...}
 */
public class RemoteAccess {

	/**
	 * Meta-data key under which the manifest supplies the server's base URL.
	 */
	private static final String REMOTE_BASE_URL = "REMOTE_BASE_URL";
	/**
	 * Both timeouts are in milliseconds: 5 s to connect, 10 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	/** 连不上服务器 */
	static final int ERR_CONNECT = 60006;
	/** 超时 */
	static final int ERR_TIMEOUT = 60005;
	/** 回复无法解析 */
	private static final int ERR_BAD_REPLY = 60007;

	/**
	 * 载入app设置
	 */
	public static NetResult<AppConfig> loadAppConfig(String appkey) {
		// Query values go through enc, so an appkey containing & or = cannot split into extra
		// parameters.
		NetResult<JSONObject> r = request("loadAppConfig?appkey=" + enc(appkey));
		if (!r.isSuccess()) {
			return new NetResult<AppConfig>(r.getErrMsg(), r.getCode());
		}
		// A successful reply whose "result" is missing or not an object becomes ERR_BAD_REPLY, not
		// an AppConfig around null.
		JSONObject result = r.getResult().optJSONObject("result");
		if (null == result) {
			return new NetResult<AppConfig>("no app config in the reply", ERR_BAD_REPLY);
		}
		return new NetResult<AppConfig>(new AppConfig(result));
	}

	/**
	 * 查询本app的去广告兑换码是否存在
	 */
	public static NetResult<Boolean> checkRedeemCodeExist(String appkey) {
		return toBoolean(request("checkRedeemCodeExist?appkey=" + enc(appkey)));
	}

	/**
	 * 验证去广告兑换码
	 */
	public static NetResult<Boolean> validateRedeemCode(String appkey, String code) {
		return toBoolean(request("validateRedeemCode?appkey=" + enc(appkey) + "&code=" + enc(code)));
	}

	private static NetResult<Boolean> toBoolean(NetResult<JSONObject> r) {
		if (!r.isSuccess()) {
			return new NetResult<Boolean>(r.getErrMsg(), r.getCode());
		}
		// optBoolean gives false when "result" is absent or cannot be read as a boolean, so such a
		// reply still counts as success with the value false.
		return new NetResult<Boolean>(Boolean.valueOf(r.getResult().optBoolean("result", false)));
	}

	/**
	 * 发出GET请求；code为0时返回整个回复，否则返回错误
	 */
	private static NetResult<JSONObject> request(String path) {
		HttpURLConnection conn = null;
		try {
			// The path is appended to the base URL as-is, so the meta-data value has to end where
			// the endpoint name begins, normally with a slash.
			conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// getResponseCode sends the request; any status but 200 is reported with the status as
			// the code, e.g. 404 gives code 404 and the message "HTTP 404".
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return new NetResult<JSONObject>("HTTP " + status, status);
			}
			JSONObject reply = new JSONObject(IOUtils.toString(conn.getInputStream(), "UTF-8"));
			// A reply without "code" defaults to ERR_BAD_REPLY, so only an explicit 0 counts as
			// success.
			int code = reply.optInt("code", ERR_BAD_REPLY);
			if (0 != code) {
				return new NetResult<JSONObject>(reply.optString("errMsg", ""), code);
			}
			return new NetResult<JSONObject>(reply);
		} catch (SocketTimeoutException e) {
			return new NetResult<JSONObject>(e.toString(), ERR_TIMEOUT);
		} catch (IOException e) {
			return new NetResult<JSONObject>(e.toString(), ERR_CONNECT);
		} catch (JSONException e) {
			return new NetResult<JSONObject>(e.toString(), ERR_BAD_REPLY);
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	private static String enc(String s) {
		try {
			// null is sent as an empty value rather than the text "null".
			return URLEncoder.encode(null == s ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}

	// 服务器地址，取自manifest的meta-data
	private static String baseUrl() {
		// Depends on ExApplication.Get, so the application's onCreate must already have run.
		Context context = ExApplication.Get();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString(REMOTE_BASE_URL);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package is rethrown unchecked, naming the key being
			// read.
			throw new RuntimeException("PackageManager.NameNotFoundException(" + REMOTE_BASE_URL + ")");
		}
	}
}
