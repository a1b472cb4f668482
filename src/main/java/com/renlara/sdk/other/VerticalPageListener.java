/*
 * Handles page changes in VerticalAdView. It records the previous ad's shown time, switches
 * currentIndex and cancels queued popup tasks. It then either hands an empty slot to the popup
 * task or shows the slot's ad and reschedules with its duration.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.ui.PageChangeListener;

class VerticalPageListener implements PageChangeListener {

	final VerticalAdView owner;

	VerticalPageListener(VerticalAdView owner) {
		this.owner = owner;
	}

	@Override
	public void onPageSelected(int pageIndex) {
		if (owner.owner.currentIndex != pageIndex) {
			AdInfo curAd = this.owner.owner.ads
					.get(this.owner.owner.currentIndex);
			// update displayDuration
			if (curAd != null) {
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
				this.owner.showAdAt(pageIndex);
				// effectiveAdDuration is in seconds, so 6 becomes 6000 ms.
				this.owner.owner.setDisplayDuration(ad.effectiveAdDuration * 1000);
				this.owner.owner.rescheduleCurrent();
			}
			// update indicator
			this.owner.selectIndicator(pageIndex);
		}
	}
}
