/*
 * Tracks advertised apps through download, install, replacement and removal, and posts the
 * matching notifications. A process-wide singleton keeps historyAds, a list persisted through
 * PrefsListStore under HISTORY_KEY and read lazily by loadHistory before lookups and changes.
 * currentAd holds the item last taken out of history on install, so a later removal can put it
 * back. Notifications for a package share the id appPackageName.hashCode(), so a newer one
 * replaces an older one and clearNotice removes either.
 */
package com.renlara.sdk.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renlara.sdk.receiver.RenlaraStateReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageStateManager {
	private PrefsListStore historyStore = new PrefsListStore();
	private static final String HISTORY_KEY = "com.renlara.popup.key.ads.history";
	private static PackageStateManager instance;
	private List<AdInfo> pendingAds = new ArrayList<AdInfo>();
	private List<AdInfo> historyAds = new ArrayList<AdInfo>();
	private boolean historyLoaded;
	/**
	 * Set by onPackageInstalled and never cleared; onPackageRemoved re-adds this item without
	 * comparing it to the removed package name.
	 */
	private AdInfo currentAd;

	private PackageStateManager() {
	}

	/**
	 * Only packages already recorded by DownloadedAppManager get a notification; unknown names do
	 * nothing.
	 */
	public void notifyAdReady(Context context, String appPackageName) {
		AdInfo item = DownloadedAppManager.getInstance().findByPackage(appPackageName);
		if (item != null) {
			showReadyNotification(context, item);
		}
	}

	/**
	 * Marks the history entry for the package with state 5 and persists the list; packages not in
	 * history are ignored.
	 */
	public void onPackageReplaced(Context context, String appPackageName) {
		loadHistory(context);
		AdInfo item = findInHistory(appPackageName);
		if (item != null) {
			item.state = 5;
			saveHistory(context);
		}
	}

	/**
	 * With no earlier install nothing happens; repeated calls add the same item again, because
	 * addToHistory does not check for duplicates.
	 */
	public void onPackageRemoved(Context context, String appPackageName) {
		if (currentAd != null) {
			currentAd.state = 5;
			addToHistory(context, currentAd);
		}
	}

	/**
	 * Linear search returning the first entry whose package name matches, compared null-safely
	 * with TextUtils.equals.
	 */
	private AdInfo findInHistory(String packageName) {
		if (historyAds != null){
			for (AdInfo info : historyAds) {
				if(TextUtils.equals(info.appPackageName, packageName)){
					return info;
				}
			}
		}
		return null;
	}


	public static synchronized PackageStateManager getInstance() {
		if (instance == null) {
			instance = new PackageStateManager();
		}
		return instance;
	}

	/**
	 * The matching item is reset to state 0, remembered as currentAd and removed from the saved
	 * history.
	 */
	public void onPackageInstalled(Context context, String appPackageName) {
		loadHistory(context);
		AdInfo item = findInHistory(appPackageName);
		if (item != null) {
			item.state = 0;
			currentAd = item;
			removeFromHistory(context, item);
		}
	}

	/** 读回此前进程保存的历史记录，只读一次 */
	private void loadHistory(Context context) {
		synchronized (historyAds) {
			if (!historyLoaded) {
				// Setting the flag before reading means the stored list is merged at most once per
				// process, so later calls never duplicate its entries.
				historyLoaded = true;
				historyAds.addAll(historyStore.loadList(context, HISTORY_KEY));
			}
		}
	}

	private void saveHistory(Context context) {
		historyStore.saveList(context,//
				HISTORY_KEY, historyAds);
	}

	/**
	 * True only when filePath is non-empty and names an existing file.
	 */
	private boolean hasLocalFile(AdInfo item){
		boolean result = false;
		if(!TextUtils.isEmpty(item.filePath)){
			File file = new File(item.filePath);
			result = file.exists();
		}
		return !TextUtils.isEmpty(item.filePath) && result;
	}

	private void installDownloadedApp(Context context, AdInfo item) {
		if(hasLocalFile(item)){
			// With the file present, the install-open event is reported, installation starts, the
			// app is recorded as downloaded, and a STATE_CHANGE broadcast of type remove.app
			// carries the package URI and this app's package name.
			reportInstallOpen(context, item);

			// internal install
			RenlaraPrefs.installApk(context, item.filePath);

			// add installed app
			DownloadedAppManager.getInstance().addDownloadedApp(context, item);

			// broadcast
			Intent intent = new Intent("com.renlara.sdk.action.STATE_CHANGE");
			intent.setData(Uri.parse("package:" + item.appPackageName));
			intent.putExtra("com.renlara.extra.receive.action.type", "com.renlara.extra.remove.app");
			intent.putExtra("com.renlara.extra.sender.packagename", context.getPackageName());
			context.sendBroadcast(intent);
		}else{
			// Without the file, the user gets a toast, the item leaves history and its state
			// returns to 0.
			RenlaraPrefs.showToast(context, "找不到本地安装文件，请重新下载吧");
			//取消安装
			removeFromHistory(context, item);
			item.state = 0;
		}
	}



	private void removeFromHistory(Context context, AdInfo info) {
		boolean saved = false;
		loadHistory(context);
		synchronized (historyAds) {
			// List.remove uses AdInfo equality and drops only the first match; the list is written
			// back only when something was removed.
			saved = historyAds.remove(info);
			if (saved) {
				saveHistory(context);
			}
		}
	}

	private void reportDownloadCompleted(Context context, AdInfo info) {
		if (info != null)
			AdEventReporter.report(context,//
					new TrackEvent(EventType.APP_DOWNLOAD_COMPLETED.code, info.adToken),//
					info.adBillingMode);
	}

	/**
	 * The package URI takes part in intent matching, so each package gets its own PendingIntent
	 * despite the shared request code 0.
	 */
	private PendingIntent buildInstallIntent(Context context, String appPackageName) {
		Intent intent = new Intent("com.renlara.sdk.action.STATE_CHANGE");
		intent.setData(Uri.parse("package:" + appPackageName));

		intent.putExtra("com.renlara.extra.receive.action.type", "com.renlara.extra.install.app");
		intent.putExtra("com.renlara.extra.sender.packagename", context.getPackageName());

		return PendingIntent.getBroadcast(context, 0, intent,
				Intent.FILL_IN_ACTION);
	}

	private void reportInstallOpen(Context context, AdInfo info) {
		if (info != null)
			AdEventReporter.report(context,//
					new TrackEvent(EventType.APP_INSTALL_OPEN.code, info.adToken),//
					info.adBillingMode);
	}

	/**
	 * Targets RenlaraStateReceiver explicitly and serves as the notification's deleteIntent, so
	 * dismissing the notification sends CLEAR_NOTICE for that package.
	 */
	private PendingIntent buildClearNoticeIntent(Context context, String appPackageName) {
		Intent intent = new Intent(context, RenlaraStateReceiver.class);
		intent.setAction("com.renlara.sdk.action.CLEAR_NOTICE");
		intent.setData(Uri.parse("package:" + appPackageName));

		return PendingIntent.getBroadcast(context, 0, intent,
				Intent.FILL_IN_ACTION);
	}

	private void addToHistory(Context context, AdInfo info) {
		loadHistory(context);
		synchronized (historyAds) {
			historyAds.add(info);
			saveHistory(context);
		}
	}

	/**
	 * A downloaded record takes priority and is installed; otherwise the app is opened if
	 * installed, otherwise a toast is shown, and errors while opening are only printed.
	 */
	public void installOrOpenApp(Context context, String packageName) {
		AdInfo item = DownloadedAppManager.getInstance().findByPackage(packageName);
		if(item != null){
			installDownloadedApp(context, item);
		}else{
			if(InstalledAppManager.getInstance().findApp(context, packageName) != null){
				try {
					RenlaraPrefs.openApp(context, packageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				RenlaraPrefs.showToast(context, "找不到已安装的应用程序。");
			}
		}
	}

	void showDownloadCompleteNotification(Context context, AdInfo item) {
		try {
			if (item == null || item.appPackageName == null)
				return;
			String appPackageName = item.appPackageName;
			String title = item.appName;
			String tickerText = title + "下载完成！";
	 		Notification notification = new Notification();
	 		notification.icon = android.R.drawable.stat_sys_download_done;
	 		notification.defaults = Notification.DEFAULT_SOUND;
	 		notification.flags = Notification.FLAG_AUTO_CANCEL;
	 		notification.tickerText = tickerText;
	 		notification.setLatestEventInfo(context, title, "下载完成，点击即可安装！", buildInstallIntent(context, item.appPackageName));

	 		// When ImageLoader returns a bitmap, it replaces the default icon in the standard
	 		// content view.
	 		Bitmap bitmap = ImageLoader.getInstance().getBitmap(item.appIconUrl, false);
		 	if(bitmap != null){
		 		notification.contentView.setImageViewBitmap(android.R.id.icon, bitmap);
		 	}

	 		notification.deleteIntent = buildClearNoticeIntent(context, item.appPackageName);
	 		NotificationManager notificationMngr = (NotificationManager)
	 				context.getSystemService(Context.NOTIFICATION_SERVICE);
	 		int notificationId = appPackageName.hashCode();
	 		// Cancelling any notification with the same id first posts this one anew rather than
	 		// updating the old one in place.
	 		notificationMngr.cancel(notificationId);
	 		notificationMngr.notify(notificationId, notification);
		} catch (Exception e) {
			Log.w("notify:", "warn:", e);
		}
 	}

	/**
	 * Unlike the download-complete notice, this one sets no sound, auto-cancel or delete intent,
	 * and a null item ends in the catch block.
	 */
	private void showReadyNotification(Context context, AdInfo item) {
		try {
			String tickerText = "[" + item.appName + "]已经准备好了。";
	 		Notification notification = new Notification();
	 		notification.icon = android.R.drawable.stat_sys_download_done;
	 		notification.tickerText = tickerText;
	 		notification.setLatestEventInfo(
	 				context, item.appName, "下载多辛苦，不装好可惜!",
	 				buildInstallIntent(context, item.appPackageName));

		 	Bitmap bitmap = ImageLoader.getInstance().getBitmap(item.appIconUrl, false);
		 	if(bitmap != null){
		 		notification.contentView.setImageViewBitmap(android.R.id.icon, bitmap);
		 	}

	 		String appPackageName = item.appPackageName;
	 		NotificationManager notificationMngr = (NotificationManager)
	 				context.getSystemService(Context.NOTIFICATION_SERVICE);
	 		int notificationId = appPackageName.hashCode();
	 		notificationMngr.notify(notificationId, notification);
		} catch (Exception e) {
			Log.w("notify:", "warn:", e);
		}
 	}

	/** 清除该应用的通知 */
	public void clearNotice(Context context, String appPackageName) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(appPackageName.hashCode());
	}

	/**
	 * Reports completion, then either installs at once when autoInstall is 1 or only records the
	 * download; the completion notification is posted in both cases.
	 */
	void onDownloadFinished(Context context, AdInfo item) {
		if(item != null){
			reportDownloadCompleted(context, item);
			if(item.autoInstall == 1){
				//自动安装
				installDownloadedApp(context, item);
			}else{
				DownloadedAppManager.getInstance().addDownloadedApp(context, item);
			}
			showDownloadCompleteNotification(context, item);
		}
	}
}
