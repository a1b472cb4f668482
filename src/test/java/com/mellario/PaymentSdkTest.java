/*
 * Tests the payment SDK's plugin lifecycle, order validation, logging modes and plugin update
 * download under Robolectric. FreePayment answers through Recorder, which queues each callback as
 * a string and lets a test wait up to five seconds for the next one. Before each test the static
 * state field is set back to 1, and after each test the static logging mode and activity are
 * cleared, because these statics outlive a single test. The update tests talk to StandInServers,
 * and one test points http.proxyPort at a closed port to cause a network failure.
 */
package com.mellario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mellario.free.FreePayment;
import com.mellario.free.OnFetchPayChannelsListener;
import com.mellario.free.OnPayListener;
import com.mellario.free.PayOrder;
import com.mellario.freesky.basic.FsSdkBasic;
import com.mellario.freesky.basic.FsSdkLog;
import com.mellario.pay.HttpDownloader;
import com.mellario.pay.PayDownloadException;
import com.mellario.pay.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** FreePayment calls back by reflection, so a listener must be a public class. */
	public static class Recorder implements OnPayListener, OnFetchPayChannelsListener {
		/**
		 * A thread-safe queue, since answers may arrive from the main looper or from another
		 * thread.
		 */
		final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

		public void onPayFailure(int errorCode, String msg) {
			answers.add("pay " + errorCode + " " + msg);
		}

		public void onFetchPayChannelsFailure(int errorCode, String msg) {
			answers.add("channels " + errorCode + " " + msg);
		}

		String next() throws InterruptedException {
			// Returns null if nothing arrives within five seconds, which makes the following
			// assertion fail.
			return answers.poll(5, TimeUnit.SECONDS);
		}
	}

	private static PayOrder order(int amount, String title) {
		PayOrder order = new PayOrder();
		order.payAmount = amount;
		order.title = title;
		return order;
	}

	/** Each test starts as the game's process does, with the plugin not loaded. */
	@Before
	public void unloaded() throws Exception {
		Field state = FreePayment.class.getDeclaredField("state");
		state.setAccessible(true);
		// Writes the private static through reflection; 1 is the value these tests treat as not
		// loaded.
		state.setInt(null, 1);
	}

	@After
	public void quiet() {
		FsSdkBasic.setMode(false, false);
		FsSdkBasic.setActivity(null);
	}

	@Test
	public void pluginIsLoadedByInitAndAnswersUnpaid() throws Exception {
		FsSdkBasic.setMode(false, true);
		Recorder recorder = new Recorder();
		FreePayment.pay(order(600, "100 gems"), recorder);
		// Before init, pay and fetchPayChannels answer at once with code 1, and c returns -1.
		assertEquals("pay 1 支付插件未加载", recorder.next());
		FreePayment.fetchPayChannels(recorder);
		assertEquals("channels 1 支付插件未加载", recorder.next());
		assertEquals(-1, FreePayment.c("toString"));

		FreePayment.init();
		// Right after init the plugin is still loading, so this pay still gets code 1; running the
		// main looper then completes the load.
		FreePayment.pay(order(600, "100 gems"), recorder);
		assertEquals("pay 1 支付插件未加载", recorder.next());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the plugin is loaded it answers with code 3.
		assertTrue(recorder.next().startsWith("pay 3 未支付"));

		FreePayment.pay(7, order(300, "50 gems"), recorder);
		// The channel overload carries both the channel number and the order title through to the
		// answer.
		assertTrue(recorder.next().contains("channel 7, 50 gems"));
		FreePayment.fetchPayChannels(recorder);
		assertEquals("channels 3 计费服务不可用", recorder.next());
		// c returns 0 for a method the loaded plugin has and -1 for an overload it lacks.
		assertEquals(0, FreePayment.c("toString"));
		assertEquals(-1, FreePayment.c("toString", "no such overload"));

		FreePayment.init();
		// A second init logs success again, so the tag holds two success lines.
		long inits = ShadowLog.getLogsForTag("freepayment_lib_v6.0").stream()
				.filter(log -> log.msg.equals("Initialize plugin success.")).count();
		assertEquals(2, inits);
	}

	@Test
	public void aChannelListenerHeldWhileThePluginLoadsIsAnsweredOnce() throws Exception {
		Recorder recorder = new Recorder();
		FreePayment.init();
		// The channel request is held while the plugin loads and is answered once the main looper
		// runs.
		FreePayment.fetchPayChannels(recorder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("channels 3 计费服务不可用", recorder.next());
		FreePayment.init();
		// The second init must not answer the held listener again; the one-second poll shows that
		// nothing came.
		assertNull(recorder.answers.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void invalidOrdersAreRefused() throws Exception {
		Recorder recorder = new Recorder();
		FreePayment.pay(null, recorder);
		FreePayment.pay(order(-1, "gems"), recorder);
		FreePayment.pay(order(100, ""), recorder);
		for (int i = 0; i < 3; i++) {
			// A null order, a negative amount and an empty title are each refused with code 9.
			assertEquals("pay 9 参数无效，请检查金额和订单标题", recorder.next());
		}
	}

	@Test
	public void logsOnlyInDebugOrDevelopMode() {
		// Neither mode is on here, so this line is expected to stay unlogged.
		FsSdkLog.cp("fs", "off");
		FsSdkBasic.setMode(false, true);
		FsSdkLog.cp("fs", "develop");
		// Develop mode alone does not let d through, while w is logged once the first flag is set.
		FsSdkLog.d("fs", "debug only");
		FsSdkBasic.setMode(true, false);
		FsSdkLog.w("fs", "debug");
		assertEquals(List.of("develop", "debug"),
				ShadowLog.getLogsForTag("fs").stream().map(log -> log.msg).collect(Collectors.toList()));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FsSdkBasic.setActivity(activity);
		FsSdkLog.showScreenLog("on screen");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("on screen", ShadowToast.getTextOfLatestToast());
		FsSdkBasic.setMode(false, true);
		// Screen logs need the first flag, so this toast is never shown and the count stays at
		// one.
		FsSdkLog.showScreenLog("hidden");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void pluginUpdateIsCheckedDownloadedAndVerified() throws Exception {
		StandInServers.start();
		HttpDownloader downloader = new HttpDownloader(context);
		UpdateInfo info = downloader.checkVersion(context);
		assertEquals(StandInServers.charge.versionInfo.get("md5"), info.getMd5());
		assertEquals("com.mellario.pay.plugin", info.getPackageName());
		assertEquals(StandInServers.charge.plugin.length, info.getSize());
		assertEquals("http://charge.example/android/plugin/download.do", info.getUrl());
		assertEquals(6, info.getVersionCode());

		List<Integer> progress = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// arg2 carries the download progress, and its last value must be 100.
				progress.add(msg.arg2);
			}
		};
		String dir = context.getFilesDir() + "/plugin/";
		// Downloads into the app's files directory and checks the size and MD5 against the version
		// info.
		downloader.downloadFile(context, info.getUrl(), dir, false, "openpayment.jar", info.getSize(), info.getMd5(), handler);
		assertArrayEquals(StandInServers.charge.plugin, Files.readAllBytes(new File(dir, "openpayment.jar").toPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, progress.get(progress.size() - 1).intValue());

		PayDownloadException badMd5 = assertThrows(PayDownloadException.class, () -> downloader.downloadFile(context,
				info.getUrl(), dir, false, "openpayment.jar", info.getSize(), "0123", null));
		// A wrong MD5 fails with code 5, and a wrong size fails with code 4.
		assertEquals(5, badMd5.getCode());
		PayDownloadException badSize = assertThrows(PayDownloadException.class, () -> downloader.downloadFile(context,
				info.getUrl(), dir, false, "openpayment.jar", info.getSize() + 1, info.getMd5(), null));
		assertEquals(4, badSize.getCode());

		downloader.reportError("插件校验失败");
		assertEquals(List.of("插件校验失败"), StandInServers.charge.errorReports);
	}

	@Test
	public void versionCheckGivesNullForAnIncompleteOrMissingAnswer() throws Exception {
		StandInServers.start();
		HttpDownloader downloader = new HttpDownloader(context);
		// Removing md5, then url, and then setting a non-numeric size each makes checkVersion
		// return null.
		StandInServers.charge.versionInfo.remove("md5");
		assertNull(downloader.checkVersion(context));
		StandInServers.charge.versionInfo.remove("url");
		assertNull(downloader.checkVersion(context));
		StandInServers.charge.versionInfo.put("size", "big");
		assertNull(downloader.checkVersion(context));

		String port = System.getProperty("http.proxyPort");
		// Binds an ephemeral port and closes it again, so requests sent through that proxy port
		// are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			assertNull(downloader.checkVersion(context));
		} finally {
			// Restores the proxy port so that later tests reach StandInServers again.
			System.setProperty("http.proxyPort", port);
		}
	}
}
