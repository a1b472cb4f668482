/*
 * Static entry point of the popup ad module: init, open, the listener and Back settings, destroy
 * and close go to one shared PopupAdImpl, which works on the AdCache singleton. init must run
 * before open, since open throws when the cache is not initialized. setPlatformId and getPopupView
 * bypass the delegate and use SdkManager directly.
 */
package com.renlara.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.renlara.sdk.other.AdConfig;
import com.renlara.sdk.other.PopupAdDelegate;
import com.renlara.sdk.other.PopupAdImpl;
import com.renlara.sdk.other.PopupAdView;
import com.renlara.sdk.other.SdkManager;

/**
 * 弹出广告模块
 *
 */
public class RenlaraPopupAd {
	/**
	 * A single delegate instance serves every static call, so settings made through one call stay
	 * visible to the others.
	 */
	private static PopupAdDelegate delegate = new PopupAdImpl();
	
	/**
	 * 初始化弹出广告模块
	 * 
	 * @param context context
	 */
	public static void init(Context context){
		delegate.init(context);
	}
	
	/**
	 * 显示弹出广告
	 *
	 * @param context Activity
	 * @param renlaraListener RenlaraPopupAdListener
	 */
	public static void open(Context context, RenlaraPopupAdListener renlaraListener){
        delegate.open(context, renlaraListener);
    }
	
	/**
	 * 设置广告弹出窗口 关闭事件
	 * 
	 * @param renlaraListener RenlaraPopupAdListener
	 */
	public static void setOnCloseListener(RenlaraPopupAdListener renlaraListener){
		delegate.setOnCloseListener(renlaraListener);
	}
	
	/**
	 * 设置按返回键关闭广告
	 */
	public static void setCloseableOnBackPressd(boolean closeable){
		delegate.setCloseableOnBackPressed(closeable);
	}
	
	/**
	 * 释放资源
	 * 
	 * @param context Context
	 */
	public static void destroy(Context context){
		delegate.destroy(context);
	}
	
	/**
	 * 手动关闭弹出广告
	 */
	public static void close(Context context){
		delegate.close(context);
	}
	
	/**
	 * 设置平台ID
	 * 
	 * @param platformId 平台ID
	 */
	public static void setPlatformId(String platformId){
		// The id is stored on the SdkManager singleton rather than on the delegate.
		SdkManager.getInstance().setRenlaraId(platformId);
	}
	
	/**
	 * 为不需要弹窗的Activity获取对应广告View引用
	 * 
	 * @param activity Activity
	 * @return 广告开关关闭时为 null
	 */
	public static View getPopupView(Activity activity){
		PopupAdView popupAdView = null;
		AdConfig adConfig = SdkManager.getInstance().getAdConfig();
		// A view is built only when the config switch equals 1; any other value returns null. The
		// PopupAdView gets true here, while the popup activity builds its own with false.
		if (adConfig.switchEnabled == 1){
			popupAdView = new PopupAdView(activity, true);
		}
		return popupAdView;
	}
}
