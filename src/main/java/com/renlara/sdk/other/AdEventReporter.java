package com.renlara.sdk.other;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;

/**
 * 将事件在后台线程中发送给服务器
 */
public final class AdEventReporter {
	private AdEventReporter() {
	}

	public static void report(final Context context, final TrackEvent event, final int billingMode) {
		AdRequester.runInBackground(() -> {
			EventBatch batch = new EventBatch();
			event.refreshEventTime();
			batch.events = Collections.singletonList(event);
			batch.count = 1;
			batch.refreshStatus(context);
			try {
				AdRequester.post("event?billing_mode=" + billingMode, batch, null);
			} catch (IOException e) {
				Log.w("AdEventReporter", "event not sent", e);
			}
		});
	}
}
