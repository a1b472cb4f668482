package com.mellario.freesky.dynamicload;

/**
 * 插件类加载结果的回调接口
 */
public interface ClassLoadNotify {
    void result(String plugName, long result, Class plugClass, Object plugObj);
}
