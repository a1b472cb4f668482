/*
 * Carries out each popup operation by handing it to the AdCache singleton.
 */
package com.renlara.sdk.other;

import android.content.Context;

import com.renlara.sdk.RenlaraPopupAdListener;

public class PopupAdImpl implements PopupAdDelegate {

	@Override
	public void init(Context context) {
		AdCache.getInstance().init(context);
	}
	
	@Override
	public void open(Context context, RenlaraPopupAdListener renlaraListener) {
		// Opening before init throws a RuntimeException whose message asks callers to call
		// RenlaraPopupAd.init in the launch activity's onCreate.
		if(!AdCache.getInstance().isInitialized()){
			throw new RuntimeException("请在 启动ACTIVITY 的 onCreate()方法中调用 RenlaraPopupAd.init();方法。");
		}
		AdCache.getInstance().openPopup(context, renlaraListener);
	}
	
	@Override
	public void setOnCloseListener(RenlaraPopupAdListener renlaraListener) {
		AdCache.getInstance().setCloseListener(renlaraListener);
	}
	 
	@Override
	public void setCloseableOnBackPressed(boolean closeable) {
		AdCache.getInstance().setCloseableOnBackPressed(closeable);
	}

	@Override
	public void destroy(Context context) {
		AdCache.getInstance().destroy(context);
	}

	@Override
	public void close(Context context) {
		// Closes from code, unlike Back, which RenlaraPopupActivity checks through canGoBack.
		AdCache.getInstance().closePopup(context);
	}
}
