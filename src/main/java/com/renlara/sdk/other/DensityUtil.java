package com.renlara.sdk.other;

import android.content.Context;

import java.util.Locale;

public final class DensityUtil {
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 应用大小（字节数）显示为 MB；不是数字时原样显示 */
	public static String formatSize(String appSize) {
		try {
			return String.format(Locale.US, "%.1fMB", Long.parseLong(appSize.trim()) / 1048576f);
		} catch (NumberFormatException e) {
			return appSize;
		}
	}
}
