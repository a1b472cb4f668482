/*
 * Portrait ad panel: three ViewSwitcher pages in a ScrollLayout with three indicator dots, above
 * an app strip of icon, title, size text and a download or install button. Page i and dot i stand
 * for slot i of owner.ads. showAdAt fills a page, flips it and lines up the pager and dot.
 * updateContent shows the app strip only for ads with actionType 2; otherwise it hides the strip
 * and pads the content. Swipes go through VerticalPageListener, and clicks on pages and the button
 * go to owner.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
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

class VerticalAdView extends RelativeLayout {

	private RelativeLayout actionContainer;
	private ScrollLayout pager;
	private ImageView selectedIndicator;
	ImageView downloadButton;
	private View iconView;
	private ImageView iconImage;
	private TextView titleText;
	private TextView sizeText;
	private LinearLayout indicatorContainer;
	/**
	 * Holds the ads list, currentIndex and timing fields that this view and VerticalPageListener
	 * read and write.
	 */
	final PopupAdView owner;
	private PageChangeListener pageListener = new VerticalPageListener(this);

	VerticalAdView(PopupAdView owner, Context context) {
		super(context);
		this.owner = owner;
		initViews();
	}

	private void initViews() {
		setId(100);
		setLayoutParams(this.owner.createContentParams());
		setBackgroundDrawable(AssetImageLoader.loadAssetDrawable(getContext(),
				"renlara_main_bg.png"));
		int adPadding = DensityUtil.dpToPx(getContext(), 5.0f);
		setPadding(adPadding, adPadding, adPadding, adPadding);
		// create content layout;
		addView(createContentLayout());
		iconView = createIconView();
		addView(iconView);
		titleText = createTitleText();
		addView(titleText);
		sizeText = createSizeText();
		addView(sizeText);
		actionContainer = createActionContainer();
		addView(actionContainer);
		// Needs indicatorContainer, which createContentLayout sets up above; owner.currentIndex
		// must be 0, 1 or 2, as only three dots exist.
		selectedIndicator = (ImageView) indicatorContainer
				.getChildAt(owner.currentIndex);
		selectedIndicator.setImageDrawable(AssetImageLoader
				.loadAssetDrawable(getContext(),
						"renlara_indicator_selected.png"));
	}

	/**
	 * For actionType 2 fills the app strip from the ad, blanking missing text and falling back to
	 * the bundled default icon. Any other type hides all four strip views with GONE and gives the
	 * content a 55 dp bottom padding instead of 0.
	 */
	private void updateContent(AdInfo ad) {
		int bottomPaddingDp=0;
		if (2 == ad.actionType) {		
			titleText.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.VISIBLE);
			actionContainer.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(ad.appName)) {
				titleText.setText(ad.appName);
			} else {
				titleText.setText("");
			}
			if (!TextUtils.isEmpty(ad.appSize)) {
				sizeText.setText(DensityUtil.formatSize(ad.appSize));
			} else {
				sizeText.setText("");
			}
			if (ad.iconBitmap != null) {
				iconImage.setImageBitmap(BitmapHelper.toSize(ad.iconBitmap,
						BitmapHelper.SIZE));
			} else {
				iconImage.setImageDrawable(AssetImageLoader.loadAssetDrawable(
						getContext(), "renlara_icon_default.png"));
			}
		} else {
			titleText.setVisibility(View.GONE);
			sizeText.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			actionContainer.setVisibility(View.GONE);
			bottomPaddingDp=55;
		}
		owner.contentLayout.setPadding(0, 0, 0, DensityUtil.dpToPx(getContext(), bottomPaddingDp));
	}

	/**
	 * Returns the icon ImageView itself, sized by createSizedParams(62, 62) and pinned
	 * bottom-left. It is also kept in iconImage so updateContent can set its bitmap.
	 */
	private View createIconView() {
		RelativeLayout.LayoutParams params = owner
				.createSizedParams(62, 62);
		params.topMargin = DensityUtil.dpToPx(getContext(), 5);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		int iconPadding = DensityUtil.dpToPx(getContext(), 5);
		int iconPaddingBottom = DensityUtil.dpToPx(getContext(), 8);
		iconImage = createIconImage();
		// Id 102 is the anchor that the content, title and action container layout rules refer to.
		iconImage.setId(102);
		iconImage.setLayoutParams(params);
		iconImage.setPadding(iconPadding, iconPadding, iconPadding,
				iconPaddingBottom);
		return iconImage;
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

	private ImageView createIconImage() {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ScaleType.FIT_XY);
		// These MATCH_PARENT params are replaced by the sized params in createIconView.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageView.setLayoutParams(params);
		return imageView;
	}

	private TextView createTitleText() {
		TextView titleText = new TextView(getContext());
		titleText.setId(104);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtil.dpToPx(getContext(), 8);
		params.topMargin = DensityUtil.dpToPx(getContext(), 5);
		// Sits between the icon (102) and the action container (109), top-aligned with the icon.
		params.addRule(RelativeLayout.RIGHT_OF, 102);
		params.addRule(RelativeLayout.LEFT_OF, 109);
		params.addRule(RelativeLayout.ALIGN_TOP, 102);
		titleText.setLayoutParams(params);
		titleText.setTextSize(18);
		titleText.setTextColor(ColorDefaults.getDefaultBackgroundColor());
		titleText.setSingleLine();
		// Marquee ellipsizing keeps a long app name on one line.
		titleText.setEllipsize(TruncateAt.MARQUEE);
		return titleText;
	}

	private TextView createSizeText() {
		TextView sizeText = new TextView(getContext());
		sizeText.setId(105);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dpToPx(getContext(), 5);
		// Placed under the title (104) and left-aligned with it.
		params.addRule(RelativeLayout.BELOW, 104);
		params.addRule(RelativeLayout.LEFT_OF, 109);
		params.addRule(RelativeLayout.ALIGN_LEFT, 104);
		sizeText.setLayoutParams(params);
		sizeText.setTextSize(15);
		sizeText.setTextColor(ColorDefaults.getDefaultTextColor());
		sizeText.setSingleLine();
		return sizeText;
	}

	private RelativeLayout createActionContainer() {
		RelativeLayout ret = new RelativeLayout(getContext());
		ret.setId(109);
		// A fixed 125 dp column at the right edge, top-aligned with the icon; the title and size
		// text stop at its left side.
		int width = DensityUtil.dpToPx(getContext(), 125);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtil.dpToPx(getContext(), 5);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, 102);
		ret.setLayoutParams(params);
		ret.setGravity(Gravity.CENTER);
		downloadButton = createDownloadButton();
		ret.addView(downloadButton);
		return ret;
	}

	private ImageView createDownloadButton() {
		ImageView bt = new ImageView(getContext());
		bt.setId(110);
		// FIT_CENTER keeps the button image's aspect ratio inside the full-size container, unlike
		// FIT_XY in the horizontal layout.
		bt.setScaleType(ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bt.setLayoutParams(layoutParams);
		bt.setImageDrawable(ButtonDrawableFactory.createButtonDrawable(
				getContext(), "renlara_vertical_download_pressed.png",
				"renlara_vertical_download_normal.png"));
		bt.setOnClickListener(owner);
		return bt;
	}

	private ViewSwitcher createSwitcher() {
		ViewSwitcher ret =  owner.createSwitcher();
		ret.setId(107);
		ret.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Page taps go to owner, the same click listener the download button uses.
		ret.setOnClickListener(owner);
		return ret;
	}

	private ScrollLayout createPager() {
		ScrollLayout pager = new ScrollLayout(getContext());
		pager.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return pager;
	}

	private View createContentLayout() {

		RelativeLayout contentLayout = new RelativeLayout(owner.activity);
		contentLayout.setId(114);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Stacks the pages and dots above the icon row.
		params.addRule(RelativeLayout.ABOVE, 102);
		contentLayout.setLayoutParams(params);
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
		indicatorContainer = new LinearLayout(owner.activity);
		int indicatorBarHeight = DensityUtil.dpToPx(getContext(), 12);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, indicatorBarHeight);
		// The dot bar lies along the bottom of the content area, over the lower edge of the pages.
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
		ImageView indicator = new ImageView(owner.activity);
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
		AdInfo ad = owner.ads.get(adIndex);
		if (getVisibility() == View.VISIBLE && ad != null) {
			updateContent(ad);
			ViewSwitcher page = (ViewSwitcher) pager.getChildAt(adIndex);
			if (owner.isAppDownloaded(ad)) {
				View loadedAdView = owner.selectSwitcherView(page, "tag_loaded_ad");
				ImageView iconView = loadedAdView.findViewById(116);
				// icon
				if (ad.iconBitmap != null) {
					iconView.setImageBitmap(BitmapHelper.toSize(ad.iconBitmap,
							BitmapHelper.SIZE));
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
										"renlara_vertical_install_pressed.png",
										"renlara_vertical_install_normal.png"));
			} else {
				ImageView imageView = (ImageView) owner.selectSwitcherView(page, "tag_server_ad");
				imageView.setImageBitmap(BitmapHelper.toSize(ad.adBitmap,
						BitmapHelper.SIZE));
				downloadButton
						.setImageDrawable(ButtonDrawableFactory
								.createButtonDrawable(
										getContext(),
										"renlara_vertical_download_pressed.png",
										"renlara_vertical_download_normal.png"));
			}
			// Flips the ViewSwitcher to its other child after the chosen view has been filled.
			page.showNext();
			// Jumps the pager and moves the dot only when that page is not already on screen, e.g.
			// showing slot 1 while screen 0 is displayed.
			if (pager.getCurrentScreen() != adIndex) {
				pager.setToScreen(adIndex);
				selectIndicator(adIndex);
			}
		}
	}
}
