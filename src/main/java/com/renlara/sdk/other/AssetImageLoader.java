package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用于从assets里读取图片.
 */
public final class AssetImageLoader {
	/**
	 * 从assets里读取图片.
	 * 
	 * @param context
	 *            a valid context.
	 * @param assetFileName
	 *            asset file name.
	 * @return drawable, or null if the asset cannot be opened.
	 */
	public static Drawable loadAssetDrawable(Context context, String assetFileName) {
		BitmapDrawable bd = null;
		// try-with-resources closes the asset stream on every path; if opening or reading throws
		// IOException, bd stays null and null is returned.
		try (InputStream is = context.getAssets().open(assetFileName)) {
			bd = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bd;
	}
}
