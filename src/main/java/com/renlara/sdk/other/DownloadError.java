/*
 * Maps numeric download error codes to fixed user-facing messages, with UNKOWN as the fallback for
 * any code not listed.
 */
package com.renlara.sdk.other;

public enum DownloadError {
	NETWORK_DISCONNECTED(6, "网络还未打开哦。"), NOT_ENOUGH_SPACE(4, "存储空间不足。"), ERROR_SERVICE(1, "哎呀，网络不给力。"), UNKNOWN_TOTAL_SIZE(2, "下载文件异常。"), UNREADABLE_FILE_BLOCK(5, "下载文件异常，不完整。"), UNKOWN(-1, "未知异常。");

	public int code;
	public String message;

	private DownloadError(int code, String msg) {
		this.code = code;
		this.message = msg;
	}

	/** 根据值获取对应的枚举 */
	public static DownloadError fromCode(int code) {
		// This is a linear scan over the six constants. For example, fromCode(4) gives
		// NOT_ENOUGH_SPACE, while fromCode(3) or fromCode(0) matches nothing and gives UNKOWN.
		DownloadError[] values = values();
		for (DownloadError error : values) {
			if (error.code == code) {
				return error;
			}
		}
		return UNKOWN;
	}
}
