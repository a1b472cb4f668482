/*
 * Landscape ad panel: three ViewSwitcher pages in a ScrollLayout, a matching row of three
 * indicator dots, and a download button in the bottom-right corner. Page i and dot i both stand
 * for slot i of owner.ads. showAdAt fills the page for a slot, flips its switcher and moves the
 * pager and dot to it. HorizontalPageListener handles swipes by updating owner's timing state, and
 * clicks on the pages and the button go to owner.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.ui.PageChangeListener;
import com.renlara.sdk.ui.ScrollLayout;

class HorizontalAdView extends RelativeLayout {

	private ScrollLayout pager;
	private ImageView selectedIndicator;
	ImageView downloadButton;
	private LinearLayout indicatorContainer;
	/**
	 * Holds the ads list, currentIndex and timing fields that this view and HorizontalPageListener
	 * read and write.
	 */
	final PopupAdView owner;
	private PageChangeListener pageListener = new HorizontalPageListener(this);

	HorizontalAdView(PopupAdView owner, Context context) {
		super(context);
		this.owner = owner;
		initViews();
	}

	private void initViews() {
		setId(101);
		setLayoutParams(this.owner
				.createContentParams());
		setBackgroundDrawable(AssetImageLoader.loadAssetDrawable(getContext(),
				"renlara_main_bg_horizontal.png"));
		int adPadding = DensityUtil.dpToPx(getContext(), 5.0f);
		setPadding(adPadding, adPadding, adPadding, adPadding);
		// Must run before the indicator lookup below, because createIndicatorBar is what assigns
		// indicatorContainer.
		addView(createContentLayout());
		downloadButton = createDownloadButton();		
		addView(downloadButton);
		// owner.currentIndex must be 0, 1 or 2 here, as only three dots exist.
		selectedIndicator = (ImageView) indicatorContainer
				.getChildAt(owner.currentIndex);
		selectedIndicator.setImageDrawable(AssetImageLoader
				.loadAssetDrawable(getContext(),
						"renlara_indicator_selected.png"));
	}
	private void updateDownloadButton(AdInfo ad) {
		// This layout always clears the content padding; VerticalAdView instead adds bottom
		// padding for ads whose actionType is not 2.
		owner.contentLayout.setPadding(0, 0, 0, 0);
		// The button shows only for ads whose actionType is 2; for any other type it is GONE and
		// takes no space.
		if (2 == ad.actionType) {
			downloadButton.setVisibility(View.VISIBLE);
		} else {
			downloadButton.setVisibility(View.GONE);
		}
	}
	private ImageView createDownloadButton() {
		ImageView bt = new ImageView(getContext());
		bt.setId(111);
		bt.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = owner
				.createSizedParams(130, 130);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bt.setLayoutParams(params);
		bt.setImageDrawable(ButtonDrawableFactory
				.createButtonDrawable(getContext(),
						"renlara_horizontal_download_pressed.png",
						"renlara_horizontal_download_normal.png"));
		bt.setOnClickListener(owner);
		return bt;
	}

	/**
	 * An index with no dot leaves the selection unchanged. Otherwise the old dot is reset to the
	 * normal image before the new one is marked, so only one dot appears selected.
	 */
	final void selectIndicator(int index) {
		View indicator = indicatorContainer.getChildAt(index);
		if (indicator != null) {
			selectedIndicator.setImageDrawable(AssetImageLoader
					.loadAssetDrawable(getContext(),
							"renlara_indicator_normal.png"));
			selectedIndicator = (ImageView) indicator;
			selectedIndicator.setImageDrawable(AssetImageLoader
					.loadAssetDrawable(getContext(),
							"renlara_indicator_selected.png"));
		}
	}

	private ViewSwitcher createSwitcher() {
		ViewSwitcher switcher = owner.createSwitcher();
		switcher.setId(108);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		switcher.setLayoutParams(params);
		// Page taps go to owner, the same click listener the download button uses.
		switcher.setOnClickListener(owner);
		return switcher;
	}

	private ScrollLayout createPager() {
		ScrollLayout pager = new ScrollLayout(getContext());
		pager.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return pager;
	}

	private RelativeLayout createContentLayout() {
		RelativeLayout contentLayout = new RelativeLayout(owner.activity);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager = createPager();
		// Three pages, one per ad slot; child position i is the page for ads index i, which
		// showAdAt and selectIndicator rely on.
		pager.addView(createSwitcher());
		pager.addView(createSwitcher());
		pager.addView(createSwitcher());
		pager.setOnViewChangeListener(pageListener);
		contentLayout.addView(pager);
		contentLayout.addView(createIndicatorBar());
		return contentLayout;
	}

	private View createIndicatorBar() {
		indicatorContainer = new LinearLayout(this.owner.activity);
		int indicatorBarHeight = DensityUtil.dpToPx(getContext(), 12);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, indicatorBarHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorContainer.setGravity(Gravity.CENTER);
		indicatorContainer.setLayoutParams(params);
		indicatorContainer.setBackgroundDrawable(AssetImageLoader
				.loadAssetDrawable(getContext(), "renlara_indicator_bg.png"));
		indicatorContainer.addView(createIndicatorDot());
		indicatorContainer.addView(createIndicatorDot());
		indicatorContainer.addView(createIndicatorDot());
		return indicatorContainer;
	}

	private ImageView createIndicatorDot() {
		ImageView indicator = new ImageView(this.owner.activity);
		indicator.setScaleType(ScaleType.FIT_CENTER);
		int indicatorWidth = DensityUtil.dpToPx(getContext(), 6);
		int indicatorLeftMargin = DensityUtil.dpToPx(getContext(), 8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				indicatorWidth, indicatorWidth);
		params.leftMargin = indicatorLeftMargin;
		indicator.setLayoutParams(params);
		indicator.setImageDrawable(AssetImageLoader.loadAssetDrawable(
				getContext(), "renlara_indicator_normal.png"));
		return indicator;
	}

	/**
	 * Does nothing while this view is not VISIBLE or the slot is empty. Apps that owner reports as
	 * downloaded get the loaded-ad view with icon, title and install button art. All other apps
	 * get the scaled server picture with download button art.
	 */
	void showAdAt(int adIndex) {
		AdInfo ad = this.owner.ads.get(adIndex);
		if (getVisibility() == View.VISIBLE && ad != null) {
			updateDownloadButton(ad);
			ViewSwitcher page = (ViewSwitcher) pager.getChildAt(adIndex);
			// Downloaded apps show the loaded-ad view with an icon and title, plus the install
			// button image. Other apps show the server picture with the download button image.
			if (owner.isAppDownloaded(ad)) {
				View loadedAdView = owner.selectSwitcherView(page, "tag_loaded_ad");
				ImageView iconView = loadedAdView.findViewById(116);
				// icon
				if (ad.iconBitmap != null) {
					iconView.setImageBitmap(BitmapHelper.toSize(
							ad.iconBitmap, BitmapHelper.SIZE));
				} else {
					iconView.setImageDrawable(AssetImageLoader
							.loadAssetDrawable(getContext(),
									"renlara_icon_default.png"));
				}
				// title
				TextView titleView = loadedAdView.findViewById(118);
				if (!TextUtils.isEmpty(ad.appName)) {
					titleView.setText(ad.appName);
				} else {
					// Clears a title left over from an earlier ad on the reused view.
					titleView.setText("");
				}
				downloadButton
						.setImageDrawable(ButtonDrawableFactory
								.createButtonDrawable(
										getContext(),
										"renlara_horizontal_install_pressed.png",
										"renlara_horizontal_install_normal.png"));
			} else {
				ImageView imageView = (ImageView) owner.selectSwitcherView(page, "tag_server_ad");
				imageView.setImageBitmap(BitmapHelper.toSize(ad.adBitmap,
						BitmapHelper.SIZE));
				downloadButton
						.setImageDrawable(ButtonDrawableFactory
								.createButtonDrawable(
										getContext(),
										"renlara_horizontal_download_pressed.png",
										"renlara_horizontal_download_normal.png"));
			}
			// Flips the ViewSwitcher to its other child after the chosen view has been filled.
			page.showNext();
			// Jumps the pager and moves the dot only when that page is not already on screen, e.g.
			// showing slot 2 while screen 0 is displayed.
			if (pager.getCurrentScreen() != adIndex) {
				pager.setToScreen(adIndex);
				selectIndicator(adIndex);
			}
		}
	}
}
