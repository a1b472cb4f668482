/*
 * Runs the popup ad flow under Robolectric against the local HTTP servers, which are restarted
 * before each test. Init fills AdCache to three ads, and open starts RenlaraPopupActivity, whose
 * content view is a PopupAdView. The tests check what that view shows, the events the ad server
 * receives, and swiping, closing, screen-off pausing and configuration changes. SDK singletons
 * such as AdCache and SdkManager outlive a test, so start destroys the SDK before each one, and
 * helpers read private fields by reflection.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlara.sdk.RenlaraPopupActivity;
import com.renlara.sdk.RenlaraPopupAd;
import com.renlara.sdk.RenlaraPopupAdListener;
import com.renlara.sdk.ui.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.AdServer;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Listener callbacks are appended in order, so a test can compare the whole sequence with
	 * List.of.
	 */
	private final List<String> told = new ArrayList<>();
	private final RenlaraPopupAdListener listener = new RenlaraPopupAdListener() {
		public void onSucceed() {
			told.add("succeed");
		}

		public void onError(int errorCode, String msg) {
			told.add("error " + errorCode);
		}
	};
	private AdServer server;
	private Activity game;

	@Before
	public void start() throws Exception {
		// Restarting gives a fresh ad server with empty event and request lists, and destroy
		// clears SDK state left by an earlier test.
		StandInServers.start();
		server = StandInServers.ads;
		RenlaraPopupAd.destroy(context);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void initAndFillTheCache() throws Exception {
		initAndFillTheCache(context);
	}

	/** Inits the SDK and waits until its cache holds three ads. */
	static void initAndFillTheCache(Context context) throws Exception {
		RenlaraPopupAd.init(context);
		// The cache's private list is read once, and the same object is polled afterwards.
		List<?> cached = (List<?>) field(AdCache.getInstance(), "ads");
		// awaitOnMain idles the main looper between checks, so callbacks the SDK posts there can
		// run.
		assertTrue(StandInServers.awaitOnMain(() -> cached.size() >= 3));
	}

	/**
	 * Opens the popup as the game would and starts the activity that it asks for. As on a device, what
	 * onCreate posts runs before the window shows.
	 */
	private ActivityController<RenlaraPopupActivity> open() {
		RenlaraPopupAd.open(game, listener);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(RenlaraPopupActivity.class.getName(), started.getComponent().getClassName());
		// The Intent is only recorded, not launched, so the activity is built from it by hand.
		ActivityController<RenlaraPopupActivity> controller = Robolectric.buildActivity(RenlaraPopupActivity.class, started);
		controller.create();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.start().postCreate(null).resume().visible();
	}

	static PopupAdView popupOf(Activity activity) {
		// The first child of the content frame is taken to be the popup, and the cast fails if it
		// is anything else.
		return (PopupAdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idleFor(int seconds) {
		// This advances the looper's virtual clock, so ad timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void openingNeedsInitAndTheAdSwitch() throws Exception {
		// Before init, open throws.
		assertThrows(RuntimeException.class, () -> RenlaraPopupAd.open(game, listener));

		initAndFillTheCache();
		PopupAdView popup = popupOf(open().get());
		assertEquals(List.of("succeed"), told);
		// The popup in its own activity is not full screen, while the view the game embeds through
		// getPopupView is.
		assertFalse(popup.fullScreen);
		View embedded = RenlaraPopupAd.getPopupView(game);
		assertTrue(((PopupAdView) embedded).fullScreen);

		// The switch is turned off on the server, and init must fetch the config again before the
		// SDK sees it.
		server.adSwitch = 0;
		RenlaraPopupAd.init(context);
		assertTrue(StandInServers.awaitOnMain(() -> SdkManager.getInstance().getAdConfig().switchEnabled == 0));
		RenlaraPopupAd.open(game, listener);
		// With the switch off, open reports error 1, starts no activity and gives no embeddable
		// view.
		assertEquals(List.of("succeed", "error 1"), told);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNull(RenlaraPopupAd.getPopupView(game));

		RenlaraPopupAd.destroy(context);
		assertThrows(RuntimeException.class, () -> RenlaraPopupAd.open(game, listener));
	}

	/** Waits until the SDK's worker thread has run what was queued on it, then runs what it posted to the main thread. */
	private static void drainTheWorker() throws Exception {
		Semaphore done = new Semaphore(0);
		AdRequester.runInBackground(done::release);
		// A worker that stays busy for more than 10 s fails the test here.
		assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAnswerAfterDestroyIsDroppedAndAnInitAfterItFillsToThree() throws Exception {
		// The worker is drained first, so the blocking task below is the next thing it runs.
		drainTheWorker();
		Semaphore held = new Semaphore(0);
		// This task parks the worker until held is released, so the ad request from init queues
		// behind it.
		AdRequester.runInBackground(held::acquireUninterruptibly);
		int asked = server.adRequests.size();
		RenlaraPopupAd.init(context);
		// Destroy happens while that request is still queued, so its answer can only arrive
		// afterwards.
		RenlaraPopupAd.destroy(context);
		held.release();
		// It is drained twice, because main-thread work run by the first drain may queue more work
		// on the worker.
		drainTheWorker();
		drainTheWorker();
		List<?> cached = (List<?>) field(AdCache.getInstance(), "ads");
		assertTrue(cached.isEmpty());
		// Exactly one ad request reached the server, yet no ad was fetched or cached, so the late
		// answer was dropped.
		assertEquals(asked + 1, server.adRequests.size());
		assertEquals(0, server.count(EventType.AD_FETCHED.code, null));

		RenlaraPopupAd.init(context);
		RenlaraPopupAd.destroy(context);
		initAndFillTheCache();
		drainTheWorker();
		drainTheWorker();
		// The same list ends at exactly three ads, so the earlier init and destroy left nothing
		// that adds to a later fill.
		assertEquals(3, cached.size());
	}

	@Test
	public void theFirstSlotShowsACachedAdAndTheNextOneWhenItsTimeEnds() throws Exception {
		initAndFillTheCache();
		PopupAdView popup = popupOf(open().get());
		AdInfo first = popup.ads.get(0);
		assertNotNull(first.adBitmap);
		// View id 101 is the horizontal ad view, and page 0 of its pager should show the cached
		// picture.
		HorizontalAdView shown = (HorizontalAdView) popup.findViewById(101);
		ViewGroup page = (ViewGroup) ((ScrollLayout) field(shown, "pager")).getChildAt(0);
		assertNotNull(((ImageView) page.findViewWithTag("tag_server_ad")).getDrawable());
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_DISPLAY_START.code, first.adToken) >= 1));

		// effectiveAdDuration is used as whole seconds of virtual time.
		idleFor(first.effectiveAdDuration);
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_DISPLAY_END.code, first.adToken) >= 1));
		assertTrue(server.events.stream().anyMatch(e -> e.get("ad_token").getAsString().equals(first.adToken)
				&& e.get("event_type").getAsInt() == EventType.AD_DISPLAY_END.code
				&& e.get("message").getAsString().contains("duration")));
		// Once its time ends, the first ad leaves the head of the list and a different ad replaces
		// it.
		AdInfo next = popup.ads.get(0);
		assertFalse(first.equals(next));
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_DISPLAY_START.code, next.adToken) >= 1));
	}

	@Test
	public void aSwipeMovesToTheNextPageAndChargesTheAdLeft() throws Exception {
		initAndFillTheCache();
		PopupAdView popup = popupOf(open().get());
		HorizontalAdView shown = (HorizontalAdView) popup.findViewById(101);
		ScrollLayout pager = (ScrollLayout) field(shown, "pager");
		Thread.sleep(20);

		long time = SystemClock.uptimeMillis();
		int width = pager.getWidth();
		// The drag runs from 80% to 10% of the pager's width in 300 ms, a leftward swipe to the
		// next page.
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.8f, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, width * 0.5f, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, width * 0.1f, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, width * 0.1f, 10, 0));

		assertEquals(1, popup.currentIndex);
		assertEquals(1, pager.getCurrentScreen());
		// The ad swiped away has a recorded display time above zero.
		assertTrue(popup.ads.get(0).displayDuration > 0);
		ViewGroup dots = (ViewGroup) field(shown, "indicatorContainer");
		// The second indicator dot becomes the selected one.
		assertSame(dots.getChildAt(1), field(shown, "selectedIndicator"));
		AdInfo second = popup.ads.get(1);
		assertFalse(second.equals(popup.ads.get(0)));
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_DISPLAY_START.code, second.adToken) >= 1));
	}

	@Test
	public void theCloseButtonTheCloseCallAndTheBackKeyCloseThePopup() throws Exception {
		initAndFillTheCache();
		// The close listener is the same listener, so closing adds a second "succeed" to told.
		RenlaraPopupAd.setOnCloseListener(listener);

		ActivityController<RenlaraPopupActivity> byButton = open();
		String shown = popupOf(byButton.get()).ads.get(0).adToken;
		// Id 113 is the close button, and clicking it finishes the activity.
		popupOf(byButton.get()).findViewById(113).performClick();
		assertTrue(byButton.get().isFinishing());
		// The rest of the lifecycle is run so that the close and display-end events are sent.
		byButton.pause().stop().destroy();
		assertEquals(List.of("succeed", "succeed"), told);
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_SCREEN_CLOSED.code, null) >= 1
				&& server.count(EventType.AD_DISPLAY_END.code, shown) >= 1));
		// Every screen-closed event carries a duration in its message.
		assertTrue(server.events.stream().filter(e -> e.get("event_type").getAsInt() == EventType.AD_SCREEN_CLOSED.code)
				.allMatch(e -> e.get("message").getAsString().contains("duration")));
		assertTrue(server.count(EventType.AD_SCREEN_OPEN.code, null) >= 1);

		ActivityController<RenlaraPopupActivity> byCall = open();
		RenlaraPopupAd.close(context);
		// close finishes the activity through the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(byCall.get().isFinishing());

		ActivityController<RenlaraPopupActivity> byBack = open();
		byBack.get().onBackPressed();
		// The back key is ignored until setCloseableOnBackPressd(true).
		assertFalse(byBack.get().isFinishing());
		RenlaraPopupAd.setCloseableOnBackPressd(true);
		byBack.get().onBackPressed();
		assertTrue(byBack.get().isFinishing());
	}

	@Test
	public void screenOffPausesTheDisplayTimerAndUserPresentResumesIt() throws Exception {
		initAndFillTheCache();
		PopupAdView popup = popupOf(open().get());
		idleFor(2);
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// With the screen off, 30 s of virtual time plus a short real wait send no display-end
		// event, so the timer is paused.
		idleFor(30);
		Thread.sleep(300);
		String shown = popup.ads.get(0).adToken;
		assertEquals(0, server.count(EventType.AD_DISPLAY_END.code, shown));

		context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// After user-present, a full ad duration is allowed, since the test does not assume how
		// much of the first 2 s counts.
		idleFor(popup.ads.get(0).effectiveAdDuration);
		assertTrue(StandInServers.awaitOnMain(() -> server.count(EventType.AD_DISPLAY_END.code, shown) >= 1));
	}

	@Test
	public void aConfigurationChangeRelaysTheWindowAndTheViews() throws Exception {
		initAndFillTheCache();
		ActivityController<RenlaraPopupActivity> controller = open();
		PopupAdView popup = popupOf(controller.get());
		assertEquals(View.VISIBLE, popup.findViewById(101).getVisibility());
		// In portrait, view 101 is shown and view 100 is gone.
		assertEquals(View.GONE, popup.findViewById(100).getVisibility());

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(context.getResources().getConfiguration());
		// The activity handles the change itself, so the same PopupAdView stays in place.
		assertSame(popup, popupOf(controller.get()));
		int width = RenlaraPrefs.getScreenWidth(controller.get());
		assertTrue(width > RenlaraPrefs.getScreenHeight(controller.get()));
		assertEquals(width, controller.get().getWindow().getAttributes().width);
		// The popup's width is the base size scaled by 420/320, so a base of 320 gives 420.
		assertEquals(RenlaraPrefs.getBaseSize(controller.get()) * 420 / 320, popup.getLayoutParams().width);
	}
}
