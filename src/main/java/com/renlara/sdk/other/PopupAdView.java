/*
 * Shows a rotating popup of ad slots in a main vertical view or a secondary horizontal view. A
 * RenlaraPrefs flag decides which one is visible, and both are always told which index to show.
 * Timing runs through taskScheduler: each tick is a task keyed "com.renlara.popup.task" carrying
 * currentIndex, posted after the remaining display time. Display time builds up in shownMillis
 * across pauses. Pauses come from view or window visibility changes and from screen-off
 * broadcasts, and resumes from visibility changes and the user-present broadcast. Detaching
 * cancels the tick, unregisters the receiver and reports end-of-display and screen-closed events.
 */
package com.renlara.sdk.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.ui.AdAnimations;

import java.util.ArrayList;

/**
 * 广告弹窗视图.
 */
public class PopupAdView extends RelativeLayout implements View.OnClickListener {

	/**
	 * This is the start of the current unpaused stretch; it is reset on display, pause and resume.
	 */
	long startTimeMillis;
	/**
	 * Display time already used by the current ad, summed over stretches that ended with a pause.
	 */
	int shownMillis;
	/**
	 * This is registered on attach and unregistered on detach; it stays null if registration
	 * threw.
	 */
	private BroadcastReceiver screenReceiver;

	/* package */AdLoadTask taskScheduler;

	/* package */RelativeLayout contentLayout;
	private VerticalAdView mainAdView;
	private HorizontalAdView secondaryAdView;
	private ImageView closeButton;

	/** display duration for single task. */
	private int displayDurationMs = 15 * 1000;// 15s

	/** current index of ad list. */
	/* package */int currentIndex = 0;

	/* package */ArrayList<AdInfo> ads = new ArrayList<AdInfo>();

	/** indicate whether it occupies the total screen. */
	/* package */boolean fullScreen;

	/* package */Activity activity;

	/**
	 * 广告弹窗视图.
	 */
	public PopupAdView(Activity context, boolean fullscreen) {
		// The constructor order matters. updateVisibility reads mainAdView and secondaryAdView, so
		// it must follow initViews. The slots must exist before the first tick is posted, and that
		// tick goes out with no delay for index 0.
		super(context);
		activity = context;
		fullScreen = fullscreen;

		taskScheduler = new AdLoadTask(this);

		initViews();
		updateVisibility();
		initAdSlots();

		taskScheduler.postTask("com.renlara.popup.task", new Object[] { currentIndex });
	}

	/**
	 * 选择页面.
	 */
	View selectSwitcherView(ViewSwitcher switcher, String tag) {
		// Every child of the switcher must carry a string tag. If the next view already has the
		// wanted tag it is reused; otherwise it is replaced. For example, asking for
		// "tag_loaded_ad" while the next view is the server-ad view builds a new loaded view. An
		// unknown tag just re-adds the removed view.
		View view = switcher.getNextView();
		if (!view.getTag().toString().equals(tag)) {// 避免多次新建同样的视图
			switcher.removeView(view);// 移除
			if ("tag_server_ad".equals(tag)) {// 服务器广告
				view = createServerAdView();
			} else if ("tag_loaded_ad".equals(tag)) {// 加载完成
				view = createLoadedView();
			} else if ("tag_loading_ad".equals(tag)) {// 加载中
				view = createLoadingView();
			}
			switcher.addView(view);
		}
		return view;
	}

	/**
	 * Both sizes are converted from dp to pixels through DensityUtil, so 80 by 80 gives a square
	 * sized for the screen density.
	 */
	RelativeLayout.LayoutParams createSizedParams(int widthInDpUnit, int heightInDpUnit) {
		int widthInPx = DensityUtil.dpToPx(getContext(), widthInDpUnit);
		int heightInPx = DensityUtil.dpToPx(getContext(), heightInDpUnit);
		return new RelativeLayout.LayoutParams(widthInPx, heightInPx);
	}

	/**
	 * Unlike scheduleTick, this reposts the tick even when the view is hidden. It also leaves
	 * suspended set, which makes the next resumeDisplay wait only 1s.
	 */
	private void pauseFor(int delayMs) {
		suspended = true;
		taskScheduler.removeTasks(new String[] { "com.renlara.popup.task" });
		taskScheduler.postTaskDelayed(delayMs, "com.renlara.popup.task", new Object[] { currentIndex });
	}

	/**
	 * 处理指定广告的点击.
	 */
	private void handleAdClick(AdInfo ad) {
		RenlaraModule.getInstance().onAdClick(getContext(), ad);
		pauseFor(1000);// 延迟1s之后切换广告
	}

	boolean isAppDownloaded(AdInfo ai) {
		// An ad counts as downloaded when DownloadedAppManager has an entry for its package name.
		return DownloadedAppManager.getInstance().findByPackage(ai.appPackageName) != null;// 应用已下载
	}

	/**
	 * 取消已排的任务，窗口和视图都可见时延迟指定时间后重新执行.
	 */
	private void scheduleTick(int delayMs) {
		// Cancelling first keeps at most one pending tick. windowVisibility starts at 0, which
		// equals View.VISIBLE, so a tick can be posted before any window callback arrives.
		taskScheduler.removeTasks(new String[] { "com.renlara.popup.task" });
		if (windowVisibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
			taskScheduler.postTaskDelayed(delayMs, "com.renlara.popup.task", new Object[] { currentIndex });
		}
	}

	/**
	 * 展示轮播中指定位置的广告.
	 */
	final void displayAd(int index) {
		// The slot may still be null. Only the start report is skipped in that case; the timers
		// reset and both views update either way.
		AdInfo ai = ads.get(index);
		if (null != ai) {
			TrackEvent t = new TrackEvent(EventType.AD_DISPLAY_START.code, ai.adToken);
			AdEventReporter.report(getContext(), t, ai.adBillingMode);
		}
		startTimeMillis = System.currentTimeMillis();
		shownMillis = 0;
		// Both views get the index, so whichever one updateVisibility shows is already current.
		mainAdView.showAdAt(index);
		secondaryAdView.showAdAt(index);
	}

	/**
	 * 开始监听锁屏广播等事件.
	 */
	private void registerScreenReceiver() {
		try {
			screenReceiver = new PopupEventReceiver(this);
			// The custom close action ends the activity only in windowed mode; screen-off pauses
			// and user-present resumes, as handled in PopupEventReceiver.
			IntentFilter intentFilter = new IntentFilter("com.renlara.popup.action.close");
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			getContext().registerReceiver(screenReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置展示时长.
	 */
	final void setDisplayDuration(int duration) {
		// Only negative values fall back to 15000 ms. A duration of 0 is kept and makes each tick
		// fire at once.
		displayDurationMs = duration < 0 ? (15 * 1000) : duration;
	}

	/**
	 * 解注册事件监听器.
	 */
	private void unregisterScreenReceiver() {
		try {
			if (null != screenReceiver) {
				// Exceptions are swallowed, so unregistering a receiver that registration never
				// completed does not crash detach.
				getContext().unregisterReceiver(screenReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据配置更新主大图的显隐.
	 */
	private void updateVisibility() {
		if (RenlaraPrefs.isMainAdEnabled(getContext())) {
			secondaryAdView.setVisibility(View.GONE);
			mainAdView.setVisibility(View.VISIBLE);
		} else {
			mainAdView.setVisibility(View.GONE);
			secondaryAdView.setVisibility(View.VISIBLE);
		}
	}

	private void startEntryAnimation() {
		startAnimation(AdAnimations.createZoomFadeIn());
	}

	/* package */final void rescheduleCurrent() {
		// Starts a full period, for example 15000 ms, rather than the remaining time.
		scheduleTick(displayDurationMs);
	}

	private void initViews() {
		contentLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setLayoutParams(lp);
		addView(contentLayout);

		mainAdView = new VerticalAdView(this, getContext());
		if (fullScreen) {// 需要全屏显示时调整主大图的高和宽
			int screenWidth = RenlaraPrefs.getScreenWidth(getContext());
			// Width and height both become 310/320 of the screen width, giving a square. For
			// example, 1080 px gives 1080*310/320 = 1046 in integer math, and multiplying first
			// avoids losing precision.
			RelativeLayout.LayoutParams mainlp = new RelativeLayout.LayoutParams(screenWidth * 310 / 320, screenWidth * 310 / 320);// 填充屏幕宽度。
			mainAdView.setLayoutParams(mainlp);
		}
		contentLayout.addView(mainAdView);

		secondaryAdView = new HorizontalAdView(this, getContext());
		contentLayout.addView(secondaryAdView);

		// A close button exists only in windowed mode; full screen has no close control here.
		if (!fullScreen) {
			closeButton = createCloseButton();
			contentLayout.addView(closeButton);
		}
	}

	/**
	 * 初始化广告位.
	 */
	private void initAdSlots() {
		// Three null slots let ads.get work for indexes 0 to 2 before any ad is filled in, which
		// is why readers check for null.
		ads.add(null);
		ads.add(null);
		ads.add(null);
	}

	private ImageView createCloseButton() {
		ImageView closeIv = new ImageView(getContext());
		// onClick matches this id, 113, to finish the activity.
		closeIv.setId(113);
		closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
		closeIv.setImageDrawable(ButtonDrawableFactory.createButtonDrawable(getContext(), "renlara_close_pressed.png", "renlara_close_normal.png"));

		// The button is a 24dp square placed 10dp in from the top-right corner.
		int closeWH = DensityUtil.dpToPx(getContext(), 24.0F);
		int closeMrg = DensityUtil.dpToPx(getContext(), 10.0F);
		RelativeLayout.LayoutParams closelp = new RelativeLayout.LayoutParams(closeWH, closeWH);
		closelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closelp.rightMargin = closeMrg;
		closelp.topMargin = closeMrg;
		closeIv.setLayoutParams(closelp);

		closeIv.setOnClickListener(this);
		return closeIv;
	}

	final RelativeLayout.LayoutParams createContentParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Windowed mode insets the content by 10dp on each side; full screen uses the whole area.
		if (!fullScreen) {
			int margin = DensityUtil.dpToPx(getContext(), 10.0F);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			lp.topMargin = margin;
			lp.bottomMargin = margin;// 10dp
		}
		return lp;
	}

	final ViewSwitcher createSwitcher() {
		ViewSwitcher vs = new ViewSwitcher(getContext());
		vs.setInAnimation(AdAnimations.createFadeIn(getContext()));
		vs.setOutAnimation(AdAnimations.createFadeOut(getContext()));

		// ViewSwitcher shows its first child, so the loading view appears first and getNextView
		// returns the server-ad view.
		vs.addView(createLoadingView());
		vs.addView(createServerAdView());
		return vs;
	}

	private View createServerAdView() {
		ImageView serverAdIV = new ImageView(getContext());
		serverAdIV.setScaleType(ImageView.ScaleType.FIT_XY);
		serverAdIV.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		serverAdIV.setTag("tag_server_ad");
		return serverAdIV;
	}

	private View createLoadingView() {
		RelativeLayout loadingView = new RelativeLayout(getContext());
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The spinner rotates about its own center, one turn per 1.5s, repeating forever.
		RotateAnimation raload = new RotateAnimation(0f, 359f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		raload.setDuration(1500);
		raload.setRepeatCount(RotateAnimation.INFINITE);

		ImageView loadIV = new ImageView(getContext());
		loadIV.setId(115);
		loadIV.setImageDrawable(AssetImageLoader.loadAssetDrawable(getContext(), "renlara_loading.png"));
		loadingView.addView(loadIV);
		loadIV.startAnimation(raload);

		loadingView.setTag("tag_loading_ad");
		return loadingView;
	}

	private View createLoadedView() {
		RelativeLayout loadedView = new RelativeLayout(getContext());
		loadedView.setBackgroundColor(Color.BLACK);
		loadedView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ImageView remindIv = new ImageView(getContext());
		remindIv.setImageDrawable(AssetImageLoader.loadAssetDrawable(getContext(), "renlara_reminding.png"));
		LayoutParams remindlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		remindlp.addRule(ALIGN_PARENT_TOP);
		remindlp.addRule(ALIGN_PARENT_LEFT);
		remindIv.setLayoutParams(remindlp);
		loadedView.addView(remindIv);

		RelativeLayout loadNewLayout = new RelativeLayout(getContext());
		LayoutParams loadNewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadNewLp.addRule(CENTER_IN_PARENT);
		loadNewLayout.setLayoutParams(loadNewLp);

		ImageView loadedIconIv = new ImageView(getContext());
		// Ids 116 and 117 anchor the RIGHT_OF and BELOW rules of the text views that follow.
		loadedIconIv.setId(116);// icon
		LayoutParams loadedIconlp = createSizedParams(80, 80);
		loadedIconlp.addRule(CENTER_VERTICAL);
		loadedIconlp.rightMargin = DensityUtil.dpToPx(getContext(), 8.0F);
		loadedIconIv.setLayoutParams(loadedIconlp);
		loadNewLayout.addView(loadedIconIv);

		TextView loadedTv = new TextView(getContext());
		loadedTv.setId(117);
		loadedTv.setText("你已下载");
		loadedTv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		loadedTv.setTextColor(Color.WHITE);
		LayoutParams loadedTv_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadedTv_lp.addRule(RIGHT_OF, 116);
		loadedTv.setLayoutParams(loadedTv_lp);
		loadNewLayout.addView(loadedTv);

		// This view gets no text here, only its style and color.
		TextView openedTv = new TextView(getContext());
		openedTv.setId(118);
		openedTv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		openedTv.setTextColor(Color.rgb(0xff, 0x74, 0x00));
		LayoutParams openedTv_lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		openedTv_lp.addRule(RIGHT_OF, 116);
		openedTv_lp.addRule(BELOW, 117);
		openedTv.setLayoutParams(openedTv_lp);
		loadNewLayout.addView(openedTv);

		loadedView.addView(loadNewLayout);
		loadedView.setTag("tag_loaded_ad");
		return loadedView;
	}

	public void pauseDisplay() {
		// Elapsed time is added only on the first pause, so repeated pauses do not count the same
		// stretch twice. For example, starting at t=1000 and pausing at t=4000 adds 3000, and a
		// second pause at t=5000 adds nothing.
		if (!displayPaused) {// 暂停期间不计入展示时长
			shownMillis += (System.currentTimeMillis() - startTimeMillis);
		}
		displayPaused = true;
		startTimeMillis = System.currentTimeMillis();
		taskScheduler.removeTasks(new String[] { "com.renlara.popup.task" });
	}

	public void resumeDisplay() {
		// After an ad click (suspended set) the next switch comes 1s later. Otherwise the tick
		// waits for the remaining time; for example, 15000 - 3000 shown waits 12000 ms. A negative
		// remainder is clamped to 0.
		displayPaused = false;
		startTimeMillis = System.currentTimeMillis();
		if (suspended) {// 广告被点击之后，恢复视图，延迟1s后切换
			scheduleTick(1000);
		} else {
			int remaining = displayDurationMs - shownMillis;
			scheduleTick(remaining <= 0 ? 0 : remaining);
		}
	}

	public void refreshViews() {
		// This re-applies the main/secondary preference and redraws the current index in both
		// views.
		updateVisibility();
		secondaryAdView.showAdAt(currentIndex);
		mainAdView.showAdAt(currentIndex);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The screen-open event is reported with billing mode 0, and the attach time is kept for
		// the screen-closed duration.
		registerScreenReceiver();
		TrackEvent e = new TrackEvent(EventType.AD_SCREEN_OPEN.code);
		AdEventReporter.report(getContext(), e, 0);
		attachedTimeMillis = System.currentTimeMillis();
		startEntryAnimation();
	}

	/** 处理关闭按钮和广告的点击 */
	@Override
	public void onClick(View v) {
		// The slot is read before the switch; a close click finishes the activity whatever the
		// slot holds.
		AdInfo ai = ads.get(currentIndex);
		switch (v.getId()) {
		case 113:// 关闭按钮被点击
			if (null != activity) {
				activity.finish();
			}
			break;
		// Clicks on ids 107, 108, 110 and 111 are treated as ad clicks on the current slot, and
		// are ignored while that slot is empty.
		case 107:
		case 108:
		case 110:
		case 111:
			if (null != ai) {
				handleAdClick(ai);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the views are re-shown for the current index using the
		// current preference.
		refreshViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The tick is cancelled first so no task runs after detach.
		taskScheduler.removeTasks(new String[] { "com.renlara.popup.task" });
		unregisterScreenReceiver();
		AdInfo ai = ads.get(currentIndex);
		if (null != ai) {
			// The duration is the open stretch plus shownMillis. For example, shownMillis 3000 and
			// resumed 2000 ms ago gives 5000; if paused, the open stretch counts as 0.
			long duration = (displayPaused ? 0 : System.currentTimeMillis() - startTimeMillis) + shownMillis;
			shownMillis = 0;
			TrackEvent e = new TrackEvent(EventType.AD_DISPLAY_END.code, ai.adToken);
			e.putExtra("duration", duration < 0 ? 0 : duration);
			AdEventReporter.report(getContext(), e, ai.adBillingMode);
		}
		for (int x = 0, len = ads.size(); x < len; x++) {
			AdInfo nai = ads.get(x);
			// Each other filled slot is reported with its own displayDuration value, clamped to 0
			// when negative.
			if (null != nai && x != currentIndex) {
				TrackEvent e = new TrackEvent(EventType.AD_DISPLAY_END.code, nai.adToken);
				e.putExtra("duration", nai.displayDuration < 0 ? 0 : nai.displayDuration);
				AdEventReporter.report(getContext(), e, nai.adBillingMode);
			}
		}
		// This is the time from attach to detach, narrowed to int.
		int duration = (int) (System.currentTimeMillis() - attachedTimeMillis);
		TrackEvent e = new TrackEvent(EventType.AD_SCREEN_CLOSED.code);
		e.putExtra("duration", duration < 0 ? 0 : duration);
		AdEventReporter.report(getContext(), e, 0);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only changes to this view itself count; a visibility change of an ancestor arrives with
		// a different changedView and is ignored.
		if (changedView == this) {
			if (visibility == View.VISIBLE) {
				resumeDisplay();
			} else {// gone or invisible
				pauseDisplay();
			}
		}
	}

	/**
	 * This holds the last window visibility seen. Its default of 0 equals View.VISIBLE.
	 */
	private int windowVisibility;
	private long attachedTimeMillis;
	/* package */boolean suspended;
	/**
	 * This is true between pauseDisplay and resumeDisplay; while it is set, detach counts no open
	 * stretch.
	 */
	private boolean displayPaused;

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		int oldVisibility = windowVisibility;
		windowVisibility = visibility;
		if (visibility == View.VISIBLE) {
			resumeDisplay();
		} else {
			// A pause happens only on a change from visible, so a change between invisible and
			// gone does not count time twice.
			if (oldVisibility == View.VISIBLE) {
				pauseDisplay();
			}
		}
	}
}
