package com.renlara.sdk;

/**
 * Callbacks reported back to the host app by the popup SDK.
 */
public interface RenlaraPopupAdListener {

    /**
     * 成功回调
     */
    public void onSucceed();

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param msg 错误信息
     */
    public void onError(int errorCode, String msg);
}
