/*
 * Builds two-state button images from asset files. Each file is loaded through AssetImageLoader,
 * and the two drawables are combined into a StateListDrawable: one image when the button is
 * pressed and enabled, the other in every other state.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonDrawableFactory {
	public static StateListDrawable createButtonDrawable(Context context, String forPressed, String others) {
		Drawable p = AssetImageLoader.loadAssetDrawable(context, forPressed);
		Drawable n = AssetImageLoader.loadAssetDrawable(context, others);
		return buildStateDrawable(p, n);
	}
	
	/**
	 * StateListDrawable uses the first entry whose states all match. That means the specific
	 * pressed-and-enabled entry must be added before the empty catch-all entry, or the catch-all
	 * would shadow it. Either drawable may be null when its asset failed to load.
	 */
	private static StateListDrawable buildStateDrawable(Drawable forPressed, Drawable others) {
		StateListDrawable sld = new StateListDrawable();
		int attrs1[] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };// pressed, enabled.
		// An empty state array matches any state, so this entry covers normal, disabled and
		// pressed-while-disabled.
		int attrs2[] = new int[] {}; // others.
		sld.addState(attrs1, forPressed);
		sld.addState(attrs2, others);
		return sld;
	}
}
