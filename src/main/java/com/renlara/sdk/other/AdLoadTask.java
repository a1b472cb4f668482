/*
 * Runs when an ad's display slot ends: reports how long the ad was shown, then refills that slot.
 * The new ad comes from AdCache when it has a picture, and otherwise from an asynchronous request
 * through AdFetchCallback.
 */
package com.renlara.sdk.other;

class AdLoadTask extends TaskBase {

	final PopupAdView owner;

	AdLoadTask(PopupAdView owner) {
		this.owner = owner;
	}

	private synchronized void loadAdAsync(int adIndex) {
		AdRequester.getInstance().requestAd(this.owner.getContext(),
				new AdFetchCallback(this, adIndex));
	}

	@Override
	public Object parseIndex(Object... objects) {
		// Falls back to index 0 when the argument is null, the first item is null or it is not an
		// integer; an empty array throws inside the try and is caught as well.
		int adIndex = 0;
		try {
			if (objects != null && objects[0] != null) {
				adIndex = Integer.parseInt(objects[0].toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adIndex;
	}

	@Override
	public void onStop() {
		owner.suspended=false;
	}

	@Override
	public void onDisplayEnd(Object index, String taskName) {
		int adIndex = Integer.parseInt(index.toString());
		AdInfo curAd = owner.ads.get(adIndex);
		if (curAd != null) {
			// Time since startTimeMillis plus any earlier shownMillis, clamped below at 0.
			// shownMillis is reset so the same time is not counted twice.
			int displayDuration=(int) (System.currentTimeMillis() - owner.startTimeMillis+owner.shownMillis);
			owner.shownMillis = 0;
			TrackEvent adDisplayEndEvent = new TrackEvent(
					EventType.AD_DISPLAY_END.code, curAd.adToken);
			adDisplayEndEvent
					.putExtra(
							"duration",
							displayDuration < 0 ? 0 : displayDuration);
			AdEventReporter.report(owner.getContext(),
					adDisplayEndEvent, curAd.adBillingMode);

			SdkManager.getInstance().addFilterEntry(curAd.taskId, true);
		}
		AdInfo ad = AdCache.getInstance().pollAd(owner.getContext());
		if (ad == null || ad.adBitmap == null) {
			loadAdAsync(adIndex);
		} else {
			owner.ads.set(adIndex, ad);
			// Only the ad on the current page restarts the timer with its own duration.
			if(adIndex == owner.currentIndex){
				owner.setDisplayDuration(ad.effectiveAdDuration * 1000);
				owner.rescheduleCurrent();
			}
			owner.displayAd(adIndex);					
		}
	}
}
