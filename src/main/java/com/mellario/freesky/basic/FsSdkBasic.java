package com.mellario.freesky.basic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellario.freesky.dynamicload.ClassLoadNotify;

/**
 * SDK基础类：调试开关、当前Activity、数据打点和插件加载
 */
public final class FsSdkBasic {
    private static FsSdkBasic instance;
    private static boolean debug = false;
    private static boolean develop = false;
    private static Activity activity;

    private FsSdkBasic() {
    }

    public static synchronized FsSdkBasic getInstance() {
        if (instance == null) {
            instance = new FsSdkBasic();
        }
        return instance;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDevelop() {
        return develop;
    }

    /** 设置调试模式和开发模式 */
    public static void setMode(boolean isDebug, boolean isDevelop) {
        debug = isDebug;
        develop = isDevelop;
    }

    public static Activity getActivity() {
        return activity;
    }

    /** 记录当前Activity，用于屏幕日志 */
    public static void setActivity(Activity current) {
        activity = current;
    }

    /** 记录一个数据点 */
    public void setDataPoint(Context context, String tag, String event, String value1, String value2) {
        FsSdkLog.cp(tag, "DataPoint " + event + ": " + value1 + ", " + value2);
    }

    /**
     * 在主线程的消息循环中异步加载插件类并创建实例，结果交给notify；加载失败时类和实例均为null
     */
    public void loadPlugJar(final String plugName, final String className, final ClassLoadNotify notify) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Class plugClass = null;
                Object plugObj = null;
                long result = 0;
                try {
                    plugClass = Class.forName(className);
                    plugObj = plugClass.newInstance();
                } catch (Exception e) {
                    FsSdkLog.e(plugName, "Load plugin class fail: " + e);
                    plugClass = null;
                    result = -1;
                }
                notify.result(plugName, result, plugClass, plugObj);
            }
        });
    }
}
