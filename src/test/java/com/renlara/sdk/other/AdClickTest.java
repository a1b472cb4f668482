/*
 * Exercises what follows a click on an ad. App ads are downloaded, notified, installed or opened;
 * URL ads open a browser. RenlaraStateReceiver keeps the downloaded, installed and history records
 * in step with package changes. Each test starts StandInServers and reads the events, downloads
 * and served files from its ad server. Notifications are looked up by the hashCode of the package
 * name, broadcasts are read from the shadow application, and started activities come from
 * getNextStartedActivity, which consumes them in order. The receiver is called directly, with
 * intents built here or taken from notification PendingIntents.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlara.sdk.RenlaraPopupActivity;
import com.renlara.sdk.RenlaraPopupAd;
import com.renlara.sdk.receiver.RenlaraStateReceiver;
import com.renlara.sdk.ui.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import standin.AdServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private AdServer server;

	@Before
	public void start() throws Exception {
		StandInServers.start();
		server = StandInServers.ads;
	}

	/**
	 * Builds an app-download ad (actionType 2) for the given package, served as app3.apk from the
	 * ad server.
	 */
	private static AdInfo wordGarden(String pkg) {
		AdInfo ad = new AdInfo();
		ad.taskId = "task-" + pkg;
		ad.adToken = "tok-3";
		ad.adBillingMode = 1;
		ad.actionType = 2;
		ad.appName = "Word Garden";
		ad.appVersion = "2.0";
		ad.appPackageName = pkg;
		ad.appDownloadUrl = "http://ads.example/res/app3.apk";
		ad.appIconUrl = "http://ads.example/res/icon3.png";
		return ad;
	}

	private Notification notificationOf(String pkg) {
		// The SDK posts each app's notification under the hashCode of its package name as the id.
		return shadowOf(notifications).getNotification(pkg.hashCode());
	}

	private Intent sent(String action) {
		// Keeps the last broadcast with the given action, or returns null if none was sent.
		return shadowOf(context).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction()))
				.reduce((first, second) -> second).orElse(null);
	}

	private static Intent stateChange(String pkg, String type, String sender) {
		return new Intent("com.renlara.sdk.action.STATE_CHANGE").setData(Uri.parse("package:" + pkg))
				.putExtra("com.renlara.extra.receive.action.type", type)
				.putExtra("com.renlara.extra.sender.packagename", sender);
	}

	/** Hands a broadcast to the manifest's receiver, as the system does. */
	private void receive(Intent intent) {
		new RenlaraStateReceiver().onReceive(context, intent);
	}

	@Test
	public void clickingAnAppAdDownloadsAndInstallsItAndThePopupShowsItAsDownloaded() throws Exception {
		PopupTest.initAndFillTheCache(context);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RenlaraPopupAd.open(game, null);
		ActivityController<RenlaraPopupActivity> controller = Robolectric.buildActivity(RenlaraPopupActivity.class,
				shadowOf(game).getNextStartedActivity());
		controller.create();
		// Lets the posted work run after create and before the rest of the lifecycle.
		shadowOf(Looper.getMainLooper()).idle();
		PopupAdView popup = PopupTest.popupOf(controller.start().postCreate(null).resume().visible().get());
		AdInfo ad = popup.ads.get(0);
		assertEquals("com.example.gemminer", ad.appPackageName);

		// View id 111 is the click target in the popup, and clicking it starts the download.
		popup.findViewById(111).performClick();
		assertTrue(StandInServers.awaitOnMain(() -> notificationOf("com.example.gemminer") != null));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/adserver/res/app1.apk").toPath()),
				Files.readAllBytes(new File(ad.filePath).toPath()));
		// An auto-installed download goes to the external files directory and follows AdInfo's
		// file-name rule.
		assertEquals(new File(context.getExternalFilesDir(null), "GemMiner_1.2.apk").getPath(), ad.filePath);
		// Events are counted by type code and ad token, and each of these must be sent exactly
		// once.
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.APP_INSTALL_OPEN.code, "tok-1") == 1));
		assertEquals(1, server.count(EventType.AD_CLICKED.code, "tok-1"));
		assertEquals(1, server.count(EventType.APP_DOWNLOAD_COMPLETED.code, "tok-1"));

		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(ad.filePath, installer.getData().getPath());
		// After the download, the SDK broadcasts a remove-app state change for the package.
		Intent removed = sent("com.renlara.sdk.action.STATE_CHANGE");
		assertEquals("com.renlara.extra.remove.app", removed.getStringExtra("com.renlara.extra.receive.action.type"));
		assertEquals("package:com.example.gemminer", removed.getDataString());
		assertEquals("Gem Miner下载完成！", notificationOf("com.example.gemminer").tickerText);

		popup.refreshViews();
		ScrollLayout pager = (ScrollLayout) PopupTest.field(popup.findViewById(101), "pager");
		// After the refresh, the first page shows the ad as already loaded.
		View loaded = pager.getChildAt(0).findViewWithTag("tag_loaded_ad");
		assertEquals("Gem Miner", ((TextView) loaded.findViewById(118)).getText().toString());
	}

	@Test
	public void anAppKeptAsDownloadedIsOnlyNotifiedAndItsNoticeInstallsIt() throws Exception {
		AdInfo ad = wordGarden("com.example.wordgarden");
		// With autoInstall 0, the download only posts a notification and starts no installer.
		ad.autoInstall = 0;
		RenlaraModule.getInstance().onAdClick(context, ad);
		assertTrue(StandInServers.awaitOnMain(() -> notificationOf("com.example.wordgarden") != null));
		assertNull(shadowOf(context).getNextStartedActivity());
		assertNotNull(DownloadedAppManager.getInstance().findByPackage("com.example.wordgarden"));

		// The notification's content intent, handed to the receiver, starts the installer.
		receive(shadowOf(notificationOf("com.example.wordgarden").contentIntent).getSavedIntent());
		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals(ad.filePath, installer.getData().getPath());

		// The delete intent clears the notification. notifyAdReady then reposts it for a
		// downloaded package and posts nothing for an unknown one.
		receive(shadowOf(notificationOf("com.example.wordgarden").deleteIntent).getSavedIntent());
		assertNull(notificationOf("com.example.wordgarden"));
		PackageStateManager.getInstance().notifyAdReady(context, "com.example.wordgarden");
		assertEquals("[Word Garden]已经准备好了。", notificationOf("com.example.wordgarden").tickerText);
		notifications.cancelAll();
		PackageStateManager.getInstance().notifyAdReady(context, "com.example.unknown");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void aClickOnAnInstalledAppOpensItWithoutDownloading() throws Exception {
		AdInfo ad = wordGarden("com.example.wordgarden");
		ad.adToken = "tok-installed";
		// Records the ad as downloaded, installs the package with a launcher activity and delivers
		// PACKAGE_ADDED, as the system would after an install.
		DownloadedAppManager.getInstance().addDownloadedApp(context, ad);
		PackageInfo info = new PackageInfo();
		info.packageName = ad.appPackageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = ad.appPackageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(ad.appPackageName, ad.appPackageName + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
		receive(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.appPackageName)));

		RenlaraModule.getInstance().onAdClick(context, ad);
		// Clicking then launches the app's launcher activity, resets state to 0, reports the click
		// and downloads nothing.
		assertEquals(main, shadowOf(context).getNextStartedActivity().getComponent());
		assertEquals(0, ad.state);
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_CLICKED.code, "tok-installed") == 1));
		assertFalse(server.downloads.contains("/res/app3.apk"));
	}

	@Test
	public void aFailedDownloadTellsItsErrorAndPostsNoNotification() throws Exception {
		AdInfo ad = wordGarden("com.example.broken");
		ad.appDownloadUrl = "http://ads.example/res/missing.apk";
		RenlaraModule.getInstance().onAdClick(context, ad);
		assertTrue(StandInServers.awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null));
		// A missing APK makes the download fail with ERROR_SERVICE, which is shown as a toast.
		assertEquals(DownloadError.ERROR_SERVICE.message, ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void aUrlAdOpensItsTarget() {
		AdInfo ad = wordGarden(null);
		// actionType 1 opens targetUrl with ACTION_VIEW instead of downloading.
		ad.actionType = 1;
		ad.targetUrl = "http://ads.example/sale";
		RenlaraModule.getInstance().onAdClick(context, ad);
		Intent browser = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ads.example/sale", browser.getDataString());
	}

	@Test
	public void theStateReceiverFollowsPackageChangesAndOtherAppsInstalls() throws Exception {
		AdInfo ad = wordGarden("com.example.followed");
		Field restarted = PackageStateManager.class.getDeclaredField("instance");
		restarted.setAccessible(true);
		// Clears the PackageStateManager singleton so that it is recreated on its next use.
		restarted.set(null, null);
		String history = "com.renlara.popup.key.ads.history";
		new PrefsListStore().saveList(context, history, List.of(ad));
		DownloadedAppManager downloaded = DownloadedAppManager.getInstance();
		downloaded.addDownloadedApp(context, ad);
		// A remove-app change sent by this app itself is ignored; the same change from another
		// package drops the downloaded record.
		receive(stateChange(ad.appPackageName, "com.renlara.extra.remove.app", context.getPackageName()));
		assertNotNull(downloaded.findByPackage(ad.appPackageName));
		receive(stateChange(ad.appPackageName, "com.renlara.extra.remove.app", "com.example.other"));
		assertNull(downloaded.findByPackage(ad.appPackageName));

		downloaded.addDownloadedApp(context, ad);
		InstalledAppManager installed = InstalledAppManager.getInstance();
		installed.getInstalledApps(context);
		PackageInfo info = new PackageInfo();
		info.packageName = ad.appPackageName;
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = ad.appPackageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		Uri data = Uri.parse("package:" + ad.appPackageName);
		// Installing the package moves it from downloaded to installed and empties the popup
		// history.
		receive(new Intent(Intent.ACTION_PACKAGE_ADDED, data));
		assertNotNull(installed.findApp(context, ad.appPackageName));
		assertNull(downloaded.findByPackage(ad.appPackageName));
		assertEquals("[]", RenlaraPrefs.prefs(context).getString(history, null));

		// A replace does not add a second installed entry.
		receive(new Intent(Intent.ACTION_PACKAGE_REPLACED, data));
		assertEquals(1, installed.getInstalledApps(context).stream()
				.filter(app -> app.packageName.equals(ad.appPackageName)).count());
		// Removing the package drops it from the installed list and puts the ad back into the
		// history.
		receive(new Intent(Intent.ACTION_PACKAGE_REMOVED, data));
		assertNull(installed.findApp(context, ad.appPackageName));
		assertTrue(RenlaraPrefs.prefs(context).getString(history, null).contains("\"task_id\":\"task-com.example.followed\""));
	}
}
