/*
 * Hooks RenlaraPopupActivity forwards its lifecycle to, plus canGoBack, which decides whether Back
 * closes the popup.
 */
package com.renlara.sdk.other;

import android.content.res.Configuration;

import com.renlara.sdk.RenlaraPopupActivity;

/**
 * 弹出广告 Activity
 *
 */
public interface PopupActivityDelegate {
	
	void onConfigChanged(Configuration newConfig, RenlaraPopupActivity activity);
	
	void onActivityCreated(RenlaraPopupActivity activity);
	
	void onActivityDestroyed(RenlaraPopupActivity activity);
	
	boolean canGoBack();
}
