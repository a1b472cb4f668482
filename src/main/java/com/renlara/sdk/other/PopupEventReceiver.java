/*
 * Forwards popup-related broadcasts to its PopupAdView. Close finishes the activity only in
 * windowed mode, screen-off pauses the display and user-present resumes it.
 */
package com.renlara.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 弹窗事件接收器，用于接收屏幕亮灭等.
 */
class PopupEventReceiver extends BroadcastReceiver {

	final PopupAdView popup;

	PopupEventReceiver(PopupAdView popup) {
		this.popup = popup;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// In full screen the close action matches neither later branch, so it does nothing.
		if (action.equals("com.renlara.popup.action.close") && !popup.fullScreen) {// 窗口样式有关闭按钮的情况
			popup.activity.finish();
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			popup.pauseDisplay();
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			popup.resumeDisplay();
		}
	}
}
