/*
 * Holds one ad as parsed from JSON plus client state: loaded bitmaps, download progress and file
 * path. writeToParcel and AdInfoCreator must keep the same field order. Equality and hashing rest
 * on taskId alone, so two ads with the same task count as one.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 广告信息实体
 */
public class AdInfo extends BaseRequest implements Parcelable {
	@JsonName(value = "ad_token")
    public String adToken;

    @JsonName(value = "ad_type")
    public String adType;

    @JsonName(value = "ad_title")
    public String adTitle;

    //广告展示时间
    @JsonName(value = "effective_show_time")
    public Integer effectiveAdDuration = 30;

    @JsonName(value = "ad_billing_mode")
    public Integer adBillingMode; //广告计费模式

    @JsonName(value = "action_type")
    public Integer actionType = 1; //点击后的动作

    @JsonName(value = "ad_words")
    public String adWords;

    @JsonName(value = "target_url")
    public String targetUrl; //跳转url

    @JsonName(value = "pic_url")
    public String pictureUrl; //图片url

    @JsonName(value = "app_id")
    public String appId; //应用广告时的app id

    @JsonName(value = "app_name")
    public String appName; //应用名称

    @JsonName(value = "app_package_name")
    public String appPackageName; //应用包名

    @JsonName(value = "app_description")
    public String appDescription; //应用描述

    @JsonName(value = "app_size")
    public String appSize; //应用大小

    @JsonName(value = "app_version")
    public String appVersion; //应用版本号

    @JsonName(value = "app_download_url")
    public String appDownloadUrl; //应用下载地址

    @JsonName(value = "app_icon_url")
    public String appIconUrl; //应用图标

    @JsonName(value = "app_developer")
    public String appDeveloper; //应用开发者
    
	@JsonName(value = "task_id")
	public String taskId;
    
    public Bitmap adBitmap; //广告图片
    public Bitmap iconBitmap;  //应用广告：应用图标 
    /**
     * Written to the parcel before the image bytes; AdInfoCreator allocates a buffer of this size
     * when it is positive.
     */
    public int adBitMapSize;  //adBitmap Bitmap byte 大小
    
    public int autoInstall = 1;
    
    //是否正在处于广告编辑状态
    public boolean isEditing;
    public String filePath; //文件路径
    
    //广告内部的下载状态与进度
    public int state;
    
	/**
	 * Prefers the app name, then the package name, each joined with the version; for example "My
	 * App" and "1.2" give "MyApp_1.2.apk", since spaces are stripped. With neither set, the
	 * download URL's hash code becomes the name.
	 */
	public String getApkFileName(){
		//appname_version.apk
		String prefix;
		if (!TextUtils.isEmpty(appName)){
			prefix = appName + "_" + appVersion;
		}
		else if (!TextUtils.isEmpty(appPackageName)){
			prefix = appPackageName + "_" + appVersion;
		}
		else{
			prefix = "" + appDownloadUrl.hashCode();
		}
		return prefix.replace(" ", "") + ".apk";
	}
    
    public float percentage;
    public long totalSize;
    public long completedCount;
    public float speed;
    public long remainTime;
    public long displayDuration;
    public String errorMessage;
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof AdInfo){
			AdInfo other = (AdInfo) o;
			return TextUtils.equals(taskId, other.taskId);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Matches equals: equal taskIds give equal hashes, and null or empty both hash to 0.
		return TextUtils.isEmpty(taskId) ? 0 : taskId.hashCode(); 
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is a contract with AdInfoCreator.parseAdInfo; adding or moving a field needs
		// the same change there.
		dest.writeString(filePath);
		dest.writeString(taskId);
		dest.writeString(adToken);
		dest.writeInt(effectiveAdDuration);
		dest.writeString(adType);
		dest.writeInt(adBillingMode);
		dest.writeInt(actionType);
		dest.writeString(adTitle);
		dest.writeString(adWords);
		dest.writeString(targetUrl);
		dest.writeString(pictureUrl);
		dest.writeString(appId);
		dest.writeString(appName);
		dest.writeString(appPackageName);
		dest.writeString(appDescription);
		dest.writeString(appSize);
		dest.writeString(appVersion);
		dest.writeString(appDownloadUrl);
		dest.writeString(appIconUrl);
		dest.writeString(appDeveloper);
		dest.writeInt(autoInstall);
		dest.writeInt(adBitMapSize);
		// The size is written in every case but the bytes only when present; the Bitmap objects
		// themselves are not parcelled.
		if (adBitMapBytes != null){
			dest.writeByteArray(adBitMapBytes);
		}
	}
	byte[] adBitMapBytes;
	
	public static final Creator<AdInfo> CREATOR = new AdInfoCreator(); 
}
