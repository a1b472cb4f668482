/*
 * Tests InstalledAppManager against packages registered with Robolectric's shadow package manager.
 * The helper builds each package from a label, version name, application flags and at most one
 * receiver, and the first test then checks what findApp reports for SDK use, system status and
 * versions. The same test shows that a package installed after earlier lookups stays unknown until
 * onPackageAdded, and that onPackageRemoved drops it again. The second test checks AppInfo
 * equality on package name and version.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void install(String pkg, String label, String version, int flags, String receiver) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		// Every package gets versionCode 7, which is the value the first test expects back.
		info.versionCode = 7;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		// A null receiver leaves PackageInfo.receivers unset, as for the two system packages.
		if (receiver != null) {
			ActivityInfo activityInfo = new ActivityInfo();
			activityInfo.name = receiver;
			activityInfo.packageName = pkg;
			info.receivers = new ActivityInfo[] { activityInfo };
		}
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	@Test
	public void listsFindsAndFollowsInstalledApps() {
		install("com.example.withsdk", "With SDK", "2.1", 0, "com.example.withsdk.RenlaraStateReceiver");
		install("com.example.plain", "Plain", "1.0", 0, "com.example.plain.BootReceiver");
		install("com.example.system", "Settings", "9", ApplicationInfo.FLAG_SYSTEM, null);
		// An updated system app carries both flags, and the test still expects it to count as a
		// system app.
		install("com.example.updated", "Maps", "3.0", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, null);
		InstalledAppManager manager = InstalledAppManager.getInstance();

		AppInfo withSdk = manager.findApp(context, "com.example.withsdk");
		assertEquals("With SDK", withSdk.appName);
		assertEquals("2.1", withSdk.version);
		assertEquals(7, withSdk.versionCode.intValue());
		assertEquals(1, withSdk.hasSdk.intValue());
		// A non-system app leaves isSystemApp null rather than 0.
		assertNull(withSdk.isSystemApp);
		assertEquals(0, manager.findApp(context, "com.example.plain").hasSdk.intValue());
		// The app running the test is also expected to report the SDK, although the helper did not
		// install it.
		assertEquals(1, manager.findApp(context, context.getPackageName()).hasSdk.intValue());
		assertEquals(1, manager.findApp(context, "com.example.system").isSystemApp.intValue());
		assertEquals(1, manager.findApp(context, "com.example.updated").isSystemApp.intValue());
		assertNull(manager.findApp(context, "com.example.unknown"));

		install("com.example.later", "Later", "1.0", 0, null);
		// The package is installed after the lookups above, and findApp still misses it, so the
		// manager answers from its own list until told of the change.
		assertNull(manager.findApp(context, "com.example.later"));
		manager.onPackageAdded(context, "com.example.later");
		assertEquals("Later", manager.findApp(context, "com.example.later").appName);
		manager.onPackageRemoved(context, "com.example.later");
		assertNull(manager.findApp(context, "com.example.later"));
	}

	@Test
	public void appsAreEqualWithTheSamePackageAndVersion() {
		AppInfo a = new AppInfo();
		a.packageName = "com.example.app";
		a.version = "1.0";
		AppInfo b = new AppInfo();
		b.packageName = "com.example.app";
		b.version = "1.0";
		assertTrue(a.equals(b));
		b.version = "1.1";
		assertFalse(a.equals(b));
		// Two empty AppInfo objects are not equal, so null package names and versions never match.
		assertFalse(new AppInfo().equals(new AppInfo()));
	}
}
