package com.renlara.sdk.other;

import android.graphics.Bitmap;

public final class BitmapHelper {
	/** 弹窗中图片最长边的像素数 */
	public static final int SIZE = 480;

	/** 按比例缩小图片，使最长边不超过 size */
	public static Bitmap toSize(Bitmap bitmap, int size) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= size) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / longest,
				bitmap.getHeight() * size / longest, true);
	}
}
