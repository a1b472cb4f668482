/*
 * Routes package and SDK broadcasts to the app managers, dispatching on the intent action. For
 * install and replace, it updates InstalledAppManager, PackageStateManager and
 * DownloadedAppManager in that order. For removal, it updates PackageStateManager first and then
 * InstalledAppManager. It also handles two custom SDK actions, state change and clear notice.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 处理应用包状态改变的广播.
 */
public class PackageChangeReceiver implements IntentHandler {

	@Override
	public void handleIntent(Context context, Intent intent) {
		if (null == intent) {
			return;
		}
		String action = intent.getAction();
		// 去掉 "package:" 前缀
		String packageName = intent.getDataString().substring(8);
		if (!TextUtils.isEmpty(packageName)) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				InstalledAppManager.getInstance().onPackageAdded(context, packageName);
				PackageStateManager.getInstance().onPackageInstalled(context, packageName);
				DownloadedAppManager.getInstance().onAppInstalled(context, packageName);
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				InstalledAppManager.getInstance().onPackageAdded(context, packageName);
				PackageStateManager.getInstance().onPackageReplaced(context, packageName);
				DownloadedAppManager.getInstance().onAppInstalled(context, packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				PackageStateManager.getInstance().onPackageRemoved(context, packageName);
				// This runs after PackageStateManager has been told of the removal, so the cached
				// installed-app entry is still present during that call.
				InstalledAppManager.getInstance().onPackageRemoved(context, packageName);
			} else if ("com.renlara.sdk.action.STATE_CHANGE".equals(action)) {
				String type = intent.getStringExtra("com.renlara.extra.receive.action.type");
				String sender = intent.getStringExtra("com.renlara.extra.sender.packagename");
				if ("com.renlara.extra.install.app".equals(type)) {// 安装
					// An install request is acted on only when it was sent by this same app.
					if (context.getPackageName().equals(sender)) {
						PackageStateManager.getInstance().installOrOpenApp(context, packageName);
					}
				} else if ("com.renlara.extra.remove.app".equals(type)) {// 卸载
					// A removal request is the reverse: it is acted on only when it came from a
					// different app.
					if (!context.getPackageName().equals(sender)) {
						DownloadedAppManager.getInstance().removeByPackage(context, packageName);
					}
				}
			} else if ("com.renlara.sdk.action.CLEAR_NOTICE".equals(action)) {
				PackageStateManager.getInstance().clearNotice(context, packageName);
			}
		}
	}
}
