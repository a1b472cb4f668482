package com.mellario.pay.plugin.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 上报数据的网络编码（application/x-www-form-skyencoded）：UTF-8文本的Base64
 */
public class LocalDataDecrptyImp {
    public String netEncrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
