/*
 * Logging helpers gated on FsSdkBasic's modes. The five level methods write only in debug mode, cp
 * writes at debug level in either debug or develop mode, and showScreenLog shows a toast only in
 * debug mode. Null messages are logged as empty strings.
 */
package com.mellario.freesky.basic;

import android.widget.Toast;

/**
 * 日志记录和显示工具类
 * 
 * 
 */
public final class FsSdkLog {
    private static Toast mToast;
    private FsSdkLog() {
    }

    public static void i(String tag, String msg) {
        if (FsSdkBasic.isDebug()) {
            android.util.Log.i(tag, msg == null ? "" : msg);
        }
    }

    public static void d(String tag, String msg) {
        if (FsSdkBasic.isDebug()) {
            android.util.Log.d(tag, msg == null ? "" : msg);
        }
    }

    public static void e(String tag, String msg) {
        if (FsSdkBasic.isDebug()) {
            android.util.Log.e(tag, msg == null ? "" : msg);
        }
    }

    public static void v(String tag, String msg) {
        if (FsSdkBasic.isDebug()) {
            android.util.Log.v(tag, msg == null ? "" : msg);
        }
    }

    public static void w(String tag, String msg) {
        if (FsSdkBasic.isDebug()) {
            android.util.Log.w(tag, msg == null ? "" : msg);
        }
    }

    /**
     * 在调试模式或开发模式下默认打印日志
     * 
     * @param tag 日志标记
     * @param msg 日志内容
     */
    public static void cp(String tag, String msg) {
        if (FsSdkBasic.isDebug() || FsSdkBasic.isDevelop()) {
            android.util.Log.d(tag, msg == null ? "" : msg);
        }
    }

    /**
     * 在调试模式下在屏幕上打印日志
     * 
     * @param info 要显示的日志内容
     */
    public static void showScreenLog(final String info) {
        // A current activity from FsSdkBasic is required; without one the message is dropped.
        if (FsSdkBasic.getActivity() != null && FsSdkBasic.isDebug()) {
            FsSdkBasic.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // One toast is created lazily and reused, so a new message replaces the text
                    // of the one on screen instead of queueing another; it is only touched on the
                    // UI thread.
                    if (mToast == null) {
                        mToast = Toast.makeText(FsSdkBasic.getActivity(), info, Toast.LENGTH_LONG);
                    } else {
                        mToast.setText(info);
                    }
                    mToast.show();
                }
            });
        }
    }

}
