package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK下载完成、尚未安装的应用
 */
public final class DownloadedAppManager {
	private static DownloadedAppManager instance;
	private final List<AdInfo> apps = new ArrayList<AdInfo>();

	private DownloadedAppManager() {
	}

	public static synchronized DownloadedAppManager getInstance() {
		if (instance == null) {
			instance = new DownloadedAppManager();
		}
		return instance;
	}

	public synchronized AdInfo findByPackage(String pkg) {
		for (AdInfo ad : apps) {
			if (TextUtils.equals(ad.appPackageName, pkg)) {
				return ad;
			}
		}
		return null;
	}

	public synchronized void addDownloadedApp(Context context, AdInfo ad) {
		if (findByPackage(ad.appPackageName) == null) {
			apps.add(ad);
		}
	}

	public synchronized void removeByPackage(Context context, String pkg) {
		apps.remove(findByPackage(pkg));
	}

	/** 应用已真正安装，不再是待安装的下载 */
	public void onAppInstalled(Context context, String pkg) {
		removeByPackage(context, pkg);
	}
}
