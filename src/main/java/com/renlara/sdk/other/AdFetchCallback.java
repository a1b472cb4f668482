/*
 * Fills one slot of a popup's ad list from an ad-server response. fetchAd takes the first ad from
 * the response and reports fetch and resource-download events. It also records a filter entry and
 * loads the ad's icon and picture bitmaps. The on-methods then set the owner's display duration
 * and reschedule. An ad whose picture failed to load is never shown, and an empty result, a
 * missing picture or any failure sets a 15-second retry duration.
 */
package com.renlara.sdk.other;

import java.util.List;

class AdFetchCallback extends AsyncCallbackBase<AdListResponse> {

	final AdLoadTask task;
	/**
	 * Position in task.owner.ads that a usable fetched ad overwrites and displays.
	 */
	private final int index;

	AdFetchCallback(AdLoadTask task, int index) {
		this.task = task;
		this.index = index;
	}

	@Override
	public Object fetchAd(AdListResponse adListResponse,
			RequestParams requestParams) {
		AdInfo fetchedAd = null;
		if (adListResponse != null) {
			List<AdInfo> ads = adListResponse.adList;
			if (!ads.isEmpty()) {
				// Removes the first entry from the response's own list, so only that ad is used
				// and the list shrinks by one.
				AdInfo ad = ads.remove(0);

				fetchedAd = ad;
				// report ad_fetched event
				TrackEvent event = new TrackEvent(
						EventType.AD_FETCHED.code,
						ad.adToken);
				AdEventReporter.report(task.owner.getContext(),
						event, ad.adBillingMode);

				// Fetch-time filter entries pass false; AdLoadTask.onDisplayEnd adds true for the
				// same taskId once the ad's display ends.
				SdkManager.getInstance().addFilterEntry(ad.taskId, false);
				// fetch images
				ImageLoader loader = ImageLoader.getInstance();
				ad.iconBitmap = loader.load(ad.appIconUrl, true);
				ad.adBitmap = loader.load(ad.pictureUrl, true);

				// report ad_resource_downloaded event;
				if (ad.adBitmap != null) {
					TrackEvent resourceEvent = new TrackEvent(
							EventType.AD_RES_DOWNLOADED.code, ad.adToken);
					AdEventReporter
							.report(task.owner.getContext(),
									resourceEvent, ad.adBillingMode);
				}
			} else {
				// no ad available right now, try again after 15 seconds.
				task.owner.setDisplayDuration(15000);
			}
		} else {
			// no ad available right now, try again after 15 seconds.
			task.owner.setDisplayDuration(15000);
		}
		return fetchedAd;
	}

	@Override
	public void onFetchError(AdListResponse adListResponse,
			RequestParams requestParams, FetchError fetchError) {
		// request again after 15 seconds.
		task.owner.setDisplayDuration(15000);
		task.owner.rescheduleCurrent();
	}

	@Override
	public void onFetchSuccess(AdListResponse adListResponse,
			RequestParams requestParams, Object ad) {
		AdInfo fetchedAd = (AdInfo) ad;
		// A missing picture bitmap counts as an invalid ad. The duration is in seconds here, so
		// effectiveAdDuration 8 becomes 8000 ms before displayAd.
		if (fetchedAd != null && fetchedAd.adBitmap != null) {
			task.owner.ads.set(index, fetchedAd);
			task.owner.setDisplayDuration(fetchedAd.effectiveAdDuration * 1000);
			task.owner.displayAd(index);
		} else {
			// ad is invalid ,then request again after 15 seconds.
			task.owner.setDisplayDuration(15000);
		}
		task.owner.rescheduleCurrent();
	}

	@Override
	public void onFetchFailed(Exception e) {
		// request again after 15 seconds.
		task.owner.setDisplayDuration(15000);
		task.owner.rescheduleCurrent();
	}
}
