/*
 * Builds and sizes the popup window for RenlaraPopupActivity: on creation it hides the title and
 * status bar, styles a dimmed translucent window, sets a centered PopupAdView and sizes it. A
 * configuration change resizes it again and pushes the window attributes. updateLayoutParams reads
 * popupView, so setupContentView must run first.
 */
package com.renlara.sdk.other;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renlara.sdk.RenlaraPopupActivity;

public class PopupActivityImpl implements PopupActivityDelegate {
	private PopupAdView popupView;
	
	/**
	 * Popup size is baseSize scaled over 320: tablets get a square at 310, phones 420 by 280. For
	 * example baseSize 640 gives 620 by 620 on a tablet and 840 by 560 on a phone.
	 */
	private void updateLayoutParams(boolean isOrientationChanged, RenlaraPopupActivity activity){
		boolean isTablet = RenlaraPrefs.isTablet(activity);
		int baseSize = RenlaraPrefs.getBaseSize(activity);
		int width = RenlaraPrefs.getScreenWidth(activity);
		int height = RenlaraPrefs.getScreenHeight(activity);
		
		WindowManager.LayoutParams param = activity.getWindow().getAttributes();
		param.width = width;  //默认全屏
		param.height = height;
		
		final int TABLET_SIDE = 310;
		final int PHONE_WIDTH = 420;
		final int PHONE_HEIGHT = 280;
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupView.getLayoutParams();
		lp.width = isTablet ? baseSize*TABLET_SIDE/320 : baseSize*PHONE_WIDTH/320;
		lp.height = isTablet ? baseSize*TABLET_SIDE/320 : baseSize*PHONE_HEIGHT/320;
		
		// In onCreate the decor view is not yet added to the window manager, so the update is made
		// only on a configuration change.
		if (isOrientationChanged){
			activity.getWindowManager().updateViewLayout(activity.getWindow().getDecorView(), param);
		}
	}
	
	private void setupContentView(RenlaraPopupActivity activity){
		popupView  = new PopupAdView(activity, false);
		activity.setContentView(popupView);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popupView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		lp.bottomMargin = DensityUtil.dpToPx(activity, 8.0f);
	}
	
	private void setupWindowStyle(RenlaraPopupActivity activity){
		activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();

		//*** begin 透明度
		params.format = PixelFormat.RGBA_8888;
		
		//透明值
		params.alpha = 0.95f;
		//暗度
		params.dimAmount = 0.5f;
		//***  end 透明度
		
		params.gravity =  Gravity.CENTER;

		// FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach windows behind it;
		// FLAG_DIM_BEHIND applies the dimAmount above.
		params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	}
	
	@Override
    public void onConfigChanged(Configuration newConfig, final RenlaraPopupActivity activity) {
        updateLayoutParams(true, activity);
        if (popupView != null){
        	popupView.onConfigurationChanged(newConfig);
        }
    }

	@Override
	public void onActivityCreated(final RenlaraPopupActivity activity) {
		//no title activity
		// 1、设置隐藏当前窗口title
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 2、设置隐藏当前窗口的状态栏
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//setup
		activity.getIntent().setExtrasClassLoader(AdInfo.class.getClassLoader());
		
		// requestWindowFeature must precede setContentView, so window setup comes before
		// setupContentView.
		setupWindowStyle(activity);
		setupContentView(activity);
		updateLayoutParams(false, activity);
	}

	@Override
	public void onActivityDestroyed(RenlaraPopupActivity activity) {
	}

	@Override
	public boolean canGoBack() {
		// AdCache also stores the Back setting from RenlaraPopupAd.setCloseableOnBackPressd.
		return AdCache.getInstance().canGoBack();
	}
}
