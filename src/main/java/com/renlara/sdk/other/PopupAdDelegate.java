/*
 * Operations behind the static RenlaraPopupAd methods: init, open with a result listener, close
 * listener, Back behavior, destroy and manual close.
 */
package com.renlara.sdk.other;

import android.content.Context;

import com.renlara.sdk.RenlaraPopupAdListener;

/**
 * Renlara 弹出广告相关方法处理
 *
 */
public interface PopupAdDelegate {

	void init(Context context);
	
    void open(Context context, RenlaraPopupAdListener renlaraListener);
    
    void setOnCloseListener(RenlaraPopupAdListener renlaraListener);
    
    void setCloseableOnBackPressed(boolean closeable);
    
    void destroy(Context context);
    
    void close(Context context);
}
