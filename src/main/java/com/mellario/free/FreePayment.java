/*
 * Fronts a payment plugin that is loaded at runtime: init asks FsSdkBasic to load the plugin jar,
 * the load notifier stores the plugin class and instance, and later calls reach the plugin through
 * reflection. The static state moves from 1 (not loaded) to 2 (loading) to 3 (loaded); requests
 * that arrive in state 2 are parked in the pending fields and replayed by initPlugin once loading
 * succeeds. Failures reach listeners through CallbackThread, which invokes named callback methods
 * on a new thread, with code 1 for a plugin that is not ready, 2 for a failed plugin call and 9
 * for bad order data.
 */
package com.mellario.free;

import android.os.Looper;

import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.basic.FsSdkLog;
import com.mellario.freesky.dynamicload.ClassLoadNotify;

import java.lang.reflect.Method;

/**
 * 支付入口类，通过动态加载的支付插件完成支付
 *
 */
public final class FreePayment {
    /**反射对象，用于调用真实支付类的invoke操作**/
    private static Class pluginClass = null;
    /**反射实例对象，用于调用真实支付类的invoke操作**/
    private static Object pluginInstance = null;
    /**未能处理的支付订单*/
    private static PayOrder pendingOrder = null;
    /**未能处理的支付任务的支付回调器*/
    private static OnPayListener pendingPayListener = null;
    /**未能处理的获取通道信息回调器*/
    private static OnFetchPayChannelsListener pendingChannelsListener = null;

    // 1: 未加载
    // 2: 加载中
    // 3: 已加载
    /**支付类的加载状态，初始值为未加载，1*/
    private static int state = 1;
    /**TAG标记，用于记录日志时使用*/
    private static String libTag = "freepayment_lib_v6.0";
    /**执行回调执行器*/
    private static CallbackThread callbackThread = new CallbackThread();

    /**
     * 执行插件的Public方法
     * 
     * @param methodName 要执行的方法名，需确保插件中存在此方法
     * @param argvs 方法参数，可包含多个参数
     * @return 执行成功返回0，插件未加载或执行失败返回-1
     */
    public static int c(String methodName, Object... argvs) {
        // The result stays -1 unless the plugin is in state 3 and the reflective invoke completes
        // without throwing.
        int result = -1;
        if (state == 3) {
            FsSdkLog.cp(libTag, "Call c method. m:" + methodName + "pn: " + argvs.length);
            FsSdkBasic.getInstance().setDataPoint(null,
                                                  libTag,
                                                  "AppCallCMethod",
                                                  methodName,
                                                  "");
            try {
                int li = argvs.length;
                // Parameter types are the exact runtime classes of the arguments, so the plugin
                // method must declare those same classes; an Integer argument will not match an
                // int parameter, and a null argument throws inside the try, which gives -1.
                Class[] parameterTypes = new Class[li];
                for (int i = 0; i < li; i++) {
                    parameterTypes[i] = argvs[i].getClass();
                }
                Method method = pluginClass.getMethod(methodName, parameterTypes);
                // The plugin method's own return value is discarded; 0 only means that no
                // exception was thrown.
                method.invoke(pluginInstance, argvs);
                result = 0;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 插件初始化
     */
    private static boolean initPlugin() {
        // Returns false when reflection on the plugin's init throws; on success the parked pay
        // request is replayed first, then the parked channel request.
        boolean result = true;
        try {
            // The plugin must expose a public init(float); it receives 6.0 here.
            Method method = pluginClass.getMethod("init", float.class);
            method.invoke(pluginInstance, 6.0F);

            // 如果有挂起的支付任务，则开始执行
            if (pendingOrder != null && pendingPayListener != null) {
                // Replay runs after init, so pay sees state 3 and reaches the plugin; the parked
                // order always uses the default channel -1, whatever channel was first requested.
                pay(-1,
                    pendingOrder,
                    pendingPayListener);
                // Cleared after replay so that a later initPlugin run, from init called again in
                // state 3, does not pay the same order twice.
                pendingOrder = null;
                pendingPayListener = null;
            }

            // 如果有挂起的获取通道信息任务，则开始执行
            if (pendingChannelsListener != null) {
                fetchPayChannels(pendingChannelsListener);
                pendingChannelsListener = null;
            }
        } catch (Exception e) {
            // 恢复为未加载状态
            state = 1;

            // 挂起的支付任务会执行失败
            if (pendingOrder != null && pendingPayListener != null) {
                // State has just gone back to 1, so a later init starts a fresh load; each parked
                // request is failed with code 1 through its own new CallbackThread.
                new CallbackThread().postCallbackNotify(
                        pendingPayListener,
                        "onPayFailure",
                        new Object[] {
                                1,
                                "调用插件初始化接口失败"
                        });
                pendingOrder = null;
                pendingPayListener = null;
            }
            // 挂起的获取通道信息任务会执行失败
            if (pendingChannelsListener != null) {
                new CallbackThread().postCallbackNotify(
                        pendingChannelsListener,
                        "onFetchPayChannelsFailure",
                        new Object[] {
                                1,
                                "调用插件初始化接口失败"
                        });
                pendingChannelsListener = null;
            }
            result = false;
        }
        return result;
    }

    /**
     * 获取支付通道信息
     */
    public static void fetchPayChannels(final OnFetchPayChannelsListener listener) {
        // The listener itself is passed to the plugin's fetchPayChannels(Object), and the plugin
        // answers through it. During loading only one listener is parked, so a second call in
        // state 2 replaces the first.
        if (state == 3) {
            FsSdkLog.cp(libTag, "Call getChannels.");
            FsSdkBasic.getInstance().setDataPoint(null,
                                                  libTag,
                                                  "CallGetChannels",
                                                  "",
                                                  "");
            try {
                Method method = pluginClass.getMethod("fetchPayChannels", Object.class);
                method.invoke(pluginInstance, listener);
            } catch (Exception e) {
                // Code 2: the plugin is loaded, but the method lookup or the plugin method threw.
                callbackThread.postCallbackNotify(
                        listener,
                        "onFetchPayChannelsFailure",
                        new Object[] {
                                2,
                                "执行插件方法失败"
                        });
            }
        } else if (state == 2) {
            // 记录挂起任务
            pendingChannelsListener = listener;
        } else {
            // 执行失败
            callbackThread.postCallbackNotify(
                    listener,
                    "onFetchPayChannelsFailure",
                    new Object[] {
                            1,
                            "支付插件未加载"
                    });
        }
    }

    /**
     * Behaviour depends on state: in state 1 it starts an asynchronous load and returns at once,
     * in state 3 it reruns plugin init and replays anything parked, and in state 2 it only logs.
     */
    public static void init() {
        FsSdkLog.cp(libTag, "Call init.");
        FsSdkBasic.getInstance().setDataPoint(null,
                                              libTag,
                                              "CallInit",
                                              "",
                                              "");
        if (state == 1) {
            // State becomes 2 before the load starts, so requests made before the notifier fires
            // are parked for replay.
            state = 2;
            PayClassLoadNotify plugNotify = new PayClassLoadNotify();
            // FsSdkBasic loads the named class from the plugin jar, and PayClassLoadNotify.result
            // receives the outcome.
            FsSdkBasic.getInstance().loadPlugJar("openpayment",
                                                 "com.mellario.free.FreePaymentReal",
                                                 plugNotify);
        } else {
            if (state == 3) {
                // 初始化插件
                if (initPlugin()) {
                    FsSdkLog.cp(libTag, "Initialize plugin success.");
                    FsSdkBasic.getInstance().setDataPoint(null,
                                                          libTag,
                                                          "InitPluginSuccess",
                                                          "",
                                                          "");
                } else {
                    FsSdkLog.cp(libTag, "Initialize plugin fail.");
                    FsSdkBasic.getInstance().setDataPoint(null,
                                                          libTag,
                                                          "InitPluginFail",
                                                          "",
                                                          "");
                }
            } else {
                FsSdkLog.cp(libTag, "class is loading.");
                FsSdkBasic.getInstance().setDataPoint(null,
                                                      libTag,
                                                      "PluginLoading",
                                                      "",
                                                      "");
            }
        }
    }

    /**
     * 按指定的支付通道进行消费
     * 
     * @param channelCode : 支付通道
     * @param orderInfo : 订单详细信息
     * @param payListener : 支付结果监听器
     */
    public static void pay(final int channelCode ,final PayOrder orderInfo, final OnPayListener payListener) {
        // The order must be non-null, with an amount of zero or more and a non-empty title;
        // otherwise the listener gets code 9, and nothing is parked or sent.
        if (orderInfo == null ||
                orderInfo.payAmount < 0 ||
                orderInfo.title == null ||
                orderInfo.title.length() == 0) {
            FsSdkLog.cp(libTag, "Call startPayment method error: params error.");
            callbackThread.postCallbackNotify(
                    payListener,
                    "onPayFailure",
                    new Object[] {
                            9,
                            "参数无效，请检查金额和订单标题"
                    });
        } else {
            if (state == 3) {
                FsSdkLog.cp(libTag, "Call pay.");
                // The data point carries the channel and amount as text; for example, channel -1
                // and amount 600 become "-1" and "600".
                FsSdkBasic.getInstance().setDataPoint(null,
                                                      libTag,
                                                      "CallStartPayment",
                                                      String.valueOf(channelCode),
                                                      orderInfo.payAmount + "");
                try {
                    // The plugin must expose a public pay(int, Object, Object); the order and
                    // listener are handed over, and the plugin reports its result through the
                    // listener.
                    Method method = pluginClass.getMethod("pay",int.class,Object.class, Object.class);
                    method.invoke(pluginInstance,channelCode, orderInfo, payListener);
                } catch (Exception e) {
                    // Code 2, with the exception's message appended to the text.
                    callbackThread.postCallbackNotify(
                            payListener,
                            "onPayFailure",
                            new Object[] {
                                    2,
                                    "执行插件方法失败：" + e.getMessage()
                            });
                    e.printStackTrace();
                }
            } else {
                // In state 2 this order and listener replace any earlier parked pair, and
                // initPlugin replays them once loading succeeds.
                if (state == 2) {
                    // 记录挂起任务
                    pendingOrder = orderInfo;
                    pendingPayListener = payListener;
                }
                // 执行失败
                callbackThread.postCallbackNotify(
                        payListener,
                        "onPayFailure",
                        new Object[] {
                                1,
                                "支付插件未加载"
                        });
            }
        }
    }


    /**
     * 使用默认通道(-1)进行一次消费支付
     * 
     * @param orderInfo : 订单详细信息
     * @param payListener : 支付结果监听器
     */
    public static void pay(final PayOrder orderInfo, final OnPayListener payListener) {
        // Channel -1 is also the channel initPlugin uses when it replays a parked order.
        pay(-1,orderInfo,payListener);
    }

    /**
     * 回调执行器，在新线程中通过反射调用回调对象的方法
     */
    static class CallbackThread {
        /**
         * Each notice gets its own new thread, so callbacks arrive off the caller's thread, with
         * no set order between them.
         */
        public void postCallbackNotify(final Object target,
                                       final String methodName,
                                       final Object[] argvs) {
            new Thread() {
                @Override
                public void run() {
                    // 在回调线程中建立消息循环
                    Looper.prepare();
                    // A null target skips the call, but the thread still enters its message loop.
                    if (target != null) {
                        Class targetClass = target.getClass();
                        try {
                            Method[] ms = targetClass.getDeclaredMethods();
                            Class[] parameterTypes = null;
                            // Parameter types are matched by name only: if several declared
                            // methods share the name, the last one returned wins, and if none
                            // matches, null types make getMethod look for a no-argument method.
                            for (int i = 0; i < ms.length; i++) {
                                if (ms[i].getName().equals(methodName)) {
                                    parameterTypes = ms[i].getParameterTypes();
                                }
                            }
                            // getMethod needs a public method, and the argument array must fit its
                            // parameters; for example, (1, message) fits an (int, String) method.
                            // Any mismatch is silently dropped.
                            Method method = targetClass.getMethod(methodName, parameterTypes);
                            method.invoke(target, argvs);
                        } catch (Exception e) {
                        }
                    }
                    // loop keeps this thread running, so handlers created inside the callback can
                    // still receive messages.
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * 支付类加载器的回调接口实现类，用于初始化真实支付类并调用初始化方法
     */
    private static class PayClassLoadNotify implements ClassLoadNotify {
        @Override
        public void result(String plugName, long result, Class plugClass, Object plugObj) {
            if (plugClass == null || plugObj == null) {
                FsSdkLog.cp(libTag, "Load plugin fail.");
                FsSdkBasic.getInstance().setDataPoint(null,
                                                      libTag,
                                                      "LoadPluginFail",
                                                      "",
                                                      "");
            } else {
                // 记录插件加载信息
                state = 3;
                // State is set to 3 before initPlugin, so replayed requests reach the plugin
                // instead of being parked again; initPlugin puts it back to 1 if the init call
                // fails.
                pluginClass = plugClass;
                pluginInstance = plugObj;

                // 初始化插件
                if (FreePayment.initPlugin()) {
                    FsSdkLog.cp(libTag, "Initialize plugin success.");
                    FsSdkBasic.getInstance().setDataPoint(null,
                                                          libTag,
                                                          "InitPluginSuccess",
                                                          "",
                                                          "");
                } else {
                    FsSdkLog.cp(libTag, "Initialize plugin fail.");
                    FsSdkBasic.getInstance().setDataPoint(null,
                                                          libTag,
                                                          "InitPluginFail",
                                                          "",
                                                          "");
                }
            }
        }
    }
}
