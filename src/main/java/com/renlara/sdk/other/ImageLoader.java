package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载并解码图片，可按地址保留
 */
public final class ImageLoader {
	private static ImageLoader instance;
	private final Map<String, Bitmap> kept = new ConcurrentHashMap<String, Bitmap>();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** 下载并解码图片，cache 为 true 时保留；失败时返回 null */
	public Bitmap load(String url, boolean cache) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			InputStream in = new URL(url).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null && cache) {
					kept.put(url, bitmap);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** 返回已保留的图片，没有时为 null */
	public Bitmap getBitmap(String url, boolean cache) {
		return url == null ? null : kept.get(url);
	}
}
