/*
 * Wraps a remote call's result with an error code and message; a code of zero means success, and
 * isNetworkError compares the code with RemoteAccess's connect and timeout codes.
 */
package com.dalranix.core.remote;

import android.content.Context;

public class NetResult<M> {
	private static final int NO_ERROR = 0x00000000;
	private M obj = null;
	private int code = NO_ERROR;
	private String errMsg = "";

	public NetResult() {
	}

	public NetResult(int errCode) {
		this.code = errCode;
	}

	/**
	 * A zero code is replaced by a fixed nonzero code, so a result built with a message never
	 * reports success.
	 */
	public NetResult(String errMsg, int errCode) {
		this.errMsg = errMsg;
		if (NO_ERROR == errCode) {
			code = 500000005;
		} else {
			code = errCode;
		}
	}

	public static String getErrString(Context context, int code) {
		return "";
	}

	public NetResult(M obj) {
		this.obj = obj;
	}

	public boolean isSuccess() {
		return code == NO_ERROR;
	}

	public M getResult() {
		return obj;
	}

	public void setResult(M obj) {
		this.obj = obj;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public boolean isNetworkError() {
		return code == RemoteAccess.ERR_CONNECT || code == RemoteAccess.ERR_TIMEOUT;
	}
}
