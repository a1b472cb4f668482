/*
 * Tests the ad SDK's traffic with the ad server from StandInServers. It covers the config fetch
 * and time offset, the filling of a popup slot together with its events, and the retry schedule
 * after a failed ad request. Requests finish on other threads, so the tests wait for results with
 * StandInServers.awaitOnMain.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renlara.sdk.RenlaraPopupAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import standin.AdServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
		server = StandInServers.ads;
	}

	@Test
	public void configArrivesAndLaterEventsCarryTheServersTime() throws Exception {
		RenlaraPopupAd.setPlatformId("pf-42");
		RenlaraPopupAd.init(context);
		assertTrue(StandInServers.awaitOnMain(() -> !server.appLists.isEmpty()));
		// Sending the app list also fetches the config, and the resulting offset must be 3600
		// within 1.
		assertEquals(3600, SdkManager.getInstance().getTimeOffset(), 1);
		assertEquals(1, SdkManager.getInstance().getAdConfig().switchEnabled.intValue());
		JsonObject ownApp = server.appLists.get(0).getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals(context.getPackageName(), ownApp.get("package_name").getAsString());
		// The app's own package is reported with has_sdk 1.
		assertEquals(1, ownApp.get("has_sdk").getAsInt());
		assertFalse(ownApp.has("renlaraId"));

		TrackEvent event = new TrackEvent(EventType.AD_CLICKED.code, "tok-1");
		// New events are stamped with the server's time rather than the local clock.
		assertEquals(server.serverTime(), event.eventTime, 1);

		server.adSwitch = 0;
		RenlaraPopupAd.init(context);
		// A second init fetches the config again, so the changed switch takes effect.
		assertTrue(StandInServers.awaitOnMain(() -> SdkManager.getInstance().getAdConfig().switchEnabled == 0));
	}

	@Test
	public void anAdRequestFillsAPopupSlot() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopupAdView popup = new PopupAdView(activity, true);
		shadowOf(Looper.getMainLooper()).idle();
		activity.setContentView(popup);
		assertTrue(StandInServers.awaitOnMain(() -> popup.ads.get(0) != null));
		AdInfo ad = popup.ads.get(0);
		assertNotNull(ad.adBitmap);
		// An icon bitmap exists exactly when the ad has an icon URL.
		assertEquals(ad.appIconUrl != null, ad.iconBitmap != null);
		assertTrue(StandInServers.awaitOnMain(() -> server.events.stream().filter(
				e -> e.get("ad_token").getAsString().equals(ad.adToken)).count() >= 3));
		for (EventType type : new EventType[] { EventType.AD_FETCHED, EventType.AD_RES_DOWNLOADED, EventType.AD_DISPLAY_START }) {
			assertTrue(type.name(), server.count(type.code, ad.adToken) >= 1);
		}

		JsonObject request = server.adRequests.get(0);
		assertEquals(1, request.get("os").getAsInt());
		assertEquals(1, request.get("network").getAsInt());
		assertTrue(request.has("model") && request.has("count"));
		int requests = server.adRequests.size();
		// Running the popup task for slot 0 requests a new ad and lists the ad already shown in
		// ad_requested_list.
		popup.taskScheduler.runTask("com.renlara.popup.task", new Object[] { 0 });
		assertTrue(StandInServers.awaitOnMain(() -> server.adRequests.stream().skip(requests)
				.anyMatch(r -> r.getAsJsonObject("ad_requested_list").toString().contains(ad.taskId))));
	}

	@Test
	public void anEmptyListAServerErrorOrADroppedConnectionRetriesAfter15Seconds() throws Exception {
		// Accepts each connection and closes it at once, counting it, to act as a dropped
		// connection.
		ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		AtomicInteger dropped = new AtomicInteger();
		Thread dropper = new Thread(() -> {
			try {
				while (true) {
					dropping.accept().close();
					dropped.incrementAndGet();
				}
			} catch (IOException e) {
				// closed at the end of the test
			}
		});
		dropper.start();
		String port = System.getProperty("http.proxyPort");
		for (String mode : new String[] { "empty", "error", "dropped" }) {
			server.adListMode = mode;
			if (mode.equals("dropped")) {
				System.setProperty("http.proxyPort", String.valueOf(dropping.getLocalPort()));
			}
			// In dropped mode the attempts are connections to that socket; otherwise they are the
			// requests the ad server saw.
			IntSupplier attempts = mode.equals("dropped") ? dropped::get : server.adRequests::size;
			settle();
			ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
			PopupAdView popup = new PopupAdView(controller.get(), true);
			shadowOf(Looper.getMainLooper()).idle();
			controller.get().setContentView(popup);
			assertTrue(mode, StandInServers.awaitOnMain(() -> attempts.getAsInt() > 0));
			settle();
			popup.setDisplayDuration(5000);
			int before = attempts.getAsInt();
			// Another request follows 15 s after the failure. The next 14.5 s bring none and one
			// more second does, so retries come every 15 seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			assertTrue(mode, StandInServers.awaitOnMain(() -> attempts.getAsInt() > before));
			settle();
			int after = attempts.getAsInt();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14500));
			settle();
			assertEquals(mode, after, attempts.getAsInt());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(mode, StandInServers.awaitOnMain(() -> attempts.getAsInt() > after));
			// None of the failure modes fills the slot.
			assertNull(mode, popup.ads.get(0));
			controller.pause().stop().destroy();
		}
		System.setProperty("http.proxyPort", port);
		dropping.close();
	}

	private static void settle() throws InterruptedException {
		// Lets background threads finish before running the tasks queued on the main looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
