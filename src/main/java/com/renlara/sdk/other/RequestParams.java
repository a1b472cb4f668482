package com.renlara.sdk.other;

/**
 * 一次请求的地址和请求体
 */
public class RequestParams {
	public final String url;
	public final Object body;

	public RequestParams(String url, Object body) {
		this.url = url;
		this.body = body;
	}
}
