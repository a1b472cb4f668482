/*
 * Hosts the popup ad screen by passing its lifecycle events to a PopupActivityImpl, which builds
 * the window on creation, resizes it on configuration changes and decides whether Back may close
 * it.
 */
package com.renlara.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renlara.sdk.other.AdCache;
import com.renlara.sdk.other.PopupActivityDelegate;
import com.renlara.sdk.other.PopupActivityImpl;

/**
 * 弹出广告Activity
 */
public class RenlaraPopupActivity extends Activity {
	private PopupActivityDelegate popupDelegate = new PopupActivityImpl(); 
	
	
	@Override
	public void finish() {
		// finish() and onDestroy() both notify the delegate, so onActivityDestroyed can be reached
		// twice for one close.
		popupDelegate.onActivityDestroyed(this);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored unless AdCache, through the delegate, reports that closing by Back is
		// allowed.
		if (popupDelegate != null && popupDelegate.canGoBack()){
			super.onBackPressed();
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        popupDelegate.onConfigChanged(newConfig, this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popupDelegate.onActivityCreated(this);
    }

	@Override
	protected void onDestroy() {
		popupDelegate.onActivityDestroyed(this);
		// Whatever listener was set through RenlaraPopupAd.setOnCloseListener gets onSucceed on
		// every destroy.
		RenlaraPopupAdListener closeListener = AdCache.getInstance().getCloseListener();
        if (closeListener != null){
        	closeListener.onSucceed();
        }
		super.onDestroy();
	}
}
