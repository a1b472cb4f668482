package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class SystemUtils {
	/** 可调试的应用以测试模式请求 */
	public static boolean isTestMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
