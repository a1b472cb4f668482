/*
 * Rebuilds AdInfo objects from a Parcel, reading fields in the order AdInfo.writeToParcel writes
 * them.
 */
package com.renlara.sdk.other;

import android.os.Parcel;
import android.os.Parcelable;

class AdInfoCreator implements Parcelable.Creator<AdInfo>{

	@Override
	public AdInfo createFromParcel(Parcel source) {
		return parseAdInfo(source);
	}

	/**
	 * Only parcelled fields come back; bitmaps, editing state and download progress keep their
	 * defaults.
	 */
	public AdInfo parseAdInfo(Parcel source){
		AdInfo adInfo = new AdInfo();
		adInfo.filePath = source.readString();
		adInfo.taskId = source.readString();
		adInfo.adToken = source.readString();
		adInfo.effectiveAdDuration = source.readInt();
		adInfo.adType = source.readString();
		adInfo.adBillingMode = source.readInt();
		adInfo.actionType = source.readInt();
		adInfo.adTitle = source.readString();
		adInfo.adWords = source.readString();
		adInfo.targetUrl = source.readString();
		adInfo.pictureUrl = source.readString();
		adInfo.appId = source.readString();
		adInfo.appName = source.readString();
		adInfo.appPackageName = source.readString();
		adInfo.appDescription = source.readString();
		adInfo.appSize = source.readString();
		adInfo.appVersion = source.readString();
		adInfo.appDownloadUrl = source.readString();
		adInfo.appIconUrl = source.readString();
		adInfo.appDeveloper = source.readString();
		adInfo.autoInstall = source.readInt();
		//读取图片
		adInfo.adBitMapSize = source.readInt();
		// A size of zero or less means no image bytes follow. Exceptions while reading are caught
		// and dropped, and the AdInfo is still returned.
		if (adInfo.adBitMapSize > 0){
			try {
				adInfo.adBitMapBytes = new byte[adInfo.adBitMapSize];
				source.readByteArray(adInfo.adBitMapBytes);
			} catch (Exception e) {
			}
		}
		return adInfo;
	}

	/**
	 * Parcel uses this to create typed arrays; every element starts as null.
	 */
	@Override
	public AdInfo[] newArray(int size) {
		return newAdInfoArray(size);
	}

	public AdInfo[] newAdInfoArray(int size){
		return new AdInfo[size];
	}
}
