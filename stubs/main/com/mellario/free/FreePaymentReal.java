/*
 * Stand-in for the billing plugin that FreePayment loads by name ("openpayment"). No billing
 * service is reached from here: every payment answers unpaid through the listener's
 * onPayFailure, and fetching the pay channels answers through the channel listener's failure.
 */
package com.mellario.free;

public class FreePaymentReal {
    private float version;

    public void init(float sdkVersion) {
        version = sdkVersion;
    }

    public void pay(int channelCode, Object order, Object listener) {
        ((OnPayListener) listener).onPayFailure(3, "未支付：计费服务不可用 (v" + version + ", channel " + channelCode
                + ", " + ((PayOrder) order).title + ")");
    }

    public void fetchPayChannels(Object listener) {
        ((OnFetchPayChannelsListener) listener).onFetchPayChannelsFailure(3, "计费服务不可用");
    }
}
