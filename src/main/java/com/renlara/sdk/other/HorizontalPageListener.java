/*
 * Handles page changes in HorizontalAdView. It stores how long the previous ad was shown, makes
 * the new page current and cancels queued popup tasks. It then either runs the popup task to fill
 * an empty slot or shows the slot's ad and restarts its timer.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.ui.PageChangeListener;

class HorizontalPageListener implements PageChangeListener {

	final HorizontalAdView owner;

	HorizontalPageListener(HorizontalAdView owner) {
		this.owner = owner;
	}
	@Override
	public void onPageSelected(int pageIndex) {
		if (owner.owner.currentIndex != pageIndex) {
			AdInfo curAd = this.owner.owner.ads
					.get(this.owner.owner.currentIndex);
			// update displayDuration
			if (curAd != null) {
				// Milliseconds shown: start 10,000, now 14,500 and shownMillis 1,000 give 5,500.
				curAd.displayDuration = System.currentTimeMillis()
						- this.owner.owner.startTimeMillis+this.owner.owner.shownMillis;
			}
			this.owner.owner.shownMillis=0;
			this.owner.owner.currentIndex = pageIndex;
			AdInfo ad = this.owner.owner.ads.get(pageIndex);

			this.owner.owner.taskScheduler
					.cancelTasks(new String[] { "com.renlara.popup.task" });
			// ad is invalid
			if (ad == null) {
				this.owner.owner.taskScheduler
						.runTask("com.renlara.popup.task",
								new Object[] { pageIndex });
			} else {
				this.owner.owner.startTimeMillis = System
						.currentTimeMillis();
				this.owner.owner.shownMillis = 0;
				this.owner.showAdAt(pageIndex);
				this.owner.owner.setDisplayDuration(ad.effectiveAdDuration * 1000);
				this.owner.owner.rescheduleCurrent();
			}
			// update indicator
			this.owner.selectIndicator(pageIndex);
		}
	}
}
