package com.renlara.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/**
 * SDK的偏好设置、屏幕尺寸和系统操作
 */
public final class RenlaraPrefs {

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("renlara_sdk", Context.MODE_PRIVATE);
	}

	/** 读取指定应用中本SDK的设置，读不到时为 null */
	public static String getStringPref(Context context, String pkg, String key) {
		try {
			return prefs(context.createPackageContext(pkg, 0)).getString(key, null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showToast(final Context context, final String message) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
	}

	public static void openApp(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 弹窗尺寸的基准（320个单位的像素数）：最宽的弹窗为420个单位，正好占满屏幕较短的一边 */
	public static int getBaseSize(Context context) {
		return Math.min(getScreenWidth(context), getScreenHeight(context)) * 320 / 420;
	}

	/** 平板上的方形弹窗显示主大图（竖版），手机上的宽弹窗显示横版 */
	public static boolean isMainAdEnabled(Context context) {
		return isTablet(context);
	}
}
