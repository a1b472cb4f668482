package com.mellario.free;

/**
 * 支付结果监听器，需为public类才能收到回调
 */
public interface OnPayListener {
    void onPayFailure(int errorCode, String msg);
}
