package com.renlara.sdk.other;

/**
 * 上报给服务器的事件类型
 */
public enum EventType {
	UNKOWN(0), AD_FETCHED(1), AD_RES_DOWNLOADED(2), AD_DISPLAY_START(3), AD_DISPLAY_END(4), AD_CLICKED(5),
	APP_DOWNLOAD_COMPLETED(6), APP_INSTALL_OPEN(7), AD_SCREEN_OPEN(8), AD_SCREEN_CLOSED(9);

	public final int code;

	private EventType(int code) {
		this.code = code;
	}
}
