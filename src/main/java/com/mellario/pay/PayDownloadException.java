package com.mellario.pay;

/**
 * 下载插件时的异常，带错误码
 */
public class PayDownloadException extends RuntimeException {
    private final int code;

    public PayDownloadException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
