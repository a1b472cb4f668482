package com.renlara.sdk.other;

import android.content.Context;

import java.util.List;

/**
 * 将广告列表以JSON保存在SDK的偏好设置中
 */
public class PrefsListStore {
	public void saveList(Context context, String key, List<AdInfo> list) {
		RenlaraPrefs.prefs(context).edit().putString(key, AdRequester.GSON.toJson(list)).apply();
	}
}
