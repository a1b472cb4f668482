package com.renlara.sdk.other;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 将广告列表以JSON保存在SDK的偏好设置中，并读回
 */
public class PrefsListStore {
	public void saveList(Context context, String key, List<AdInfo> list) {
		RenlaraPrefs.prefs(context).edit().putString(key, AdRequester.GSON.toJson(list)).apply();
	}

	public List<AdInfo> loadList(Context context, String key) {
		return AdRequester.GSON.fromJson(RenlaraPrefs.prefs(context).getString(key, "[]"), new TypeToken<List<AdInfo>>() {}.getType());
	}
}
