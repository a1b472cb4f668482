package com.renlara.sdk.other;

import java.io.IOException;

/**
 * 服务器以错误状态应答的请求
 */
public class FetchError extends IOException {
	public final int code;

	public FetchError(int code, String message) {
		super(code + " " + message);
		this.code = code;
	}
}
