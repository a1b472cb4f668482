package com.mellario.free;

/**
 * 获取支付通道信息的监听器，需为public类才能收到回调
 */
public interface OnFetchPayChannelsListener {
    void onFetchPayChannelsFailure(int errorCode, String msg);
}
