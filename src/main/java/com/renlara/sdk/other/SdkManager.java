package com.renlara.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SDK的全局状态：平台ID、服务器下发的配置与时间差、下次广告请求附带的过滤列表
 */
public final class SdkManager {
	private static SdkManager instance;
	private String renlaraId;
	private AdConfig adConfig = new AdConfig();
	private long timeOffset;
	private AdRequestFilter filter = newFilter();

	private SdkManager() {
	}

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	public void setRenlaraId(String platformId) {
		renlaraId = platformId;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	/** 服务器时间减去本机时间，单位秒 */
	public long getTimeOffset() {
		return timeOffset;
	}

	/** 记录广告任务ID，随下一次广告请求发送 */
	public synchronized void addFilterEntry(String taskId, boolean effective) {
		(effective ? filter.effective : filter.ineffective).add(taskId);
	}

	/** 取出当前的过滤列表并重新开始记录 */
	synchronized AdRequestFilter takeFilter() {
		AdRequestFilter taken = filter;
		filter = newFilter();
		return taken;
	}

	private static AdRequestFilter newFilter() {
		AdRequestFilter f = new AdRequestFilter();
		f.effective = new ArrayList<String>();
		f.ineffective = new ArrayList<String>();
		return f;
	}

	/** 向服务器请求配置（在后台线程执行）；服务器要求时上报已安装应用列表 */
	void fetchConfig(Context context) {
		SharedPreferences prefs = RenlaraPrefs.prefs(context);
		AppRequest request = new AppRequest();
		request.platformId = renlaraId;
		request.packageName = context.getPackageName();
		request.deviceInfo = collectDeviceInfo(context);
		request.deviceSign = prefs.getString("device_sign", null);
		try {
			ConfigResponse response = AdRequester.post("config", request, ConfigResponse.class);
			if (response.config != null) {
				adConfig = response.config;
			}
			if (response.serverTime != null) {
				timeOffset = response.serverTime - System.currentTimeMillis() / 1000;
			}
			prefs.edit().putString("device_sign", response.deviceSign).putString("renlara_id", renlaraId).apply();
			if (response.sendAppList != null && response.sendAppList == 1) {
				AppListRequest apps = new AppListRequest();
				apps.appList = InstalledAppManager.getInstance().getInstalledApps(context);
				apps.refreshStatus(context);
				AdRequester.post("applist", apps, null);
			}
		} catch (IOException e) {
			Log.w("SdkManager", "config not fetched", e);
		}
	}

	private static DeviceInfo collectDeviceInfo(Context context) {
		DeviceInfo info = new DeviceInfo();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		info.manufacturer = Build.MANUFACTURER;
		info.osId = 1;
		info.osVersion = Build.VERSION.RELEASE;
		info.screenSize = metrics.widthPixels + "x" + metrics.heightPixels;
		info.screenDensity = String.valueOf(metrics.density);
		info.screenPixelMetric = String.valueOf(metrics.densityDpi);
		info.timeZone = TimeZone.getDefault().getID();
		info.country = Locale.getDefault().getCountry();
		info.language = Locale.getDefault().getLanguage();
		info.cpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
		info.deviceName = Build.DEVICE;
		info.refreshStatus(context);
		return info;
	}
}
