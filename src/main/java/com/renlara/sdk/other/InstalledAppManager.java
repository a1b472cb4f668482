/*
 * Keeps one process-wide cached list of installed apps, built lazily from the PackageManager on
 * the first getInstalledApps call. Each entry records name, package, version, a renlara_id read
 * from RenlaraPrefs, and whether the app carries the SDK. The list is then kept current by
 * onPackageAdded and onPackageRemoved. Those two only change a list that already exists, so a
 * list-building call must come first for them to take effect. All list access goes through
 * synchronized methods on the singleton.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renlara.sdk.receiver.RenlaraStateReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取已安装应用信息.
 */
public class InstalledAppManager {

	/**
	 * Starts as null. It stays null until getInstalledApps runs, and the add and remove paths
	 * check for that.
	 */
	private List<AppInfo> installedApps;

	private InstalledAppManager() {
	}

	private static InstalledAppManager instance;

	public static synchronized InstalledAppManager getInstance() {
		if (instance == null) {
			instance = new InstalledAppManager();
		}
		return instance;
	}

	/** 既不是更新过的系统应用，也不是系统应用时返回true */
	private boolean isUserApp(ApplicationInfo app) {
		// An app counts as a user app only when neither flag is set. An updated system app
		// therefore counts as a system app.
		boolean fUpdated = (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
		boolean fSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		return !fUpdated && !fSystem;
	}

	private AppInfo buildAppInfo(Context context, ApplicationInfo appInfo, PackageManager pm) {
		AppInfo ai = new AppInfo();
		ai.appName = appInfo.loadLabel(pm).toString();
		ai.packageName = appInfo.packageName;
		// hasSdk becomes 1 as soon as a stored renlara_id exists for the package; otherwise the
		// receiver scan below may still set it.
		ai.renlaraId = getRenlaraId(context, appInfo.packageName);
		ai.hasSdk = null == ai.renlaraId ? 0 : 1;
		try {
			PackageInfo pInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_RECEIVERS);
			ai.version = pInfo.versionName;
			ai.versionCode = pInfo.versionCode;
			// This matches by substring on the receiver class name. Any receiver whose name
			// contains RenlaraStateReceiver's simple name counts as the SDK being present.
			if (ai.hasSdk == 0 && null != pInfo.receivers) {
				for (ActivityInfo ainfo : pInfo.receivers) {
					if (ainfo.name.contains(RenlaraStateReceiver.class.getSimpleName())) {
						ai.hasSdk = 1;// 没有id时，通过manifest中的receiver查找。
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ai;
	}

	private synchronized boolean removeAppByPackage(String pkg) {
		if (null != installedApps) {
			for (AppInfo ai : installedApps) {
				if (ai.packageName.equals(pkg)) {
					// Removing inside the for-each is safe here only because the method returns at
					// once, before the iterator advances again.
					return installedApps.remove(ai);
				}
			}
		}
		return false;
	}

	private synchronized boolean addApp(Context context, String pkg) {
		if (null != installedApps) {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
				AppInfo ai = buildAppInfo(context, applicationInfo, pm);
				// The duplicate check relies on AppInfo's equals. Entries added here never get
				// isSystemApp set, unlike entries from the full scan.
				if (!installedApps.contains(ai)) {
					return installedApps.add(ai);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private String getRenlaraId(Context context, String pkg) {
		return RenlaraPrefs.getStringPref(context, pkg, "renlara_id");
	}

	/** 根据包名查找应用信息 */
	public synchronized AppInfo findApp(Context context, String pkg) {
		List<AppInfo> appInfos = getInstalledApps(context);
		for (AppInfo ai : appInfos) {
			if (ai.packageName.equals(pkg)) {
				return ai;
			}
		}
		return null;
	}

	/** 获取已安装应用列表 */
	public synchronized List<AppInfo> getInstalledApps(Context context) {
		// An empty list, including one emptied by removals, triggers a full rescan. The returned
		// list is the cached field itself, so callers share it.
		if (null == installedApps) {
			installedApps = new ArrayList<AppInfo>();
		}
		if (installedApps.isEmpty()) {
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			AppInfo ai;
			for (ApplicationInfo applicationInfo : applicationInfos) {
				ai = buildAppInfo(context, applicationInfo, packageManager);
				if (!isUserApp(applicationInfo)) {
					ai.isSystemApp = 1;
				}
				installedApps.add(ai);
			}
		}
		return installedApps;
	}

	public void onPackageAdded(Context context, String pkg) {
		addApp(context, pkg);
	}

	public void onPackageRemoved(Context context, String pkg) {
		removeAppByPackage(pkg);
	}

}
