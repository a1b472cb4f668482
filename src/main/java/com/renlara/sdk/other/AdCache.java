package com.renlara.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renlara.sdk.RenlaraPopupActivity;
import com.renlara.sdk.RenlaraPopupAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出广告的全局状态：预先缓存的广告（含图片）、关闭监听器和返回键设置
 */
public final class AdCache {
	private static final int CAPACITY = 3;
	private static AdCache instance;
	private final List<AdInfo> ads = new ArrayList<AdInfo>();
	private boolean initialized;
	private boolean filling;
	/** 每次 destroy 加一，之前的请求的应答随之作废 */
	private volatile int round;
	private boolean closeableOnBackPressed;
	private RenlaraPopupAdListener closeListener;

	private AdCache() {
	}

	public static synchronized AdCache getInstance() {
		if (instance == null) {
			instance = new AdCache();
		}
		return instance;
	}

	/** 获取配置并开始缓存广告 */
	public void init(Context context) {
		final Context appContext = context.getApplicationContext();
		initialized = true;
		AdRequester.runInBackground(() -> SdkManager.getInstance().fetchConfig(appContext));
		fill(appContext);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** 取出一条缓存的广告（没有时为 null），并补充缓存 */
	public AdInfo pollAd(Context context) {
		AdInfo ad;
		synchronized (ads) {
			ad = ads.isEmpty() ? null : ads.remove(0);
		}
		fill(context.getApplicationContext());
		return ad;
	}

	/** 缓存未满时请求一条广告，成功后继续，直到缓存满；同时只有一个请求 */
	private void fill(final Context context) {
		if (filling || ads.size() >= CAPACITY) {
			return;
		}
		filling = true;
		final int fillRound = round;
		AdRequester.getInstance().requestAd(context, new AsyncCallbackBase<AdListResponse>() {
			@Override
			public Object fetchAd(AdListResponse response, RequestParams requestParams) {
				if (fillRound != round || response.adList.isEmpty()) {
					return null;
				}
				AdInfo ad = response.adList.remove(0);
				AdEventReporter.report(context, new TrackEvent(EventType.AD_FETCHED.code, ad.adToken), ad.adBillingMode);
				SdkManager.getInstance().addFilterEntry(ad.taskId, false);
				ad.iconBitmap = ImageLoader.getInstance().load(ad.appIconUrl, true);
				ad.adBitmap = ImageLoader.getInstance().load(ad.pictureUrl, true);
				if (ad.adBitmap != null) {
					AdEventReporter.report(context, new TrackEvent(EventType.AD_RES_DOWNLOADED.code, ad.adToken),
							ad.adBillingMode);
				}
				return ad;
			}

			@Override
			public void onFetchSuccess(AdListResponse response, RequestParams requestParams, Object result) {
				if (fillRound != round) {
					return;
				}
				filling = false;
				AdInfo ad = (AdInfo) result;
				if (ad != null && ad.adBitmap != null) {
					synchronized (ads) {
						ads.add(ad);
					}
					fill(context);
				}
			}

			@Override
			public void onFetchError(AdListResponse response, RequestParams requestParams, FetchError fetchError) {
				if (fillRound == round) {
					filling = false;
				}
			}

			@Override
			public void onFetchFailed(Exception e) {
				if (fillRound == round) {
					filling = false;
				}
			}
		});
	}

	/** 广告开关打开时启动弹窗并通知 onSucceed，关闭时通知 onError */
	public void openPopup(Context context, RenlaraPopupAdListener listener) {
		if (SdkManager.getInstance().getAdConfig().switchEnabled == 1) {
			Intent intent = new Intent(context, RenlaraPopupActivity.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			if (listener != null) {
				listener.onSucceed();
			}
		} else if (listener != null) {
			listener.onError(1, "广告开关已关闭");
		}
	}

	public void setCloseListener(RenlaraPopupAdListener listener) {
		closeListener = listener;
	}

	public RenlaraPopupAdListener getCloseListener() {
		return closeListener;
	}

	public void setCloseableOnBackPressed(boolean closeable) {
		closeableOnBackPressed = closeable;
	}

	public boolean canGoBack() {
		return closeableOnBackPressed;
	}

	/** 通知弹窗关闭（PopupEventReceiver 接收） */
	public void closePopup(Context context) {
		context.sendBroadcast(new Intent("com.renlara.popup.action.close").setPackage(context.getPackageName()));
	}

	/** 释放缓存的广告，进行中的请求的应答作废 */
	public void destroy(Context context) {
		synchronized (ads) {
			ads.clear();
		}
		round++;
		filling = false;
		initialized = false;
	}
}
